package app.server.handler;

import app.channel.ChannelPlaylist;

import b.d.a.g0.o.f;
import b.d.a.g0.o.j;

import org.json.JSONObject;

public class DeleteFileHandler implements f {
	 
	
	@Override
	public void a(b.d.a.g0.o.b_2 request, b.d.a.g0.o.c_2 response) {
		j req=(j) request;
		String[] uriArr=req.o.split("\\?", 2);
		int id=Integer.parseInt((uriArr.length<2? new b.d.a.g0.e():b.d.a.g0.e.a(uriArr[1], "&", false, b.d.a.g0.e.b)).a("id"));
		ChannelPlaylist.deleteFile(id);
		JSONObject exportobj=app.channel.ChannelPlaylist.exportToJson();
		
		b.d.a.g0.o.d_2 resp=(b.d.a.g0.o.d_2)response;
		resp.a(exportobj);
		
	}

}
