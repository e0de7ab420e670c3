/*
 * Exercises the app's built-in web server on port 9889 through HttpURLConnection: the index page,
 * uploads, the file list and deletes. The http helper sends an optional JSON body and returns the
 * reply as text. Uploads carry Base64 name and data fields built by b64. After each change, the
 * test waits for the running player's playlist to be rebuilt and checks that every menu was handed
 * the new list object.
 */
package app.server.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.channel.ChannelPlaylist;

import com.player.activity.MyApplication;
import com.player.activity.PlayerTestBase;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class WebUploadTest extends PlayerTestBase {

    static String http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9889" + path).openConnection();
        c.setRequestMethod(method);
        // The three-second read timeout turns a request the server never answers into a
        // SocketTimeoutException, which the second test expects.
        c.setReadTimeout(3000);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws from getInputStream on an error status, so a caller only gets a
        // body from a successful reply.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void uploadListAndDeleteReloadThePlaylist() throws Exception {
        start("央视,#genre#\nCCTV1," + live("/cctv1.m3u8") + "\n");
        // GET / returns the bundled index.html asset byte for byte.
        assertEquals(new String(MyApplication.instance.getAssets().open("index.html").readAllBytes(), StandardCharsets.UTF_8), http("GET", "/", null));

        String cctv5 = live("/cctv5.m3u8");
        // The name 1#体育 becomes the file 1#体育.txt and the category 体育.
        JSONObject body = new JSONObject().put("name", b64("1#体育")).put("data", b64("CCTV5," + cctv5 + "\n"));
        JSONArray files = new JSONObject(http("POST", "/upload", body.toString())).getJSONArray("data");
        assertEquals(1, files.length());
        assertEquals("1#体育", files.getJSONObject(0).getString("name"));
        // The reply lists the stored files with the name decoded and the lines ending in CRLF.
        assertEquals("CCTV5," + cctv5 + "\r\n", files.getJSONObject(0).getString("data"));
        assertTrue(new File(ChannelPlaylist.dataDir, "1#体育.txt").exists());

        // The playlist reloads in the background, and the new category shows up at index 2.
        waitFor(() -> player.playlist.size() == 3);
        assertEquals("体育", player.playlist.get(2).categoryName);
        assertEquals(cctv5, player.playlist.get(2).channels.get(0).urls.get(0));
        assertSame(player.playlist, player.channelMenu.groupAdapter.items);
        assertSame(player.playlist, player.groupBar.groupData);
        assertSame(player.playlist, player.settingsMenu.source);
        // the playing channel is kept
        assertEquals("CCTV1", player.playlist.getCurrentChannel().name);
        // and 频道管理 lists the new category
        player.showSettings();
        assertTrue(player.settingsMenu.groups.get(4).options.contains("体育"));

        // The id of the first listed file is used to delete it; the reply lists no files left.
        String id = new JSONObject(http("GET", "/list", null)).getJSONArray("data").getJSONObject(0).getString("id");
        assertEquals(0, new JSONObject(http("GET", "/delete?id=" + id, null)).getJSONArray("data").length());
        waitFor(() -> player.playlist.size() == 2);
        assertEquals("央视", player.playlist.get(1).categoryName);
        assertSame(player.playlist, player.channelMenu.groupAdapter.items);
    }

    @Test
    public void badBase64AndAMissingIdChangeNothing() throws Exception {
        start("央视,#genre#\nCCTV1," + live("/cctv1.m3u8") + "\n");
        // A valid upload comes first, so the final listing shows it survived the bad requests.
        http("POST", "/upload", new JSONObject().put("name", b64("1#体育")).put("data", b64("CCTV5,a\n")).toString());
        // a name that is not Base64 is dropped and gets no answer
        try {
            http("POST", "/upload", new JSONObject().put("name", "A").put("data", b64("A,a\n")).toString());
            fail();
        } catch (SocketTimeoutException expected) {
        }
        HttpURLConnection delete = (HttpURLConnection) new URL("http://127.0.0.1:9889/delete").openConnection();
        // /delete with no id answers 500.
        assertEquals(500, delete.getResponseCode());
        assertEquals("[1#体育.txt]", Arrays.toString(new File(ChannelPlaylist.dataDir).list()));
    }
}
