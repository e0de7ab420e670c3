/*
 * Dialog button handler that saves the typed text as the channel list address in the activity's
 * settings, then shows a toast saying the address was set and takes effect after a restart.
 */
package app.player.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import com.player.activity.PlayerActivity;

import common.ui.Toasts;

public class ChannelUrlClickListener implements DialogInterface.OnClickListener {

    public final PlayerActivity activity;
    //holds the input value of a dialog
    public final EditText input;

    public ChannelUrlClickListener(PlayerActivity activity, EditText input){
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        // The text is saved as entered, even when empty; which button was pressed is not checked.
        activity.settings.saveChannelUrl(input.getText().toString());
        Toasts.show("节目地址设置成功，重启生效！");
    }
}
