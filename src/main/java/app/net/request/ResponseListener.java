/*
 * Data callback holding the BufferList shared with the end callback, so that after the last chunk
 * the buffer contains every chunk in arrival order.
 */
package app.net.request;

import app.net.BufferList;
import app.net.DataSource;
import app.net.callback.DataListener;

public final class ResponseListener implements DataListener {
    public final BufferList result;

    public ResponseListener(RequestState state, BufferList result){
        this.result = result;
    }

    @Override public final void onData(DataSource connection, BufferList response){
        // move everything received into the shared result buffer
        response.readInto(result, response.remaining);
    }
}
