package app.server.handler;

import android.util.Base64;

import app.channel.ChannelPlaylist;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import org.json.JSONObject;

public class UploadHandler implements HttpServerRequestCallback {
	 
	@Override
	public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        
        JSONObject f;
		try {
			f = (JSONObject) request.getBody().get();
			String k=f.optString("name");
			byte[] d = Base64.decode(k, Base64.DEFAULT);
			k = new String(d);
			String v=f.optString("data");
			d = Base64.decode(v, Base64.DEFAULT);

			 v = new String(d);
			 ChannelPlaylist.saveCategory(k, v);
			org.json.JSONObject exportobj=app.channel.ChannelPlaylist.exportToJson();

			response.send(exportobj);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		 
	}

}
