/*
 * Starts reading a DataSource. Each data chunk is appended to one shared BufferList, and the end
 * callback completes a CloseableTask with that buffer or with the failure. A chained handler then
 * decodes the buffer into the returned String result.
 */
package app.net.request;

import app.net.BufferList;
import app.net.DataSource;
import app.net.future.PendingResult;

import java.nio.charset.Charset;

public class RequestTask {
    //reads all data from the source into a string
    public PendingResult<String> fetch(DataSource request){
        String charsetName = request.charsetName();
        RequestState state = new RequestState();

        BufferList result = new BufferList();
        CloseableTask task = new CloseableTask(state, request);

        request.setDataCallback(new ResponseListener(state, result));
        request.setEndCallback(new FailureCallback(state, task, result));

        return task.then(new CharsetResponseHandler(this, charsetName));
    }

    public Charset charset;
}
