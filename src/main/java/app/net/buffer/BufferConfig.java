package app.net.buffer;

import app.net.BufferList;

public class BufferConfig {
    //buffer size
    public int bufferSize = 4096;
    public int offset = 0;
    //max buffer capacity
    public final int capacity = BufferList.maxItemSize;
}
