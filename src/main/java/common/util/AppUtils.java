package common.util;

import com.player.activity.MyApplication;

import common.ui.Toasts;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small static helpers: HTTP text fetch, toast, and the app's package name.
 */
public class AppUtils {

    /**
     * GETs the URL and returns the body as UTF-8 text, or "" on any failure (printed).
     */
    public static String fetchText(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            conn.disconnect();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void toast(Object msg) {
        Toasts.show(msg);
    }

    /**
     * The package name, used as the data folder name and the default channel's name.
     */
    public static String packageName() {
        return MyApplication.instance.getPackageName();
    }
}
