// Stand-in for the tvbus P2P engine's listener interface.
package com.tvbus.engine;

public interface TVListener {
    void onInited(String result);

    void onPrepared(String result);

    void onStart(String result);

    void onStop(String result);

    void onInfo(String result);

    void onQuit(String result);
}
