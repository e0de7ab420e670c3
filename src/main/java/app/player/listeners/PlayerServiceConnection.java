/*
 * Receives connect and disconnect notices for a bound service. Both callbacks have empty bodies,
 * so neither event does any work here.
 */
package app.player.listeners;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.player.activity.PlayerActivity;

public class PlayerServiceConnection implements ServiceConnection {

    public PlayerServiceConnection(PlayerActivity activity){
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service){
    }

    @Override
    public void onServiceDisconnected(ComponentName name){
    }
}
