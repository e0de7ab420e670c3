package app.net.callback;

public interface CompletionListener {
    // failure is null when the source ended normally
    void onCompleted(Exception failure);
}
