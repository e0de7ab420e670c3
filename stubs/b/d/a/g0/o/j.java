// Stand-in for the async HTTP server library's request, built from a NanoHTTPD session.
package b.d.a.g0.o;

import b.d.a.g0.e;

import fi.iki.elonen.NanoHTTPD;

import java.util.Locale;
import java.util.Map;

public class j extends b_2 {
    // path plus "?query"
    public String o;
    // headers, lower-case names
    public e a_4 = new e();

    j(NanoHTTPD.IHTTPSession session) {
        // NanoHTTPD keeps the last query string on a kept-alive connection; its parameters are fresh
        String query = session.getParameters().isEmpty() ? null : session.getQueryParameterString();
        o = query == null ? session.getUri() : session.getUri() + "?" + query;
        for (Map.Entry<String, String> h : session.getHeaders().entrySet()) {
            a_4.add(h.getKey().toLowerCase(Locale.US), h.getValue());
        }
        String length = a_4.a("content-length");
        readBody(session.getInputStream(), length == null ? 0 : Long.parseLong(length.trim()), charsetOf(a_4.a("content-type")));
    }

    // charset parameter of a content type, or null
    static String charsetOf(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase(Locale.US).startsWith("charset=")) {
                return p.substring(8).replace("\"", "").trim();
            }
        }
        return null;
    }
}
