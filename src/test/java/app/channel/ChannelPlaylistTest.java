package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.net.AppInitializer;

import com.player.activity.MyApplication;
import com.player.activity.PlayerTestBase;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;

import setting.MySettings;

public class ChannelPlaylistTest extends PlayerTestBase {

    // runs AppInitializer.start2 on the served list, as LoginActivity does
    ChannelPlaylist load(String list) throws Exception {
        pages.put("/list.txt", list);
        MySettings.get().saveChannelUrl(url("/list.txt"));
        CountDownLatch ready = new CountDownLatch(1);
        AppInitializer initializer = new AppInitializer(MyApplication.instance);
        initializer.readyListener = msg -> ready.countDown();
        initializer.errorListener = error -> { };
        initializer.start2();
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        return AppInitializer.playlist;
    }

    static void writeFile(String name, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(ChannelPlaylist.dataDir + "/" + name)) {
            out.write(text.getBytes("UTF-8"));
        }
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
        Channel favourite = new Channel();
        favourite.group = "卫视";
        favourite.name = "湖南卫视";
        MySettings.get().setFavoredChannel(favourite, true);
        MySettings.get().toggleHideCategory("隐藏");
        writeFile("2#体育_99.txt", "CCTV5,u5\nCCTV5,u5b\n");
        writeFile("1#电影.txt", "M1,m1\n");

        ChannelPlaylist playlist = load("央视,#genre#\nCCTV1,a#b\nCCTV2,c\nCCTV1,d\n卫视,#genre#\n湖南卫视,h\n"
                + "私密_1234,#genre#\nX,x\n隐藏,#genre#\nY,y\n");

        assertEquals(Arrays.asList("我的收藏", "央视", "卫视", "私密", "电影", "体育"), names(playlist));
        Channel cctv1 = playlist.get(1).channels.get(0);
        assertEquals(Arrays.asList("a", "b", "d"), cctv1.urls);
        assertEquals("1", cctv1.number);
        assertEquals("2", playlist.get(1).channels.get(1).number);
        assertEquals("1234", playlist.get(3).password);
        // the hidden category keeps its numbers and its name
        assertEquals("6", playlist.get(4).channels.get(0).number);
        assertTrue(ChannelPlaylist.categoryNames.contains("隐藏"));
        assertEquals("99", playlist.get(5).password);
        assertEquals(Arrays.asList("u5", "u5b"), playlist.get(5).channels.get(0).urls);
        assertEquals("湖南卫视", playlist.get(0).channels.get(0).name);
        assertTrue(playlist.get(2).channels.get(0).favored);
    }

    @Test
    public void defaultChannelWhenNothingLoads() throws Exception {
        ChannelPlaylist playlist = load("");
        assertEquals(1, playlist.size());
        Channel channel = playlist.getCurrentChannel();
        assertEquals(MyApplication.instance.getPackageName(), channel.name);
        assertEquals(Arrays.asList(""), channel.urls);
    }

    @Test
    public void jsonCategoriesComeBeforeTheTextList() throws Exception {
        AppInitializer.listOfChannels = new JSONArray("[{\"category_name\":\"JSON\",\"psw\":\"\",\"channels\":["
                + "{\"channel_number\":\"101\",\"channel_name\":\"J1\",\"channel_urls\":[\"j1#j2#\"],\"epg\":[]},"
                + "{\"channel_number\":\"102\",\"channel_name\":\"J2\",\"epg\":[]}]}]");
        ChannelPlaylist playlist = load("T,#genre#\nT1,t\n");

        assertEquals(Arrays.asList("我的收藏", "JSON", "T"), names(playlist));
        assertEquals(Arrays.asList("j1", "j2"), playlist.get(1).channels.get(0).urls);
        assertEquals("暂无节目信息", playlist.get(1).channels.get(0).epg.getCurrentProgram());
        // a channel without channel_urls is marked as an error
        assertEquals("-1", playlist.get(1).channels.get(1).number);
        // text channels are numbered after the JSON ones
        assertEquals("3", playlist.get(2).channels.get(0).number);
    }
}
