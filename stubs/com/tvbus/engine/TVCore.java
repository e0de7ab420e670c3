// Stand-in for the tvbus native P2P engine: fetches nothing, only reports its events to the listener
// at once on the caller's thread; start() hands back a local HLS address for the channel.
package com.tvbus.engine;

import android.content.Context;

public class TVCore {
    public static TVCore instance;

    public TVListener listener;
    public int playPort = 8902;

    public static synchronized TVCore getInstance() {
        if (instance == null) instance = new TVCore();
        return instance;
    }

    public void setTVListener(TVListener listener) {
        this.listener = listener;
    }

    public void setPlayPort(int port) {
        playPort = port;
    }

    public void init(Context context) {
        if (listener != null) listener.onInited("{\"tvcore\":0}");
    }

    public void start(String url) {
        if (listener == null) return;
        listener.onStart(url);
        int i = url.indexOf("tvbus://");
        String hls = "http://127.0.0.1:" + playPort + "/" + (i < 0 ? url : url.substring(i + 8));
        listener.onPrepared("{\"hls\":\"" + hls.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    public void quit() {
        if (listener != null) listener.onQuit("");
    }
}
