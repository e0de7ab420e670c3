// Stand-in for the async HTTP server library's request base: the body is read through app.net's pipeline.
package b.d.a.g0.o;

import app.net.BufferList;
import app.net.DataSource;
import app.net.callback.CompletionListener;
import app.net.callback.DataListener;
import app.net.future.PendingResult;
import app.net.request.JsonResponseHandler;
import app.net.request.Placeholder;
import app.net.request.RequestTask;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class b_2 {
    // the body parsed as a JSONObject
    public PendingResult<Object> m;

    // reads length bytes of in as the body
    void readBody(InputStream in, long length, String charsetName) {
        Body body = new Body(in, length, charsetName);
        m = new RequestTask().fetch(body).then(new JsonResponseHandler(new Placeholder()));
        body.pump();
    }

    static class Body implements DataSource {
        final InputStream in;
        final long length;
        final String charsetName;
        DataListener data;
        CompletionListener end;

        Body(InputStream in, long length, String charsetName) {
            this.in = in;
            this.length = length;
            this.charsetName = charsetName;
        }

        @Override public String charsetName() {
            return charsetName;
        }

        @Override public void setDataCallback(DataListener callback) {
            data = callback;
        }

        @Override public void setEndCallback(CompletionListener callback) {
            end = callback;
        }

        // the stream belongs to the connection, which stays open for the response
        @Override public void close() {
        }

        void pump() {
            try {
                byte[] buf = new byte[(int) Math.min(length, BufferList.maxItemSize)];
                long left = length;
                while (left > 0) {
                    int n = in.read(buf, 0, (int) Math.min(left, buf.length));
                    if (n < 0) {
                        throw new EOFException("request body ended early");
                    }
                    data.onData(this, new BufferList().add(buf, 0, n));
                    left -= n;
                }
            } catch (IOException e) {
                end.onCompleted(e);
                return;
            }
            end.onCompleted(null);
        }
    }
}
