/*
 * Static network and byte helpers: local IPv4 and MAC lookup, downloading to an app file, zlib
 * deflate and inflate, and building a local stream address while sending a channel-switch command
 * in the background. The many small methods further down each cast their Object arguments and
 * forward one call to a player, view, activity or settings object.
 */
package app.net;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.channel.menu.SeekOverlay;

import com.player.activity.MyApplication;
import com.player.activity.PlayerActivity;
import com.player.views.media.IjkVideoView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class NetUtils {

    public static int seed = -6593;

    public static String getLocalIpAddress() {

        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface nif = enumeration.nextElement();
                Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress ip = inetAddresses.nextElement();
                    // Returns the first non-loopback IPv4 address in interface enumeration order;
                    // an empty string means none was found or listing failed.
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return "";
    }

    public static String getMacAddress(String interfaceName) {

        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface nif = enumeration.nextElement();
                // Matches the interface name exactly and case-sensitively.
                if (!nif.getName().equals(interfaceName)) continue;

                byte[] macBytes = nif.getHardwareAddress();

                StringBuffer res1 = new StringBuffer();
                // Builds lower-case hex pairs joined by colons, e.g. bytes 0x0A, 0xFF give
                // "0a:ff". A null hardware address throws here; that is caught and an empty string
                // is returned.
                for (int i = 0; i < macBytes.length; i++) {
                    String hex = Integer.toHexString(macBytes[i] & 0xFF);
                    if (hex.length() < 2) {
                        res1.append(0);
                    }
                    res1.append(hex);
                    if (i != macBytes.length - 1) {
                        res1.append(":");
                    }
                }

                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Copies the response body into an app-private file of this name, replacing its contents. An
     * I/O error is only printed, and the file may be left partly written. Both streams are closed
     * either way.
     */
    public static void downloadToFile(String url, String filename) {
        try {
            // A malformed URL is also an IOException, so it is only printed like a read failure.
            URL link = new URL(url);
            try (InputStream in = link.openStream();
                 OutputStream out = MyApplication.instance.openFileOutput(filename, Context.MODE_PRIVATE)) {

                byte[] b = new byte[1024];
                int count;
                while ((count = in.read(b)) > 0) {
                    out.write(b, 0, count);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] deflate(byte[] input) throws IOException {

        Deflater deflater = new Deflater();
        deflater.setInput(input);
        deflater.finish();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        try {
            // Drains the compressed zlib stream in 1 KB steps until the deflater reports it is
            // finished; closing the byte stream does not stop toByteArray from working.
            while (!deflater.finished()) {
                int size = deflater.deflate(buffer);
                bos.write(buffer, 0, size);
            }
            deflater.end();
        } finally {
            bos.close();
        }

        return bos.toByteArray();
    }

    public static String getDeviceMac() {
        String strMacAddr = "";
        String str = "";

        try {
            // Takes the first line of the eth0 address file via a shell command; any failure
            // leaves the string empty.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    strMacAddr = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Exception ex) {
        }

        // Text without a colon is treated as no address, and an empty result is then replaced with
        // a fixed address.
        if (TextUtils.isEmpty(strMacAddr) || !strMacAddr.contains(":")) {
            strMacAddr = "";
        }
        if (TextUtils.isEmpty(strMacAddr)) {
            strMacAddr = "18:87:40:38:f8:ec";
        }

        if (TextUtils.isEmpty(strMacAddr)) {
// 如果返回的MAC地址为空,则进入以下流程
            WifiManager wifiManager =
                    (WifiManager) MyApplication.instance.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                strMacAddr = wifiInfo.getMacAddress();
                if (TextUtils.isEmpty(strMacAddr)) {
                    strMacAddr = "";
                } else {
                    strMacAddr = strMacAddr.trim();
                }
            } else {
                strMacAddr = "";
            }
        }
        // A value containing "00:00:00" is replaced by 8 random hex digits, so each call returns a
        // different value and the popup's device code built from it changes too.
        if (strMacAddr.contains("00:00:00")) {
            // Replace an all-zero address with 8 random hex digits
            String macSrc = "";
            Random random = new Random();
            for (int i = 0; i < 8; i++) {
                int ir = random.nextInt(16);
                macSrc = macSrc + "0123456789ABCDEF".charAt(ir);
            }
            strMacAddr = macSrc;
        }
        return strMacAddr;
    }

    public static String buildStreamUrl(String liveUrl, String streamingPort) {

        Uri liveUri = Uri.parse(liveUrl);
        StringBuilder builder = new StringBuilder();
        builder.append("http://127.0.0.1:");
        builder.append(streamingPort);
        // Taken before the command is appended, so it holds only the local base plus the last path
        // segment.
        String streamUrl = builder.toString() + "/" + liveUri.getLastPathSegment();
        builder.append("/cmd.xml?cmd=switch_chan&server=").append(liveUri.getHost())
                .append(":").append(liveUri.getPort()).append("&id=");
        String id = liveUri.getLastPathSegment();
        // The id is cut at the first dot, e.g. "a.b.ts" gives "a"; without a dot ".ts" is appended
        // to the returned address.
        int dot = id.indexOf(".");
        if (dot != -1) {
            id = id.substring(0, dot);
            builder.append(id);
        } else {
            builder.append(id);
            streamUrl += ".ts";
        }
        if (liveUri.getQuery() != null) {
            builder.append("&" + liveUri.getQuery());
        }

        String command = builder.toString();
        // Sent on its own thread with the response ignored, so this returns before the switch
        // command has finished.
        new Thread(new ReadUrlTask(command)).start();

        return streamUrl;
    }

    public static byte[] inflate(byte[] input) {
        // Create the decompressor and give it the data to decompress
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(input.length);
        Inflater decompressor = new Inflater();
        byte[] buffer = null;
        try {
            decompressor.setInput(input);
            byte[] chunk = new byte[256];
            while (!decompressor.finished()) {
                int count = decompressor.inflate(chunk);
                outputStream.write(chunk, 0, count);
                // truncated data, or data that needs a preset dictionary, gives nothing more
                if (count == 0 && !decompressor.finished() && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    throw new DataFormatException("incomplete data");
                }
            }
            // Reached only once the stream is finished; on any exception buffer stays null and
            // null is returned.
            buffer = outputStream.toByteArray();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the inflater's native resources on success and failure alike.
            decompressor.end();
        }
        return buffer;
    }










    public static boolean requestButtonFocus(Object param) {
        return ((Button) param).requestFocus();
    }

    public static void scheduleHide(Object param) {
        ((SeekOverlay) param).scheduleHide();
    }

    public static boolean isP2PEnabled(Object param) {
        return ((MySettings) param).isUseP2P();
    }

    public static void startAnimation2(Object param, Object param2) {
        ((ImageView) param).startAnimation((Animation) param2);
    }

    public static void saveUrlIndex2(Object param, Object param2, int param3) {
        ((MySettings) param).saveUrlIndex((String) param2, param3);
    }

    public static boolean isEnabled() {
        return true;
    }

    public static Object getSystemService2(Object param, Object param2) {
        return ((Context) param).getSystemService((String) param2);
    }

    public static int getWidth2(Object param) {
        return ((LinearLayout) param).getWidth();
    }














    public static void setScreenScale2(Object param1, int scale) {
        ((IjkVideoView) param1).setScreenScale(scale);
    }

    public static void refreshUi(Object param) {
        ((PlayerActivity) param).refreshUi();
    }

    public static void stopPlayer(Object param) {
        ((IMediaPlayer) param).stop();
    }





    /**
     * Works the same as EpgLoader.decodeShorts: each short is XORed with key and its low 16 bits
     * kept as a char.
     */
    public static String decodeShorts(short[] encoded, int index, int length, int key) {
        final char[] string = new char[length];
        for (int i = 0; i < length; i++) {
            string[i] = (char) (encoded[index + i] ^ key);
        }
        return new String(string);
    }

}
