/*
 * Tests the NetUtils helpers, and ChannelPlaylist's JSON and file functions, against the inherited
 * test web server and the playlist data directory. The network checks compare the helpers with
 * java.net results on the host: local IPv4 address, MAC text, zlib round trips and the proxy
 * channel switch. The write helper puts UTF-8 text files into ChannelPlaylist.dataDir. The last
 * two tests use it to show how export ids map to directory entries and how passwords are dropped
 * from category names.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.channel.ChannelPlaylist;

import com.player.activity.MyApplication;
import com.player.activity.PlayerTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LibraryTest extends PlayerTestBase {

    static void write(String name, String text) throws IOException {
        // mkdirs creates the data directory first, since a fresh test run may not have it.
        new File(ChannelPlaylist.dataDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(ChannelPlaylist.dataDir + "/" + name)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void ipAndMacAddresses() throws Exception {
        String ip = NetUtils.getLocalIpAddress();
        // An empty result means no address was found; otherwise it must be an IPv4 address that is
        // not loopback.
        if (!ip.isEmpty()) {
            InetAddress address = InetAddress.getByName(ip);
            assertTrue(address instanceof Inet4Address && !address.isLoopbackAddress());
        }
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = nif.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder expected = new StringBuilder();
                for (byte b : mac) {
                    // Builds lowercase hex pairs joined by colons; for example, bytes 0x0A and
                    // 0xFF become "0a:ff", and b & 0xff keeps a negative byte from printing as
                    // ffffff.
                    expected.append(expected.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
                }
                assertEquals(expected.toString(), NetUtils.getMacAddress(nif.getName()));
            }
        }
        // An unknown interface name gives an empty string rather than null or an exception.
        assertEquals("", NetUtils.getMacAddress("no-such-nic"));
    }

    @Test
    public void deflateInflateRoundTripAndMalformedInput() throws Exception {
        byte[] data = new byte[5000];
        // The seed 1 makes the 5000 bytes the same on each run.
        new Random(1).nextBytes(data);
        assertArrayEquals(data, NetUtils.inflate(NetUtils.deflate(data)));
        assertNull(NetUtils.inflate("not zlib".getBytes(StandardCharsets.UTF_8)));
        // cut short, it gives null too
        byte[] cut = Arrays.copyOf(NetUtils.deflate(data), 100);
        // The slot starts out holding data, so if the inflate never finishes within the
        // five-second join, the null check fails; the daemon flag keeps a stuck thread from
        // holding the JVM open.
        byte[][] inflated = {data};
        Thread thread = new Thread(() -> inflated[0] = NetUtils.inflate(cut));
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        assertNull(inflated[0]);
    }

    @Test
    public void buildStreamUrlSwitchesTheProxyChannel() {
        // The server's handler thread adds entries while the test thread reads them.
        List<String> commands = new CopyOnWriteArrayList<>();
        web.createContext("/cmd.xml", exchange -> {
            commands.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        String port = "" + web.getAddress().getPort();
        // The stream is mapped to the local port by the last path segment, and the original host,
        // port, id and query are sent to /cmd.xml as a switch_chan command.
        assertEquals(url("/abc.m3u8"), NetUtils.buildStreamUrl("http://h.example:8080/live/abc.m3u8?k=1", port));
        // The command request is made in the background, so the test waits for it.
        waitFor(() -> commands.size() == 1);
        assertEquals("cmd=switch_chan&server=h.example:8080&id=abc&k=1", commands.get(0));
        // A segment with no extension gets .ts, and with no query the command ends at the id.
        assertEquals(url("/xyz.ts"), NetUtils.buildStreamUrl("http://h.example:81/xyz", port));
        waitFor(() -> commands.size() == 2);
        assertEquals("cmd=switch_chan&server=h.example:81&id=xyz", commands.get(1));
    }

    @Test
    public void downloadToFileReplacesThePrivateFile() throws Exception {
        pages.put("/dl.txt", "CCTV1,a\n");
        // The older text is longer, so a download that did not truncate the file would leave its
        // tail behind; mode 0 is Context.MODE_PRIVATE.
        try (FileOutputStream out = MyApplication.instance.openFileOutput("dl.txt", 0)) {
            out.write("an older and longer text".getBytes(StandardCharsets.UTF_8));
        }
        NetUtils.downloadToFile(url("/dl.txt"), "dl.txt");
        File file = MyApplication.instance.getFileStreamPath("dl.txt");
        assertEquals("CCTV1,a\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // a failed request is only printed
        NetUtils.downloadToFile(url("/missing"), "missing.txt");
        assertFalse(MyApplication.instance.getFileStreamPath("missing.txt").exists());
    }

    @Test
    public void playlistJsonLeavesPasswordsOut() throws Exception {
        // A category named 私密_1234 is exported as 私密, and 1234 appears nowhere in the output;
        // "a#b" splits into two URLs.
        AppInitializer.channelList = "私密_1234,#genre#\nA,a#b\n";
        JSONArray json = new ChannelPlaylist(MyApplication.instance).toJson();
        // The category written here is at index 1 of the two exported entries.
        assertEquals(2, json.length());
        JSONObject category = json.getJSONObject(1);
        assertEquals("私密", category.getString("category_name"));
        assertFalse(category.toString().contains("1234"));
        JSONObject channel = category.getJSONArray("channels").getJSONObject(0);
        assertEquals("1", channel.getString("channel_number"));
        assertEquals("A", channel.getString("channel_name"));
        assertEquals("[\"a\",\"b\"]", channel.getJSONArray("channel_urls").toString());
    }

    @Test
    public void exportAndDeleteIdsCountEveryEntry() throws Exception {
        // Only the two .txt files are exported, but an id is the 1-based position in the full
        // directory listing, so notes.dat still takes up a number.
        write("1#a.txt", "A,a\n# note\nB,b\n");
        write("notes.dat", "x,y\n");
        write("2#b.txt", "C,c\n");
        String[] names = new File(ChannelPlaylist.dataDir).list();
        JSONArray data = ChannelPlaylist.exportToJson().getJSONArray("data");
        assertEquals(2, data.length());
        int deleteId = 0;
        for (int i = 0; i < data.length(); i++) {
            JSONObject entry = data.getJSONObject(i);
            int id = entry.getInt("id");
            assertEquals(names[id - 1], entry.getString("name") + ".txt");
            if (entry.getString("name").equals("1#a")) {
                // Comment lines starting with # are dropped, and lines come back ending in CRLF.
                assertEquals("A,a\r\nB,b\r\n", entry.getString("data"));
            } else {
                deleteId = id;
            }
        }
        // Deleting by the exported id removes only that file and leaves both the other list and
        // the non-.txt file.
        ChannelPlaylist.deleteFile(deleteId);
        assertFalse(new File(ChannelPlaylist.dataDir, "2#b.txt").exists());
        assertTrue(new File(ChannelPlaylist.dataDir, "1#a.txt").exists());
        assertTrue(new File(ChannelPlaylist.dataDir, "notes.dat").exists());
    }
}
