/*
 * Tests how ChannelPlaylist is assembled from a served text list, JSON categories and per-category
 * text files in the data folder, and how favourites and hidden categories shape the result. Each
 * test stores its state first (files, settings, AppInitializer.listOfChannels), then calls load,
 * which serves the list through the test base's page map and runs AppInitializer. load waits for
 * the ready callback before returning AppInitializer.playlist. Other tests check which channel
 * getCurrentChannel picks when indexes point past the data, and how EpgList chooses the current
 * and next programme.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.net.AppInitializer;

import com.player.activity.MyApplication;
import com.player.activity.PlayerTestBase;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;

import setting.MySettings;

public class ChannelPlaylistTest extends PlayerTestBase {

    // runs AppInitializer.start on the served list, as LoginActivity does
    ChannelPlaylist load(String list) throws Exception {
        // The list is served at a local URL and saved as the channel URL, so the initializer
        // fetches it like a real list.
        pages.put("/list.txt", list);
        MySettings.get().saveChannelUrl(url("/list.txt"));
        // Only readyListener releases the latch and errors are swallowed, so a failed load shows
        // up as the 5-second await returning false.
        CountDownLatch ready = new CountDownLatch(1);
        AppInitializer initializer = new AppInitializer(MyApplication.instance);
        initializer.readyListener = msg -> ready.countDown();
        initializer.errorListener = error -> { };
        initializer.start();
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        return AppInitializer.playlist;
    }

    static void writeFile(String name, String text) throws Exception {
        // Writes straight into ChannelPlaylist.dataDir, where the playlist looks for extra
        // category files.
        try (FileOutputStream out = new FileOutputStream(ChannelPlaylist.dataDir + "/" + name)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    static void favour(String group, String name) {
        // Only group and name are set because they are all the favourite key is built from.
        Channel favourite = new Channel();
        favourite.group = group;
        favourite.name = name;
        MySettings.get().setFavoredChannel(favourite, true);
    }

    static List<String> names(ChannelPlaylist playlist) {
        List<String> names = new ArrayList<>();
        for (ChannelCategory category : playlist) {
            names.add(category.categoryName);
        }
        return names;
    }

    @Test
    public void textListFilesFavouritesAndHiddenCategories() throws Exception {
        // Favourites and the hidden flag are saved before loading, so the playlist picks them up
        // while it is built.
        favour("卫视", "湖南卫视");
        favour("电影", "M1");
        MySettings.get().toggleHideCategory("隐藏");
        // The "n#" prefix orders file categories and "_99" supplies a password, as the assertions
        // on 体育 below show.
        writeFile("2#体育_99.txt", "CCTV5,u5\nCCTV5,u5b\n");
        writeFile("1#电影.txt", "M1,m1\n");
        writeFile("新闻.txt", "N1,n1\n");
        // an underscore with nothing after it gives no password
        writeFile("3#空_.txt", "K1,k1\n");

        // A "name,#genre#" line starts a category; "a#b" splits into two sources; the repeated
        // CCTV1 merges into the first; "私密_1234" yields a password of 1234; "尾_" yields name 尾
        // with an empty password.
        ChannelPlaylist playlist = load("央视,#genre#\nCCTV1,a#b\nCCTV2,c\nCCTV1,d\n卫视,#genre#\n湖南卫视,h\n"
                + "私密_1234,#genre#\nX,x\n隐藏,#genre#\nY,y\n尾_,#genre#\nZ,z\n");

        // Favourites come first, then list categories in order without the hidden 隐藏, then files
        // by prefix (1#, 2#, 3#), then the unprefixed 新闻. 空_ keeps its underscore in the name.
        assertEquals(Arrays.asList("我的收藏", "央视", "卫视", "私密", "尾", "电影", "体育", "空_", "新闻"), names(playlist));
        Channel cctv1 = playlist.get(1).channels.get(0);
        assertEquals(Arrays.asList("a", "b", "d"), cctv1.urls);
        // Traced numbers: CCTV1 is 1 and CCTV2 is 2, and the merged CCTV1 takes none; 湖南卫视 is 3, X
        // is 4, hidden Y is 5, Z is 6, so M1 is 7.
        assertEquals("1", cctv1.number);
        assertEquals("2", playlist.get(1).channels.get(1).number);
        assertEquals("1234", playlist.get(3).password);
        assertEquals("", playlist.get(4).password);
        // the hidden category keeps its numbers and its name
        assertEquals("7", playlist.get(5).channels.get(0).number);
        assertTrue(ChannelPlaylist.categoryNames.contains("隐藏"));
        assertEquals("99", playlist.get(6).password);
        assertEquals(Arrays.asList("u5", "u5b"), playlist.get(6).channels.get(0).urls);
        assertEquals("", playlist.get(7).password);
        assertEquals("湖南卫视", playlist.get(0).channels.get(0).name);
        assertEquals("M1", playlist.get(0).channels.get(1).name);
        // The channel inside 卫视 is itself flagged favored, not only its entry under 我的收藏.
        assertTrue(playlist.get(2).channels.get(0).favored);
    }

    @Test
    public void defaultChannelWhenNothingLoads() throws Exception {
        // With an empty list and no files, only one category with one channel remains, named after
        // the package and holding a single empty source.
        ChannelPlaylist playlist = load("");
        assertEquals(1, playlist.size());
        Channel channel = playlist.getCurrentChannel();
        assertEquals(MyApplication.instance.getPackageName(), channel.name);
        assertEquals(Arrays.asList(""), channel.urls);
    }

    @Test
    public void jsonCategoriesComeBeforeTheTextList() throws Exception {
        favour("JSON", "J1");
        // Set statically before load; "j1#j2#" splits into j1 and j2, and the trailing empty part
        // gives no source.
        AppInitializer.listOfChannels = new JSONArray("[{\"category_name\":\"JSON\",\"psw\":\"\",\"channels\":["
                + "{\"channel_number\":\"101\",\"channel_name\":\"J1\",\"channel_urls\":[\"j1#j2#\"],\"epg\":[]},"
                + "{\"channel_number\":\"102\",\"channel_name\":\"J2\",\"epg\":[]},"
                + "{\"channel_number\":\"103\",\"channel_name\":\"J1\",\"channel_urls\":[\"j3\"],\"epg\":[]},"
                + "{\"channel_number\":\"104\",\"channel_name\":\"J3\",\"channel_urls\":[\"rtsp://h/a.smil\"],"
                + "\"epg\":[{\"startTime\":\"00:00\",\"endTime\":\"23:59\",\"program\":\"P1\"}]}]}]");
        // The text list is still loaded, and its category lands after the JSON one.
        ChannelPlaylist playlist = load("T,#genre#\nT1,t\n");

        assertEquals(Arrays.asList("我的收藏", "JSON", "T"), names(playlist));
        Channel j1 = playlist.get(1).channels.get(0);
        // a repeated name adds its sources to the first channel of that name
        assertEquals(Arrays.asList("j1", "j2", "j3"), j1.urls);
        assertEquals("暂无节目信息", j1.epg.getCurrentProgram());
        assertTrue(j1.favored);
        assertEquals(Arrays.asList(j1), playlist.get(0).channels);
        // a channel without channel_urls is marked as an error
        assertEquals("-1", playlist.get(1).channels.get(1).number);
        Channel j3 = playlist.get(1).channels.get(2);
        assertTrue(j3.epg.isSmilStream);
        assertEquals("P1", j3.epg.getCurrentProgram());
        // text channels are numbered after the JSON ones
        assertEquals("4", playlist.get(2).channels.get(0).number);
    }

    @Test
    public void aPositionPastTheEndMovesOn() throws Exception {
        ChannelPlaylist playlist = load("A,#genre#\na1,a\na2,b\nB,#genre#\nb1,c\nC,#genre#\n");
        // Channel 5 is past A's two channels, so the pick moves on to the first channel of the
        // next category, B.
        ChannelPlaylist.channelIndex = 5;
        ChannelPlaylist.categoryIndex = 1;
        assertEquals("b1", playlist.getCurrentChannel().name);
        // the empty favourites, and a category past the end, give the first channel
        ChannelPlaylist.categoryIndex = 0;
        // Category 0 is the empty favourites, so the first channel of the first category is used
        // instead.
        assertEquals("a1", playlist.getCurrentChannel().name);
        ChannelPlaylist.categoryIndex = 9;
        assertEquals("a1", playlist.getCurrentChannel().name);
        // past an empty last category comes 我的收藏, and with no channel left there is none
        favour("A", "a2");
        MySettings.get().toggleHideCategory("A");
        MySettings.get().toggleHideCategory("B");
        // Rebuilding with A and B hidden leaves only the empty C; index 1 now points at C, so the
        // pick wraps to 我的收藏 and its favourite a2.
        playlist = new ChannelPlaylist(MyApplication.instance);
        ChannelPlaylist.categoryIndex = 1;
        assertEquals("a2", playlist.getCurrentChannel().name);
        MySettings.get().setFavoredChannel(playlist.get(0).channels.get(0), false);
        // Once a2 is unfavoured, no category holds a channel, and the returned channel has no
        // sources.
        assertTrue(new ChannelPlaylist(MyApplication.instance).getCurrentChannel().urls.isEmpty());
    }

    static String hhmm(int minutesFromNow) {
        // Formats a time N minutes from now as HH:mm, the form EpgEntry takes; near midnight the
        // result wraps to the other side of the clock.
        return new SimpleDateFormat("HH:mm").format(System.currentTimeMillis() + minutesFromNow * 60000L);
    }

    @Test
    public void theCurrentProgrammeMayRunOverMidnight() {
        EpgList epg = new EpgList();
        assertEquals("暂无节目信息", epg.getCurrentProgram());
        // with no match the last entry is current, and it has no next
        epg.add(new EpgEntry(hhmm(10), hhmm(20), "later"));
        assertEquals("later", epg.getCurrentProgram());
        assertEquals("暂无节目信息", epg.getNextProgram());
        // an end before the start runs over midnight, here from 30 min ago round the clock to 40 min ago
        epg.add(new EpgEntry(hhmm(-30), hhmm(-40), "overnight"));
        // The next programme is the entry that follows the current one in the list.
        epg.add(new EpgEntry(hhmm(-40), hhmm(-30), "next"));
        assertEquals("overnight", epg.getCurrentProgram());
        assertEquals("next", epg.getNextProgram());
    }
}
