/*
 * Passes the app-ready notification and its message unchanged to handleReady on the login activity
 * it was built with.
 */
package app.player.listeners;

import app.net.AppInitializer;

import com.player.activity.LoginActivity;

public final class LoginCallback implements AppInitializer.ReadyListener {
    private final LoginActivity activity;

    public LoginCallback(LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onAppReady(String msg){
        activity.handleReady(msg);
    }
}
