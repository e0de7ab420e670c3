/*
 * Builds a panel of device and app details. It inflates two layouts and fills labelled text views
 * from the network helpers, the Build constants, the package manager and the static title text
 * that AppInitializer sets. Text, logo and buttons are sized from ScreenMetrics. All work happens
 * once in the constructor, so the title and the downloaded logo appear only if AppInitializer has
 * produced them by then, and later changes are not picked up. The caller must store the shown
 * window in popupWindow before the settings button is pressed, and set exitListener for the exit
 * button to act.
 */
package app.channel.menu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.net.AppInitializer;
import app.net.NetUtils;

import com.icethorn.tvlive.R;
import com.player.activity.MyApplication;
import com.player.activity.PlayerActivity;

import java.security.MessageDigest;

public class DeviceInfoPopup {

    public interface ExitListener {
        void onExit();
    }

    public Context context;
    public View rootView;
    public View infoView;
    /**
     * Not assigned in this class; the settings button calls dismiss on it, so the owner that shows
     * the popup has to put its window here first.
     */
    public PopupWindow popupWindow;
    public String sourceUrl;
    public TextView versionView, accountView, macView, modelView;
    public TextView sourceView, deviceCodeView, expiryView, locationView;
    public TextView packageView, titleView;
    public ImageView logoView;
    public Button settingsButton, exitButton;
    /**
     * Invoked by the exit button; while null, pressing the button does nothing.
     */
    public ExitListener exitListener;

    public DeviceInfoPopup(Context ctx) {
        new Handler();
        this.context = ctx;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        rootView = inflater.inflate(R.layout.layout001d, null);
        // Both layouts are inflated without a parent; every view filled below is looked up inside
        // infoView.
        infoView = inflater.inflate(R.layout.layout0023, null);

        logoView = infoView.findViewById(R.id.id0082);
        accountView = infoView.findViewById(R.id.id0100);
        locationView = infoView.findViewById(R.id.id0110);
        modelView = infoView.findViewById(R.id.id0112);
        macView = infoView.findViewById(R.id.id0111);
        deviceCodeView = infoView.findViewById(R.id.id0106);
        expiryView = infoView.findViewById(R.id.id0105);
        packageView = infoView.findViewById(R.id.id0126);
        sourceView = infoView.findViewById(R.id.id010e);
        versionView = infoView.findViewById(R.id.id0127);
        titleView = infoView.findViewById(R.id.id0113);
        settingsButton = infoView.findViewById(R.id.id0045);
        exitButton = infoView.findViewById(R.id.id0044);

        // Reads the file that AppInitializer's download thread renames into place. createFromPath
        // gives null when the file is missing or can't be decoded, and the layout's own image then
        // stays.
        Drawable logoImg = Drawable.createFromPath(ctx.getFilesDir() + "/login");
        if (logoImg != null) {
            logoView.setImageDrawable(logoImg);
        }

        // The port is fixed at 9889; getLocalIpAddress returns an empty string when no
        // non-loopback IPv4 address exists, so the label then ends in just ":9889".
        sourceUrl = "传源地址：" + NetUtils.getLocalIpAddress()
                + ":" + 9889;

        accountView.setText("账号：" + "10001");
        // getDeviceMac returns a non-null string on every path, so it can be upper-cased directly.
        macView.setText("MAC：" + NetUtils.getDeviceMac().toUpperCase());
        modelView.setText("型号：" + Build.MODEL);

        // Device code: upper-case MD5 hex of brand, model, manufacturer and Android ID
        String deviceCode = "";
        String deviceInfo = "品牌:" + Build.BRAND;
        deviceInfo = deviceInfo + "型号：" + Build.MODEL;
        deviceInfo = deviceInfo + "制造商:" + Build.MANUFACTURER
                + Settings.Secure.getString(MyApplication.instance.getContentResolver(), "android_id");
        if (!TextUtils.isEmpty(deviceInfo)) {
            try {
                // getBytes uses the platform default charset, so the label characters feed the
                // hash as encoded bytes; any change to the labels or their order changes the
                // device code.
                byte[] digest = MessageDigest.getInstance("MD5").digest(deviceInfo.getBytes());
                String hex = "";
                for (int i = 0; i < digest.length; i++) {
                    // Masking with 0xff maps a signed byte to 0..255, e.g. byte -1 gives "ff" and
                    // byte 10 gives "a", which is padded to "0a"; the 16 digest bytes always yield
                    // 32 hex digits.
                    String part = Integer.toHexString(digest[i] & 0xff);
                    if (part.length() == 1) {
                        part = "0" + part;
                    }
                    hex = hex + part;
                }
                deviceCode = hex;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        deviceCodeView.setText("设备码：" + deviceCode.toUpperCase());
        expiryView.setText("期限：永久");
        locationView.setText("位置：");
        packageView.setText("套餐：");
        // infoText is empty until AppInitializer.start has run.
        titleView.setText(AppInitializer.infoText);
        sourceView.setText(sourceUrl);

        String versionName = null;
        PackageManager packageManager = MyApplication.instance.getPackageManager();
        try {
            // On NameNotFoundException versionName stays null and the label shows "null" after its
            // prefix.
            versionName = packageManager.getPackageInfo(MyApplication.instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionView.setText("版本：" + versionName);
        settingsButton.setText("选项设置");
        exitButton.setText("退出直播");

        // Sizes are in raw pixels, so every label gets exactly ScreenMetrics.unitWidth px.
        int textSize = ScreenMetrics.unitWidth;
        accountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        macView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        modelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        deviceCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        expiryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        locationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        versionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        sourceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        packageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ViewGroup.LayoutParams logoParams = logoView.getLayoutParams();
        // The logo is a square one fifth of the screen width, e.g. 1920 px wide gives a 384 px
        // square.
        int logoSize = ScreenMetrics.screenSize.x / 5;
        logoParams.width = logoSize;
        logoParams.height = logoSize;
        logoView.setLayoutParams(logoParams);

        // Integer math makes buttons 1.2 times the label size, rounded down: 25 gives 30, 23 gives
        // 27.
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 12 / 10);
        settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 12 / 10);

        // One LayoutParams object, taken from the exit button, is shared by both buttons, so the
        // settings button also gets its width and margins, and a later change to one affects both.
        ViewGroup.LayoutParams btnParams = exitButton.getLayoutParams();
        btnParams.height = ScreenMetrics.tallRowHeight;
        settingsButton.setLayoutParams(btnParams);
        exitButton.setLayoutParams(btnParams);

        exitButton.setOnClickListener(v -> {
            if (exitListener != null) {
                exitListener.onExit();
            }
        });

        settingsButton.setOnClickListener(v -> {
            // The popup is dismissed before the settings screen opens; PlayerActivity.instance
            // must already exist.
            popupWindow.dismiss();
            PlayerActivity.instance.showSettings();
        });
    }

}
