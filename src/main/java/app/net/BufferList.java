package app.net;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

// Received bytes kept as a queue of chunks.
public class BufferList {
    public static int maxItemSize = 256 * 1024;

    // bytes held
    public int remaining;

    private final ArrayDeque<byte[]> items = new ArrayDeque<>();

    // copies len bytes of b from off
    public BufferList add(byte[] b, int off, int len){
        if(len > 0){
            items.add(Arrays.copyOfRange(b, off, off + len));
            remaining += len;
        }
        return this;
    }

    // moves the first length bytes into the other list
    public void readInto(BufferList into, int length){
        while(length > 0 && !items.isEmpty()){
            byte[] item = items.poll();
            if(item.length > length){
                items.addFirst(Arrays.copyOfRange(item, length, item.length));
                item = Arrays.copyOf(item, length);
            }
            into.items.add(item);
            into.remaining += item.length;
            remaining -= item.length;
            length -= item.length;
        }
    }

    // takes all bytes as text; a null charset means UTF-8
    public String readString(Charset charset){
        ByteArrayOutputStream out = new ByteArrayOutputStream(remaining);
        while(!items.isEmpty()){
            byte[] item = items.poll();
            out.write(item, 0, item.length);
        }
        remaining = 0;
        return new String(out.toByteArray(), charset != null ? charset : StandardCharsets.UTF_8);
    }
}
