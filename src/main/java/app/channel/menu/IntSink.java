package app.channel.menu;

/** A consumer of a single int. */
public interface IntSink {
    /**
     * A single abstract method, so a lambda can implement it.
     */
    void accept(int value);
}
