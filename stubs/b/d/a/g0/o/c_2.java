// Stand-in for the async HTTP server library's response type, used over NanoHTTPD.
package b.d.a.g0.o;

public interface c_2 {
}
