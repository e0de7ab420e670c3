// Stand-in for the ijkplayer native decoder: it only opens the source to check it (http GET or file),
// reads an HLS VOD duration, and keeps a wall-clock playback position. It decodes and draws nothing.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;

    // key "category:name"
    public final Map<String, String> options = new HashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String path;
    public volatile boolean released;
    public boolean prepared;
    public boolean playing;
    public long duration;
    public long position;
    public long startedAt;
    public OnPreparedListener onPreparedListener;
    public OnCompletionListener onCompletionListener;
    public OnErrorListener onErrorListener;
    public OnInfoListener onInfoListener;

    /**
     * Options are only recorded here, and user_agent is the only one read, as the User-Agent
     * header when an http source is opened, whereas ijkplayer passes each option to its native
     * player.
     */
    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, String.valueOf(value));
    }

    @Override
    public void setDataSource(String path) throws IOException {
        this.path = path;
    }

    @Override
    public void prepareAsync() {
        final String src = path;
        final String ua = options.get(OPT_CATEGORY_FORMAT + ":user_agent");
        new Thread(() -> {
            final long d = open(src, ua);
            handler.post(() -> {
                if (released) return;
                if (d < 0) {
                    if (onErrorListener != null) onErrorListener.onError(this, 1, 0);
                    return;
                }
                duration = d;
                prepared = true;
                if (onPreparedListener != null) onPreparedListener.onPrepared(this);
            });
        }).start();
    }

    // Returns the duration in ms (0 = live), or -1 when the source cannot be opened.
    public static long open(String src, String ua) {
        if (src == null) return -1;
        try {
            if (src.startsWith("http://") || src.startsWith("https://")) {
                HttpURLConnection c = (HttpURLConnection) new URL(src).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                if (ua != null && !ua.isEmpty()) c.setRequestProperty("User-Agent", ua);
                try {
                    if (c.getResponseCode() >= 400) return -1;
                    String body;
                    try {
                        body = readHead(c.getInputStream(), 64 * 1024);
                    } catch (IOException e) {
                        body = "";
                    }
                    return hlsDuration(body);
                } finally {
                    c.disconnect();
                }
            }
            if (src.startsWith("file://")) src = src.substring(7);
            else if (src.contains("://")) return -1;
            return new File(src).exists() ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String readHead(InputStream in, int max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while (out.size() < max && (n = in.read(buf, 0, Math.min(buf.length, max - out.size()))) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    // Sum of #EXTINF seconds for a finished (VOD) HLS playlist, else 0.
    public static long hlsDuration(String body) {
        if (!body.contains("#EXT-X-ENDLIST")) return 0;
        double seconds = 0;
        for (String line : body.split("\n")) {
            line = line.trim();
            if (!line.startsWith("#EXTINF:")) continue;
            int comma = line.indexOf(',');
            try {
                seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return Math.round(seconds * 1000);
    }

    @Override
    public void start() {
        if (!prepared || playing || released) return;
        startedAt = SystemClock.elapsedRealtime();
        playing = true;
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public void release() {
        released = true;
        pause();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public long getCurrentPosition() {
        long pos = position + (playing ? SystemClock.elapsedRealtime() - startedAt : 0);
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * Always 0 in this stub, as nothing is decoded; ijkplayer reports the width and height of the
     * decoded video.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // The completion and info listeners are only stored: this stub never calls them, not even
        // when the position reaches the duration, while ijkplayer reports the end of playback and
        // info events through them.
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
