package app.net.future;

// A future fed by the one before it: transform turns that result into this one's value.
public abstract class ConvertingFuture extends BasicFuture<Object> {
    public abstract void transform(Object result) throws Exception;
}
