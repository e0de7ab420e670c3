/*
 * Deletes the playlist file whose index comes from the id query parameter, then replies with the
 * playlist exported as JSON.
 */
package app.server.handler;

import app.channel.ChannelPlaylist;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import org.json.JSONObject;

public class DeleteFileHandler implements HttpServerRequestCallback {
	 
	
	@Override
	public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
		// A non-numeric id makes parseInt throw NumberFormatException before anything is deleted.
		int id=Integer.parseInt(request.getQuery().getString("id"));
		ChannelPlaylist.deleteFile(id);
		JSONObject exportobj=app.channel.ChannelPlaylist.exportToJson();
		
		response.send(exportobj);
		
	}

}
