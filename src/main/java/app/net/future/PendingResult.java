package app.net.future;

public interface PendingResult<T> {
    // waits for the result; throws the failure
    T get() throws Exception;

    // next gets this result (or failure) once it is known; returns next
    <R> PendingResult<R> then(ConvertingFuture next);
}
