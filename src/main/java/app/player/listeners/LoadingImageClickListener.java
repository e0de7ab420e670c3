/*
 * Dialog button handler that saves the typed text as the loading image setting in the activity's
 * settings, then shows a toast confirming that the startup image was saved.
 */
package app.player.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import com.player.activity.PlayerActivity;

import common.ui.Toasts;

public class LoadingImageClickListener implements DialogInterface.OnClickListener{

    public final PlayerActivity activity;
    //holds the input value of a dialog
    public final EditText input;

    public LoadingImageClickListener(PlayerActivity activity, EditText input){
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        // The text is saved as entered, even when empty; which button was pressed is not checked.
        activity.settings.saveLoadingImage(input.getText().toString());
        Toasts.show("启动图保存成功！");
    }
}
