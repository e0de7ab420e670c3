/*
 * Builds and drives a right-aligned, two-column settings popup: a group column and an option
 * column, both filled from a SettingsMenu built from the current channel's URL count. D-pad keys
 * and clicks move a selection held in the static fields groupIndex, itemIndex and focusColumn, so
 * every instance shares it. Confirming an option in applySetting saves it to MySettings, shows a
 * toast and/or calls the MenuCallback listener, then redraws the options. Every key press and
 * click restarts a ten-second auto-dismiss, and dismissing the popup resets the selection. The
 * dismiss task calls popup.dismiss, so the popup must exist, which show creates, before a
 * scheduled task fires.
 */
package app.channel.menu;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.channel.ChannelPlaylist;

import com.icethorn.tvlive.R;
import com.player.views.RVListView;

import common.util.AppUtils;

import setting.MySettings;

public class SettingsPopup {
    public ChannelPlaylist source;
    public Context context;
    public RVListView groupList, itemList;
    public SettingsGroupAdapter groupAdapter;
    public SettingsListAdapter itemAdapter;
    public View rootView, panelView, sponsorView;
    public ImageView sponsorImage;
    public MenuCallback listener;
    public PopupWindow popup;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the popup.
     */
    public Handler handler = new Handler();
    /**
     * Created on first use by scheduleDismiss and then kept, so removeCallbacks can cancel the
     * pending posting of this same Runnable.
     */
    public Runnable dismissTask;
    public SettingsMenu groups;
    /**
     * Static, so all instances share the selected group and option rather than each keeping its
     * own.
     */
    public static int groupIndex = 0, itemIndex = 0;
    /**
     * 1 means the group column and 0 means the option column. The UP and DOWN handlers treat any
     * value at or below 0 as the option column and clamp it to 0, so the -1 set when focusOnGroups
     * is false acts as the option column.
     */
    public static int focusColumn = 1;
    /**
     * Picks the starting column on show and after dismiss: true gives focusColumn 1, false gives
     * -1.
     */
    public boolean focusOnGroups=true;

