/*
 * A BasicFuture of a BufferList that keeps the DataSource it reads from and closes that source
 * from its cleanup hook.
 */
package app.net.request;

import app.net.BufferList;
import app.net.DataSource;
import app.net.future.BasicFuture;

public final class CloseableTask extends BasicFuture<BufferList> {
    public final DataSource connection;

    public CloseableTask(RequestState state, DataSource connection){
        this.connection = connection;
    }

    @Override public final void cleanup(){
        /* close the connection */
        connection.close();
    }
}
