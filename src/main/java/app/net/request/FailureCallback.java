/*
 * End-of-stream listener that settles a BasicFuture. A reported failure finishes the future with
 * that exception. Otherwise the accumulated BufferList becomes its value.
 */
package app.net.request;

import app.net.BufferList;
import app.net.callback.CompletionListener;
import app.net.future.BasicFuture;

public final class FailureCallback implements CompletionListener {
    public final BasicFuture<BufferList> callback;
    public final BufferList result;

    public FailureCallback(RequestState state, BasicFuture<BufferList> callback, BufferList result){
        this.callback = callback;
        this.result = result;
    }

    @Override public final void onCompleted(Exception failure){
        // a non-null exception indicates there has been an exceptional event
        if(failure != null){
            callback.finish(failure, null);
        }
        else{
            try{
                callback.setValue(result);
            }
            catch (Exception e){
                // An exception thrown by setValue is caught here and handed to the future as its
                // failure.
                callback.finish(e, null);
            }
        }
    }
}
