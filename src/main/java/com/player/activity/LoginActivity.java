package com.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import app.net.AppInitializer;
import app.player.listeners.LoginCallback;

import com.icethorn.tvlive.R;

import common.util.AppUtils;

/**
 * The launcher: shows the loading image while the channel list loads, then opens the player.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Drawable image = Drawable.createFromPath(getFilesDir() + "/login");
        if (image != null) {
            ((ImageView) findViewById(R.id.login_image)).setImageDrawable(image);
        }
        AppInitializer initializer = new AppInitializer(this);
        initializer.readyListener = new LoginCallback(this);
        initializer.errorListener = error -> AppUtils.toast(error);
        initializer.start();
    }

    /**
     * Called on the loader thread once the playlist is built.
     */
    public void handleReady(String msg) {
        runOnUiThread(() -> {
            startActivity(new Intent(this, PlayerActivity.class));
            finish();
        });
    }
}
