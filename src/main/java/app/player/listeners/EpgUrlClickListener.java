/*
 * Dialog button handler that saves the typed text as the EPG interface address in the activity's
 * settings, then shows a toast confirming the save.
 */
package app.player.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import com.player.activity.PlayerActivity;

import common.ui.Toasts;

public class EpgUrlClickListener implements DialogInterface.OnClickListener {

    public final PlayerActivity activity;
    //holds the input value of a dialog
    public final EditText input;

    public EpgUrlClickListener(PlayerActivity activity, EditText input){
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        // The text is saved as entered, even when empty; which button was pressed is not checked.
        activity.settings.saveEpgUrl(input.getText().toString());
        Toasts.show("EPG接口地址保存成功！");
    }
}
