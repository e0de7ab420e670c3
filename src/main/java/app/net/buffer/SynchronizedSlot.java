package app.net.buffer;

import java.util.ArrayList;

public class SynchronizedSlot<T> extends ArrayList<T> {

    /**
     * Holds the first non-null value set; setting null leaves the slot open.
     */
    public Object holder;

    public <V> V getValue(){
        synchronized (this){
            return (V)holder;
        }
    }

    // only stores the value while the slot is still empty
    public <V> void setValue(V value){
        synchronized (this){
            if(holder != null){
                return;
            }
            else{
                holder = value;
            }
        }
    }
}
