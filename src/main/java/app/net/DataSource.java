package app.net;

import app.net.callback.CompletionListener;
import app.net.callback.DataListener;

// Source of a request body: chunks go to the data callback, then the end callback is called once.
public interface DataSource {
    String charsetName();

    void setDataCallback(DataListener callback);

    void setEndCallback(CompletionListener callback);

    void close();
}
