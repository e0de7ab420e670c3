/*
 * Stores an uploaded category. The JSON body carries Base64-encoded name and data fields, which
 * are decoded and saved, and the reply is the updated playlist as JSON.
 */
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
        
        JSONObject body;
		try {
			body = (JSONObject) request.getBody().get();
			String name=body.optString("name");
			byte[] bytes = Base64.decode(name, Base64.DEFAULT);
			// The decoded bytes become text in the platform's default charset, for both name and
			// data.
			name = new String(bytes);
			String data=body.optString("data");
			bytes = Base64.decode(data, Base64.DEFAULT);

			 data = new String(bytes);
			 ChannelPlaylist.saveCategory(name, data);
			org.json.JSONObject exportobj=app.channel.ChannelPlaylist.exportToJson();

			response.send(exportobj);
			
		} catch (Exception e) {
			// Any failure, such as a body that is not a JSON object, is only printed.
			e.printStackTrace();
		} 
		
		 
	}

}
