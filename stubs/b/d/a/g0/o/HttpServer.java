// Stand-in for the async HTTP server library's server, running NanoHTTPD.
package b.d.a.g0.o;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpServer {
    // keyed by "METHOD path"
    private final Map<String, f> routes = new ConcurrentHashMap<>();
    private NanoHTTPD server;

    public void get(String path, f handler) {
        routes.put("GET " + path, handler);
    }

    public void post(String path, f handler) {
        routes.put("POST " + path, handler);
    }

    public void listen(int port) {
        server = new NanoHTTPD(port) {
            @Override
            public Response serve(IHTTPSession session) {
                return handle(session);
            }
        };
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        // built first so the body is always read off the connection
        j request = new j(session);
        f handler = routes.get(session.getMethod() + " " + session.getUri());
        if (handler == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");
        }
        d_2 response = new d_2();
        try {
            handler.a(request, response);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, "Internal Error");
        }
        return response.sent != null ? response.sent : NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, "");
    }
}
