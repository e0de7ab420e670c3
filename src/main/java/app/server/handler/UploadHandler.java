package app.server.handler;

import android.util.Base64;

import app.channel.ChannelPlaylist;

import b.d.a.g0.o.f;

import org.json.JSONObject;

public class UploadHandler implements f {
	 
	@Override
	public void a(b.d.a.g0.o.b_2 request, b.d.a.g0.o.c_2 response) {
        
        JSONObject f;
		try {
			f = (JSONObject) request.m.get();
			String k=f.optString("name");
			byte[] d = Base64.decode(k, Base64.DEFAULT);
			k = new String(d);
			String v=f.optString("data");
			d = Base64.decode(v, Base64.DEFAULT);

			 v = new String(d);
			 ChannelPlaylist.saveCategory(k, v);
			org.json.JSONObject exportobj=app.channel.ChannelPlaylist.exportToJson();

			b.d.a.g0.o.d_2 resp=(b.d.a.g0.o.d_2)response;
			resp.a(exportobj);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		 
	}

}
