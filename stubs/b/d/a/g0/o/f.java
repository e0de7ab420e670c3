// Stand-in for the async HTTP server library's route handler, used over NanoHTTPD.
package b.d.a.g0.o;

public interface f {
    void a(b_2 request, c_2 response);
}
