package app.server.handler;

import b.d.a.g0.o.f;

public class ListFilesHandler implements f {
	 

	@Override
	public void a(b.d.a.g0.o.b_2 request, b.d.a.g0.o.c_2 response) {
		org.json.JSONObject exportobj=app.channel.ChannelPlaylist.exportToJson();
		
		b.d.a.g0.o.d_2 resp=(b.d.a.g0.o.d_2)response;
		resp.a(exportobj);
		
	}

}
