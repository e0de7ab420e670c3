package app.net.request;

// Empty marker handed to the request callbacks.
public class RequestState {
}
