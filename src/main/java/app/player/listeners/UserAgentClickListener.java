/*
 * Dialog button handler that saves the typed text as the user agent in the activity's settings. It
 * then shows a toast noting that the setting applies only to the hardware and software decoders.
 */
package app.player.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import com.player.activity.PlayerActivity;

import common.ui.Toasts;

public class UserAgentClickListener implements DialogInterface.OnClickListener {

    public final PlayerActivity activity;
    //holds the input value of a dialog
    public final EditText input;

    public UserAgentClickListener(PlayerActivity activity, EditText input){
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        // The text is saved as entered, even when empty; which button was pressed is not checked.
        activity.settings.saveUserAgent(input.getText().toString());
        Toasts.show("UserAgent保存成功，仅支持硬解和软解！");
    }
}
