/*
 * Holds a single result or failure that callers can wait on or chain. The first finish call stores
 * it, wakes threads blocked in get, runs cleanup and then feeds any ConvertingFuture registered
 * through then. Registering after completion feeds that future at once.
 */
package app.net.future;

public class BasicFuture<T> implements PendingResult<T> {
    private boolean done;
    private Exception failure;
    private T value;
    private ConvertingFuture next;

    // only the first call counts
    public void finish(Exception e, T value){
        ConvertingFuture after;
        synchronized (this){
            // Later finish calls are ignored, so waiters and the chained future see only the first
            // outcome.
            if(done){
                return;
            }
            done = true;
            this.failure = e;
            this.value = value;
            after = next;
            notifyAll();
        }
        cleanup();
        if(after != null){
            pass(after);
        }
    }

    public void setValue(T value){
        finish(null, value);
    }

    // called once when this completes
    public void cleanup(){
    }

    @Override
    public T get() throws Exception {
        synchronized (this){
            while(!done){
                wait();
            }
        }
        if(failure != null){
            throw failure;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <R> PendingResult<R> then(ConvertingFuture next){
        boolean ready;
        synchronized (this){
            // Only one chained future is kept, so a later call replaces the earlier one.
            this.next = next;
            ready = done;
        }
        if(ready){
            pass(next);
        }
        return (PendingResult<R>) next;
    }

    private void pass(ConvertingFuture after){
        if(failure != null){
            after.finish(failure, null);
            return;
        }
        try{
            after.transform(value);
        }
        catch (Exception e){
            after.finish(e, null);
        }
    }
}
