/*
 * Answers each request with the current playlist exported as a JSON object and ignores the
 * request's query and body.
 */
package app.server.handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

public class ListFilesHandler implements HttpServerRequestCallback {
	 

	@Override
	public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
		// exportToJson is called again for every request.
		org.json.JSONObject exportobj=app.channel.ChannelPlaylist.exportToJson();
		
		response.send(exportobj);
		
	}

}
