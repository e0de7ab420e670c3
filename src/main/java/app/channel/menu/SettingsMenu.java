/*
 * Builds the settings menu as an ordered list of titled option groups: a source group, fixed
 * groups of labels, a channel-management group copied from the category names and, when entries
 * exist, a province group. setSourceCount lazily creates one shared instance and rebuilds its
 * first group, so callers using instance must call it first.
 */
package app.channel.menu;

import app.channel.ChannelPlaylist;
import app.net.AppInitializer;

import java.util.ArrayList;

public class SettingsMenu  extends ArrayList<OptionGroup> {

    public static SettingsMenu instance;

    // Refills the first group with one entry per source
    public static SettingsMenu setSourceCount(int count){
        // The source group is refilled on every call: count 3 gives 源1, 源2, 源3, and a count of 0
        // or less leaves it empty.
        if(instance==null)
            instance=new SettingsMenu();
        instance.get(0).options.clear();
        for (int i = 0; i <count ; i++) {
            instance.get(0).options.add("源"+ (i + 1));
        }
        return instance;
    }
    /**
     * Option lists are copied from ChannelPlaylist.categoryNames and AppInitializer.entries at
     * construction, so later changes need a new instance.
     */
    public SettingsMenu() {
        // Stays empty until setSourceCount fills it.
        OptionGroup o1 = new OptionGroup();
        o1.title = "线路选择";
        OptionGroup o2 = new OptionGroup();
        o2.title = "画面比例";
        o2.options.add("全屏显示");
        o2.options.add("原始比例");
        o2.options.add("16:9");
        o2.options.add("4:3");



        OptionGroup o3 = new OptionGroup();
        o3.title = "解码方式";
        o3.options.add("软解");
        o3.options.add("硬解");
        o3.options.add("原生");
        o3.options.add("内置");
        o3.options.add("智能");
        OptionGroup o4=new OptionGroup();
        o4.title="超时换源";
        o4.options.add("5秒");
        o4.options.add("10秒");
        o4.options.add("15秒");
        o4.options.add("20秒");
        o4.options.add("25秒");
        o4.options.add("30秒");

        OptionGroup o5=new OptionGroup();
        o5.title="频道管理";
        for (int i = 0; i <ChannelPlaylist.categoryNames.size(); i++) {
            o5.options.add(ChannelPlaylist.categoryNames.get(i));
        }

        OptionGroup o6=new OptionGroup();
        o6.title="接口设置";
        o6.options.add("节目地址");
        o6.options.add("EPG接口");
        o6.options.add("UserAgent");
        o6.options.add("启动图接口");


        OptionGroup o7=new OptionGroup();
        o7.title="显示设置";
        o7.options.add("冰棘TV");
        o7.options.add("显示时间");
        o7.options.add("显示网速");
        o7.options.add("传统列表");
        o7.options.add("列表EPG");
        o7.options.add("隐藏序号");
        o7.options.add("护眼模式");
        o7.options.add("窗口播放");

        OptionGroup o8=new OptionGroup();
        o8.title="偏好设置";
        o8.options.add("快速退出");
        o8.options.add("换台反转");
        o8.options.add("玩转原力");
        o8.options.add("记忆进度");
        o8.options.add("开启时移");
        o8.options.add("记忆多源");
        o8.options.add("跨选分类");
        o8.options.add("开机自启");



        // The province group is inserted at index 5 only when entries exist, shifting the
        // interface, display and preference groups from indexes 5-7 to 6-8; code that picks groups
        // by position must allow for both layouts.
        if(AppInitializer.entries.size()>0) {
            OptionGroup o9 = new OptionGroup();
            o9.title = "省份选择";
            o9.options.addAll(AppInitializer.entries);
            add(o1);
            add(o2);
            add(o3);
            add(o4);
            add(o5);
            add(o9);
            add(o6);
            add(o7);
            add(o8);
        }
        else {
            add(o1);
            add(o2);
            add(o3);
            add(o4);
            add(o5);
            add(o6);
            add(o7);
            add(o8);
        }
    }
}
