package common.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.player.activity.MyApplication;

public class Toasts {

    /**
     * Shows the text in a short toast; callable from any thread.
     */
    public static void show(Object msg) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(MyApplication.instance, String.valueOf(msg), Toast.LENGTH_SHORT).show());
    }
}