    public SettingsPopup(Context context, ChannelPlaylist source) {
        this.context = context;
        this.source = source;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.layout001d, null);
        panelView = inflater.inflate(R.layout.layout0036, null);
        groupList = panelView.findViewById(R.id.id00a1);
        itemList = panelView.findViewById(R.id.id00a0);
        TextView t = new TextView(this.context);
        // Text size in pixels equals ScreenMetrics.unitWidth, so the column width scales with it.
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth);
        Paint pt = t.getPaint();
        // Both columns get the pixel width of this fixed seven-character sample at that text size,
        // so their width grows with ScreenMetrics.unitWidth.
        int width = (int) pt.measureText("设置选项宽度很");//设置菜单宽度
        ViewGroup.LayoutParams lp = groupList.getLayoutParams();
        lp.width = width;
        groupList.setLayoutParams(lp);
        lp = itemList.getLayoutParams();
        lp.width = width;
        itemList.setLayoutParams(lp);
        sponsorView = inflater.inflate(R.layout.layout0037, null);

        sponsorImage = sponsorView.findViewById(R.id.id0084);
        // The image is read from a file named sponsor in the app's private files directory. If
        // that file is missing or cannot be decoded, createFromPath returns null and the image
        // view keeps its layout default.
        String img = this.context.getFilesDir() + "/sponsor";
        Drawable drawable = Drawable.createFromPath(img);
        if (drawable != null) {
            sponsorImage.setImageDrawable(drawable);
        }
        // The group list depends on how many URLs the current channel has, which is why
        // refreshItems rebuilds it each time.
        groups = SettingsMenu.setSourceCount(source.getCurrentChannel().urls.size());
        groupAdapter = new SettingsGroupAdapter(this.context, groups);
        groupList.setAdapter(groupAdapter);
        // A click changes the group and rebuilds its option list from the first option, but leaves
        // focusColumn unchanged.
        groupAdapter.listener = position -> {
            groupIndex = position;
            itemIndex = 0;
            refreshItems();
            groupAdapter.notifyDataSetChanged();
            scheduleDismiss();
        };
        // Acts only on ACTION_DOWN and always returns false, so the key event is not consumed and
        // still reaches other handlers.
        panelView.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // In the option column, UP moves one option up, redraws the old and new
                        // rows so the highlight moves, and scrolls to it. At option 0 nothing
                        // changes.
                        if (focusColumn <= 0) {
                            focusColumn = 0;
                            if (itemIndex > 0) {
                                itemIndex--;
                                itemAdapter.notifyItemChanged(itemIndex + 1);
                                itemAdapter.notifyItemChanged(itemIndex);
                                itemList.smoothScrollToPosition(itemIndex);
                            }
                        } else {
                            // In the group column, changing the group rebuilds the option column
                            // through refreshItems before the old and new group rows are redrawn;
                            // for example groupIndex 2 becomes 1, and rows 2 and 1 are redrawn.
                            if (focusColumn == 1) {
                                // 组列表导航
                                if (groupIndex > 0) {
                                    groupIndex--;
                                    refreshItems();
                                    groupAdapter.notifyItemChanged(groupIndex + 1);
                                    groupAdapter.notifyItemChanged(groupIndex);
                                }
                            }
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (focusColumn <= 0) {
                            focusColumn = 0;
                            // The bound is the current group's last option; with 4 options,
                            // itemIndex stops at 3.
                            if (itemIndex < groups.get(groupIndex).options.size() - 1) {
                                itemIndex++;
                                itemAdapter.notifyItemChanged(itemIndex - 1);
                                itemAdapter.notifyItemChanged(itemIndex);
                                itemList.smoothScrollToPosition(itemIndex);
                            }
                        } else {
                            if (focusColumn == 1) {
                                // 组列表导航
                                if (groupIndex < groups.size() - 1) {
                                    groupIndex++;
                                    refreshItems();
                                    groupAdapter.notifyItemChanged(groupIndex - 1);
                                    groupAdapter.notifyItemChanged(groupIndex);
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Works only from the group column: focus moves to column 0 and the option
                        // selection restarts at the first row. Only the current group row and row
                        // 0 of the options are redrawn.
                        if (focusColumn == 1) {
                            focusColumn--;
                            itemIndex = 0;
                            groupAdapter.notifyItemChanged(groupIndex);
                            itemAdapter.notifyItemChanged(itemIndex);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Raises focus by exactly one step, so from -1 it lands on 0, the option
                        // column, not on the group column.
                        if (focusColumn <= 0) {
                            focusColumn++;
                            groupAdapter.notifyItemChanged(groupIndex);
                            itemAdapter.notifyItemChanged(itemIndex);
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Applies only when focusColumn is exactly 0. With -1, Enter does nothing
                        // until UP or DOWN clamps the column to 0 or RIGHT raises it.
                        if (focusColumn == 0) {
                            applySetting();
                        }
                        break;
                }
                // Every key-down, whether or not a case above handled it, restarts the
                // auto-dismiss countdown.
                scheduleDismiss();
            }
            return false;
        });

        // 子项点击事件
        itemList.addOnScrollListener(new SettingsScrollListener(this));
    }



    /**
     * Keeps at most one pending dismiss: the first call creates the task, and later calls cancel
     * its pending posting before posting it again. The popup therefore closes 10 s after the last
     * call.
     */
    public final void scheduleDismiss() {
        if (dismissTask == null) {
            dismissTask = () -> popup.dismiss();
        } else {
            handler.removeCallbacks(dismissTask);
        }
        handler.postDelayed(dismissTask, 10000); // 10 秒自动隐藏
    }

    /**
     * Rebuilds groups and gives the option column a new adapter for groups.get(groupIndex). If
     * anything throws, for example groupIndex is out of range for the rebuilt list, the stack
     * trace is printed and the previous adapter stays in place.
     */
    public void refreshItems() {
        try {
            groups = SettingsMenu.setSourceCount(source.getCurrentChannel().urls.size());
            itemAdapter = new SettingsListAdapter(context, groups.get(groupIndex));
            itemList.setAdapter(itemAdapter);
            // A click selects and applies an option in one step, whatever focusColumn holds.
            itemAdapter.listener = position -> {
                itemIndex=position;
                applySetting();
                scheduleDismiss();
            };

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Dispatches on the current group's title and on the selected option's text or index. A title
     * that matches no case changes nothing beyond the final redraw.
     */
    public final void applySetting(){
        // Throws IndexOutOfBoundsException if itemIndex is past the current group's last option.
        String item=groups.get(groupIndex).options.get(itemIndex);
        String key=groups.get(groupIndex).title;
        switch (key){
            case "线路选择":
                // The option's position is passed directly as the source index.
                if (listener != null) listener.onSourceSelected(itemIndex);
                break;
            case "画面比例":
                // Screen scale, decoder and timeout store the option's position, so option order
                // defines the saved value: the third option saves 2.
                MySettings.get().saveScreenScale(itemIndex);
                if (listener != null) {
                    listener.onScreen(itemIndex);
                }
                break;
            case "解码方式":
                MySettings.get().saveMediaCodec(itemIndex);
                if (listener != null) listener.onDecoder();
                break;
            case "频道管理":
                // The option text names the category to toggle. Its state is read back after the
                // toggle to choose the message.
                MySettings.get().toggleHideCategory(item);
                String msg = MySettings.get().isCategoryHide(item)
                        ? item + "已隐藏!" : item + "已恢复显示!";
                showMsg(msg);
                if (listener != null) listener.onCategoryHidden();
                break;
            case "超时换源":
                // The timeout stores the option index, while the province choice stores the option
                // text.
                MySettings.get().saveTimeOut(itemIndex);
                break;
            case "省份选择":
                MySettings.get().saveProvince(item);
                break;
            case "偏好设置":
                // Each preference toggles one flag and builds its message from the state read back
                // after the toggle.
                if (item.equals("换台反转")) {
                    MySettings.get().toggleSwitchStyle();
                    msg = MySettings.get().isReverseSwitchStyle() ? "已反转换台模式！"
                            : "已切换至传统换台模式！";
                    showMsg(msg);
                } else if (item.equals("快速退出")) {
                    MySettings.get().toggleExitStyle();
                    msg = MySettings.get().isQuickExitStyle() ? "已切换至快速退出模式！"
                            : "已切换至窗口退出模式！";
                    showMsg(msg);
                } else if (item.equals("跨选分类")) {
                    MySettings.get().toggleSwitchChannelInAll();
                    msg = MySettings.get().isSwitchChannelInAll() ? "跨选分类已开启"
                            : "跨选分类已关闭！";
                    showMsg(msg);
                } else if (item.equals("记忆多源")) {
                    MySettings.get().toggleRememberURLIndex();
                    msg = MySettings.get().isRememberURLIndex() ? "记忆多源已开启"
                            : "记忆多源已关闭！";
                    showMsg(msg);
                } else if (item.equals("开启时移")) {
                    MySettings.get().toggleSeekBackOn();
                    msg = MySettings.get().isSeekBackOn() ? "已开启时移功能，仅支持PLTV！"
                            : "时移已关闭！";
                    showMsg(msg);
                } else if (item.equals("记忆进度")) {
                    MySettings.get().toggleRememberPlay();
                    msg = MySettings.get().isRememberPlay() ? "记忆播放已开启"
                            : "记忆播放已关闭！";
                    showMsg(msg);
                } else if (item.equals("开机自启")) {
                    MySettings.get().toggleStartAtPowerOn();
                    msg = MySettings.get().isStartAtPowerOn() ? "开机自启已启用！"
                            : "开机自启已停用！";
                    showMsg(msg);
                } else if (item.equals("开启传源")) {
                    // Web source and P2P call the listener only when switching on. Switching off
                    // only shows a message that a restart is needed.
                    MySettings.get().toggleUseWebDiy();
                    if (MySettings.get().isUseWebDiy()){
                        msg = "Web传源已开启";
                    if (listener != null) listener.onWebDiy();
                    }else{
                    msg = "Web传源已关闭，需重启才能生效！";
                    }
                   showMsg(msg);
                } else if (item.equals("玩转原力")) {
                    MySettings.get().toggleUseP2p();
                    if (MySettings.get().isUseP2P()){
                        msg = "P2P原力已开启！";
                        if (listener != null) listener.onUseP2p();
                    }else{
                        msg = "P2P原力已关闭，需重启才能生效！";

                    }
                    showMsg(msg);
                }
                break;
            case "显示设置":
                switch (item){
                    case "护眼模式":
                        MySettings.get().toggleEyeProtectMode();
                        msg = MySettings.get().isEyeProtectMode() ? "护眼模式已开启！"
                                : "护眼模式已关闭！";
                        showMsg(msg);
                        break;
                    case "隐藏序号":
                        MySettings.get().toggleHideChannelNum();
                        msg = MySettings.get().isChannelNumHide() ? "节目序号已隐藏！"
                                : "节目序号已显示！";
                        showMsg(msg);
                        break;
                     case "显示网速":
                         MySettings.get().toggleShowNetSpeed();
                         msg = MySettings.get().isShowNetSpeed() ? "已显示当前网速！"
                                 : "已关闭网速显示！";
                         showMsg(msg);
                         break;
                     case "显示时间":
                         MySettings.get().toggleShowTime();
                         msg = MySettings.get().isShowTime() ? "已显示当前时间！"
                                 : "已关闭时间显示！";
                         showMsg(msg);
                        break;
                     case "列表EPG":
                         MySettings.get().toggleShowEpgList();
                         msg = MySettings.get().isShowEpgList() ? "已显示节目EPG列表！"
                                 : "已关闭节目EPG列表！";
                         showMsg(msg);
                         break;
                     case "传统列表":
                         MySettings.get().toggleListStyle();
                         msg = MySettings.get().isShiJiListStyle() ? "已切换至传统节目列表风格！"
                                 : "已切换至骆驼节目列表风格！";
                         showMsg(msg);
                         break;
                     // Returns before the final notifyDataSetChanged, so the option column is not
                     // redrawn for this option.
                     case "冰棘TV":
                         // 不刷新列表，直接返回
                         return;
                     case "窗口播放":
                         listener.onFloatingWindow();
                         break;
                }
                break;
            case "接口设置":
                // 按选项序号分发
                if (listener != null) {
                    // Indexes 0 to 3 open the editors for channel URL, EPG URL, user agent and
                    // loading image in that order; any other index does nothing.
                    if (itemIndex == 0) {
                        listener.onEditChannelUrl();
                    } else if (itemIndex == 1) {
                        listener.onEditEpgUrl();
                    } else if (itemIndex == 2) {
                        listener.onEditUserAgent();
                    } else if (itemIndex == 3) {
                        listener.onEditLoadingImage();
                    }
                }
                break;
        }
        // Redraws every option row so changed states appear; only the early return above skips it.
        itemAdapter.notifyDataSetChanged();
    }
    private void showMsg(String msg){
        AppUtils.toast(msg);
    }
    /**
     * Receives the actions applySetting cannot complete by saving settings alone, each tied to one
     * group or option.
     */
    public static interface MenuCallback{
        void onSourceSelected(int index);

        void onEditEpgUrl();
        void onEditUserAgent();
        void onEditChannelUrl();
        void onEditLoadingImage();
        void onWebDiy();
        void onUseP2p();
        void onDecoder();
        void onScreen(int screenMode);
        void onFloatingWindow();

        void onCategoryHidden();

    }
    /**
     * The first call creates the PopupWindow around panelView with a transparent background,
     * focusable and closed by outside touches; later calls reuse it. It is shown right-aligned via
     * Gravity.END with no offset.
     */
    public void show() {
        View rootView = panelView;
        if (popup != null) {
            rootView = this.rootView;
        } else {
           // The width wraps the two measured columns, and FILL_PARENT makes the popup as tall as
           // its parent allows.
           popup = new PopupWindow(panelView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.update();
            // Stops the pending auto-hide and resets the focus column, group and option, so the
            // next show starts at the first group.
            popup.setOnDismissListener(() -> {
                handler.removeCallbacks(dismissTask);
                //更新当前焦点列
                focusColumn = focusOnGroups ? 1 : -1;
                groupIndex=0;
                itemIndex=0;
                groupAdapter.notifyDataSetChanged();
            });
            rootView = this.rootView;
        }
        //添加居右
        popup.showAtLocation(rootView, Gravity.END, 0, 0);
        // 默认焦点在分组侧
        if (focusOnGroups) {
            focusColumn = 1;
        } else {
            focusColumn = -1;
        }
        // Rebuilds the option column for the current group, so a channel whose URL count changed
        // since the last show gets a matching group list.
        refreshItems();
        groupAdapter.notifyItemChanged(groupIndex);
        // Gives focus to panelView so that its key listener receives the D-pad events.
        panelView.requestFocus();
        scheduleDismiss();


    }


}
