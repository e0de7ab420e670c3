// Stand-in for the async HTTP server library's response, kept as a NanoHTTPD response.
package b.d.a.g0.o;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class d_2 implements c_2 {
    // what the handler sent, or null
    NanoHTTPD.Response sent;

    public void a(String mimeType, String body) {
        sent = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mimeType, body);
    }

    public void a(JSONObject json) {
        a("application/json; charset=utf-8", json.toString());
    }
}
