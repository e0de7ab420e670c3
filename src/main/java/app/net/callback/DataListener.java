/*
 * Callback that receives each chunk of bytes read from a source.
 */
package app.net.callback;

import app.net.BufferList;
import app.net.DataSource;

public interface DataListener {
    void onData(DataSource source, BufferList data);
}
