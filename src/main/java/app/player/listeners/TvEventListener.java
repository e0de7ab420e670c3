/*
 * Listener for the TV engine's lifecycle events, and only the prepared event does any work. It
 * parses the message as JSON, stores its hls field on the activity and sends message 1002 to the
 * activity's handler. The other events are ignored.
 */
package app.player.listeners;

import com.player.activity.PlayerActivity;
import com.tvbus.engine.TVListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TvEventListener implements TVListener {
    public final PlayerActivity activity;

    public TvEventListener(PlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public void onInited(String message){
    }

    @Override
    public void onPrepared(String message){
        try{
            JSONObject obj = new JSONObject(message);
            activity.hlsUrl = obj.optString("hls");
            // tell the activity's handler that the stream address is ready
            activity.handler.sendEmptyMessage(1002);
        }
        catch(JSONException e){
            // A message that is not valid JSON is only printed; hlsUrl keeps its old value and no
            // message is sent to the handler.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(String message){
    }

    @Override
    public void onStop(String message){
    }

    @Override
    public void onInfo(String message){
    }

    @Override
    public void onQuit(String message){
    }
}
