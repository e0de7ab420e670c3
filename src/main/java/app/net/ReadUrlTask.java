/*
 * Runnable that fetches a URL and discards the response, so a request can be sent on another
 * thread.
 */
package app.net;

import common.util.AppUtils;

public final class ReadUrlTask implements Runnable {
    public final String url;
    
    public ReadUrlTask(String url) {
        this.url = url;
    }
    @Override
    public void run() {
        AppUtils.fetchText(url);
    }
}
