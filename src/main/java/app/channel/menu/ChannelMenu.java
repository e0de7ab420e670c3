/*
 * Runs a three-column channel popup, with groups, channels and the highlighted channel's program
 * guide, driven mostly by D-pad keys on the popup view. The static menuState names the focused
 * column: 0 is groups, 1 is channels and 2 is the guide, and showMenu sets -1 when
 * autoSwitchEnabled is off, which the column switches ignore. The static groupIndex, channelIndex
 * and epgIndex hold the highlighted rows. setupData rebuilds everything from ChannelPlaylist's
 * current position, and showChannelList and showEpgList reload the dependent columns.
 * changeListener hears highlight moves in the channel column and selectListener hears a short OK
 * press. Each key, tap and scroll restarts a 10-second dismiss timer.
 */
package app.channel.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.channel.Channel;
import app.channel.ChannelCategory;
import app.channel.ChannelPlaylist;
import app.channel.EpgList;

import com.icethorn.tvlive.R;
import com.player.views.RVListView;

import common.util.AppUtils;

import setting.MySettings;

public class ChannelMenu {

    public Context context;
    public View popupView;
    /**
     * rootView serves only as the anchor for showAtLocation; popupView carries the columns and the
     * key listener.
     */
    public View rootView;

    public RVListView groupList;
    public RVListView channelList;
    public RVListView epgList;

    /**
     * epgContainer wraps the guide column and showMenu shows or hides it from a setting; hintView
     * is the narrow strip shown while the guide is folded.
     */
    public LinearLayout epgContainer;
    public LinearLayout hintView;
    public TextView groupHeader;
    public TextView channelHeader;
    public TextView epgHeader;
    public TextView epgSubHeader;
    public TextView epgEmptyText;

    /**
     * currentGroup is the group whose channels are listed; currentEpg is the guide last loaded by
     * showEpgList or setupData.
     */
    public ChannelCategory currentGroup;
    public EpgList currentEpg;

    /**
     * These indexes are static, so every ChannelMenu shares them. setupData overwrites them from
     * ChannelPlaylist on each rebuild.
     */
    static public int menuState = 1;
    static public int groupIndex = 1;
    static public int channelIndex = 0;
    static public int epgIndex = 0;

    public ChannelPlaylist groupData;
    /**
     * Adapters are replaced rather than updated: showChannelList, showEpgList and setupData each
     * build new ones, so listeners must be attached again after them.
     */
    public EpgAdapter epgAdapter;
    public ProgramListAdapter channelAdapter;
    public TextListAdapter groupAdapter;

    public PopupWindow popupWindow;

    /**
     * Static, so one listener serves every ChannelMenu; it is called only from scrollTask, on a
     * short OK press while the channel column has focus.
     */
    static public ChannelSelectListener selectListener;
    /**
     * Called when the highlighted channel moves through keys and when focus returns to the channel
     * column.
     */
    public ChannelChangeListener changeListener;

    public Handler handler = new Handler();
    public Runnable dismissTask;
    /**
     * scrollTicks counts the milliseconds of the current OK press in steps of 100; keyHeld is set
     * on OK key-down and cleared on key-up, and scrollTask reads both.
     */
    public int scrollTicks;
    public Runnable scrollTask;
    /**
     * showMenu reads this to choose a menuState of 1 or -1.
     */
    public boolean autoSwitchEnabled = true;
    public boolean keyHeld;

    public ChannelMenu(Context context, ChannelPlaylist groupData) {
        this.groupData = groupData;
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.layout001d, null);
        popupView = inflater.inflate(R.layout.layout001f, null);

        groupList = popupView.findViewById(R.id.id009e);
        channelList = popupView.findViewById(R.id.id009f);
        epgList = popupView.findViewById(R.id.id009d);

        epgContainer = popupView.findViewById(R.id.id008e);

        groupHeader = popupView.findViewById(R.id.id0121);
        channelHeader = popupView.findViewById(R.id.id0122);
        epgHeader = popupView.findViewById(R.id.id011c);
        epgSubHeader = popupView.findViewById(R.id.id011d);
        epgEmptyText = popupView.findViewById(R.id.id0114);
        hintView = popupView.findViewById(R.id.id0099);

        // Column widths are measured from sample strings at the row text size; the channel and
        // guide columns use the same sample, so their widths match.
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth);
        int groupColumnWidth = (int) tv.getPaint().measureText("我的央视频道");
        int channelColumnWidth = (int) tv.getPaint().measureText("0001-东方卫视湖南卫视台");
        int epgColumnWidth = (int) tv.getPaint().measureText("0001-东方卫视湖南卫视台");
        int hintColumnWidth = (int) tv.getPaint().measureText("我1");

        ViewGroup.LayoutParams params;
        params = groupList.getLayoutParams();
        params.width = groupColumnWidth;
        groupList.setLayoutParams(params);

        params = channelList.getLayoutParams();
        params.width = channelColumnWidth;
        channelList.setLayoutParams(params);

        params = epgList.getLayoutParams();
        params.width = epgColumnWidth;
        epgList.setLayoutParams(params);

        params = epgEmptyText.getLayoutParams();
        params.width = epgColumnWidth;
        epgEmptyText.setLayoutParams(params);

        params = hintView.getLayoutParams();
        params.width = hintColumnWidth;
        hintView.setLayoutParams(params);

        // Headers use 4/5 of the row text size; a unitWidth of 30 gives 24 pixels.
        groupHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth * 4 / 5);
        channelHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth * 4 / 5);
        epgHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth * 4 / 5);
        epgSubHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth * 4 / 5);

        // Runs only after all views are found, because it fills groupList and channelList and
        // calls showEpgHint.
        setupData();

        scrollTicks = 0;
        // Polls while the OK key is held: a hold past 600 ms toggles the favourite, a shorter press selects the channel.
        scrollTask = () -> {
            // The task is posted immediately on OK down, so the first run reaches 100. If the key
            // is released before the next run, that run selects. A held key keeps reposting, and
            // the seventh run, about 600 ms in, reaches 700 and toggles the favourite.
            scrollTicks += 100;
            if (scrollTicks > 600) {
                scrollTicks = 0;
                handler.removeCallbacks(scrollTask);
                if (menuState == 1) {
                    toggleFavorite(channelIndex);
                }
            } else if (!keyHeld) {
                scrollTicks = 0;
                handler.removeCallbacks(scrollTask);
                if (selectListener != null && menuState == 1) {
                    selectListener.onSelect(groupIndex, channelIndex);
                }
            } else {
                handler.postDelayed(scrollTask, 100);
            }
        };

        // Key-down restarts the timer before any branch runs; handled keys return true so the
        // popup consumes them, and other keys fall through with false.
        popupView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleDismiss();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        if (menuState == 1) {
                            toggleFavorite(channelIndex);
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        switch (menuState) {
                            case 0:
                                // In the group column, moving up redraws the old row below and the
                                // new row so the highlight moves; at the top the key is swallowed.
                                if (groupIndex > 0) {
                                    groupIndex--;
                                    int pos = groupIndex;
                                    groupAdapter.notifyItemChanged(pos + 1);
                                    groupAdapter.notifyItemChanged(groupIndex);
                                    groupList.smoothScrollToPosition(groupIndex);
                                } else {
                                    return true;
                                }
                                break;
                            case 1:
                                // The channel column wraps: up from row 0 jumps to the last row
                                // without animation, and both paths then report the new highlight
                                // to changeListener.
                                if (channelIndex > 0) {
                                    channelIndex--;
                                    int pos = channelIndex;
                                    channelAdapter.notifyItemChanged(pos + 1);
                                    channelAdapter.notifyItemChanged(channelIndex);
                                    channelList.smoothScrollToPosition(channelIndex);
                                } else {
                                    channelIndex = groupData.get(groupIndex).channels.size() - 1;
                                    channelAdapter.notifyItemChanged(0);
                                    channelAdapter.notifyItemChanged(channelIndex);
                                    channelList.getLayoutManager().scrollToPosition(channelIndex);
                                }
                                changeListener.onChange(groupIndex, channelIndex);
                                return true;
                            case 2:
                                // The guide column stops at the first entry.
                                if (epgIndex > 0) {
                                    epgIndex--;
                                    int pos = epgIndex;
                                    epgAdapter.notifyItemChanged(pos + 1);
                                    epgAdapter.notifyItemChanged(epgIndex);
                                    epgList.smoothScrollToPosition(epgIndex);
                                } else {
                                    return true;
                                }
                                break;
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        switch (menuState) {
                            case 0:
                                // Stops at the last group; the channel column is reloaded on
                                // key-up, not here.
                                if (groupIndex < groupData.size() - 1) {
                                    groupIndex++;
                                    int pos = groupIndex;
                                    groupAdapter.notifyItemChanged(pos - 1);
                                    groupAdapter.notifyItemChanged(groupIndex);
                                    groupList.smoothScrollToPosition(groupIndex);
                                } else {
                                    return true;
                                }
                                break;
                            case 1:
                                // Down from the last channel wraps to row 0 and redraws the old
                                // last row.
                                if (channelIndex < groupData.get(groupIndex).channels.size() - 1) {
                                    channelIndex++;
                                    int pos = channelIndex;
                                    channelAdapter.notifyItemChanged(pos - 1);
                                    channelAdapter.notifyItemChanged(channelIndex);
                                    channelList.smoothScrollToPosition(channelIndex);
                                } else {
                                    channelIndex = 0;
                                    channelAdapter.notifyItemChanged(groupData.get(groupIndex).channels.size() - 1);
                                    channelAdapter.notifyItemChanged(channelIndex);
                                    channelList.getLayoutManager().scrollToPosition(0);
                                }
                                changeListener.onChange(groupIndex, channelIndex);
                                return true;
                            case 2:
                                // Bounded by the guide size of the highlighted channel.
                                if (epgIndex < groupData.get(groupIndex).channels.get(channelIndex).epg.size() - 1) {
                                    epgIndex++;
                                    int pos = epgIndex;
                                    epgAdapter.notifyItemChanged(pos - 1);
                                    epgAdapter.notifyItemChanged(epgIndex);
                                    epgList.smoothScrollToPosition(epgIndex);
                                } else {
                                    return true;
                                }
                                break;
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        switch (menuState) {
                            case 0:
                                // Entering the channel column is refused for an empty group.
                                // channelIndex may be -1 here, set by showChannelList for a group
                                // that is not playing, so it is reset to 0 before use.
                                if (groupData.get(groupIndex).channels.size() != 0) {
                                    menuState++;
                                    if (channelIndex < 0 || channelIndex >= groupData.get(groupIndex).channels.size()) {
                                        channelIndex = 0;
                                    }
                                    groupAdapter.notifyItemChanged(groupIndex);
                                    channelAdapter.notifyItemChanged(channelIndex);
                                    channelList.smoothScrollToPosition(channelIndex);
                                    changeListener.onChange(groupIndex, channelIndex);
                                }
                                break;
                            case 1:
                                // The first right press in the channel column reveals the guide; a
                                // second press moves focus into it, but only when the guide has a
                                // current entry.
                                if (!epgList.isShown()) {
                                    showEpgList();
                                    hintView.setVisibility(View.GONE);
                                } else if (groupData.get(groupIndex).channels.get(channelIndex).epg.getCurrentIndex() != -1) {
                                    menuState++;
                                    channelAdapter.notifyItemChanged(channelIndex);
                                    epgAdapter.notifyItemChanged(epgIndex);
                                    epgList.smoothScrollToPosition(epgIndex);
                                }
                                break;
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Only the first key-down of a press starts scrollTask; repeated key-downs
                        // are ignored until key-up clears keyHeld.
                        if (!keyHeld) {
                            keyHeld = true;
                            handler.post(scrollTask);
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        switch (menuState) {
                            // Going from the guide to the channels returns focus and tells
                            // changeListener the highlighted channel again.
                            case 2:
                                menuState--;
                                channelAdapter.notifyItemChanged(channelIndex);
                                epgAdapter.notifyItemChanged(epgIndex);
                                channelList.smoothScrollToPosition(channelIndex);
                                changeListener.onChange(groupIndex, channelIndex);
                                break;
                            case 1:
                                // With the guide open, left folds it to the hint first; a second
                                // left, with neither guide view shown, moves focus to the group
                                // column.
                                if (!epgList.isShown() && !epgEmptyText.isShown()) {
                                    menuState--;
                                    channelAdapter.notifyItemChanged(channelIndex);
                                    groupAdapter.notifyItemChanged(groupIndex);
                                    groupList.smoothScrollToPosition(groupIndex);
                                } else {
                                    showEpgHint();
                                }
                                break;
                        }
                        return true;
                    default:
                        return false;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        switch (menuState) {
                            case 0:
                                showChannelList();
                                break;
                            case 1:
                                if (epgList.isShown() || epgEmptyText.isShown()) {
                                    showEpgList();
                                }
                                break;
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Ends the press; the next run of scrollTask sees this and selects if
                        // fewer than 600 ms have passed.
                        keyHeld = false;
                        return true;
                }
            }
            return false;
        });

        // Tapping the hint opens the guide, just as the first right press does.
        hintView.setOnClickListener(v -> {
            showEpgList();
            hintView.setVisibility(View.GONE);
        });

        // Scrolling any column restarts the dismiss timer.
        groupList.addOnScrollListener(new GroupScrollListener(this));
        channelList.addOnScrollListener(new ChannelScrollListener(this));
        epgList.addOnScrollListener(new EpgScrollListener(this));
    }

    /**
     * The same countdown as in the key handler: removing the pending dismissTask before reposting
     * closes the popup 10 seconds after the latest call.
     */
    public final void scheduleDismiss() {
        if (dismissTask == null) {
            dismissTask = () -> popupWindow.dismiss();
        } else {
            handler.removeCallbacks(dismissTask);
        }
        handler.postDelayed(dismissTask, 10000);
    }

    /**
     * Flips the favourite state of row pos in the highlighted group and keeps group 0 in step. A
     * channel the stored setting marks as favoured is removed from group 0 and unmarked; any other
     * is appended and marked. Password groups and positions outside the list, such as the -1 of a
     * group that is not playing, are skipped.
     */
    public final void toggleFavorite(int pos) {
        ChannelCategory group = this.groupData.get(groupIndex);
        // an emptied 我的收藏 has no channel left to toggle
        if (!"".equals(group.password) || pos < 0 || pos >= group.channels.size()) {
            return;
        }
        Channel channel = group.channels.get(pos);
        if (MySettings.get().isChannelFavored(channel)) {
            this.groupData.get(0).channels.remove(channel);
            MySettings.get().setFavoredChannel(channel, false);
            AppUtils.toast(channel.name + "已取消收藏！");
        } else {
            this.groupData.get(0).channels.add(channel);
            MySettings.get().setFavoredChannel(channel, true);
            AppUtils.toast(channel.name + "已收藏！");
        }

        // The in-memory flag is inverted rather than set from the stored state.
        channel.favored = !channel.favored;

        // in 我的收藏 the row itself goes
        if (groupIndex == 0) {
            channelAdapter.notifyDataSetChanged();
        } else {
            // In other groups only row pos is rebound.
            channelAdapter.notifyItemRangeChanged(pos, 1);
        }
    }

    /**
     * Sets the folded state: the hint is visible and both the guide list and the empty text are
     * gone. The left-key check in the channel column relies on both being hidden.
     */
    public void showEpgHint() {
        hintView.setVisibility(View.VISIBLE);
        epgList.setVisibility(View.GONE);
        epgEmptyText.setVisibility(View.GONE);
    }

    /**
     * Loads the guide for the highlighted channel into a new adapter. Without a channel (-1) or
     * without a current entry, the list is hidden and the empty text is shown instead;
     * out-of-range indexes fall back to a new EpgList.
     */
    public final void showEpgList() {
        if (channelIndex < 0) {
            epgList.setVisibility(View.GONE);
            epgEmptyText.setText("暂无节目信息");
            epgEmptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth);
            epgEmptyText.setVisibility(View.VISIBLE);
            return;
        }
        if (groupIndex < groupData.size() && channelIndex < groupData.get(groupIndex).channels.size()) {
            this.currentEpg = groupData.get(groupIndex).channels.get(channelIndex).epg;
        } else {
            this.currentEpg = new EpgList();
        }
        if (this.currentEpg.getCurrentIndex() == -1) {
            epgList.setVisibility(View.GONE);
            epgEmptyText.setText("暂无节目信息");
            epgEmptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth);
            epgEmptyText.setVisibility(View.VISIBLE);
        } else {
            if (epgList.getVisibility() != View.VISIBLE) {
                epgList.setVisibility(View.VISIBLE);
            }
            epgEmptyText.setVisibility(View.GONE);
            epgAdapter = new EpgAdapter(context, this.currentEpg);
            epgList.setAdapter(epgAdapter);
            epgIndex = this.currentEpg.getCurrentIndex();
            // Scrolls so the current entry sits about half of ScreenMetrics.columnDivisor rows
            // down; with columnDivisor 8 and epgIndex 10 the target is 6.
            int pos = Math.max(0, epgIndex - ScreenMetrics.columnDivisor / 2);
            epgList.getLayoutManager().scrollToPosition(pos);
        }
    }

    /**
     * Rebuilds the channel column for groupIndex. The highlight is the playing channel only in the
     * playing group; elsewhere it is -1, meaning no row, and the scroll target max(0, -1 - 4) is
     * 0. A password group lists a single placeholder row instead of its channels.
     */
    public void showChannelList() {
        if (groupIndex == ChannelPlaylist.categoryIndex) {
            channelIndex = ChannelPlaylist.channelIndex;
        } else {
            channelIndex = -1;
        }
        currentGroup = groupData.get(groupIndex);
        if (!currentGroup.password.isEmpty()) {
            ChannelCategory group = new ChannelCategory();
            Channel channel = new Channel();
            channel.name = "请输入密码";
            channel.number = "*";
            group.channels.add(channel);
            channelAdapter = new ProgramListAdapter(context, group);
        } else {
            channelAdapter = new ProgramListAdapter(context, this.currentGroup);
        }
        channelList.setAdapter(channelAdapter);
        int pos = Math.max(0, channelIndex - 4);
        channelList.getLayoutManager().scrollToPosition(pos);
        // setupData installs a variant that also restarts the timer; each later call here replaces
        // it with this one.
        channelAdapter.selectListener = position -> toggleFavorite(position);
    }

    public boolean isShowing() {
        if (popupWindow == null) {
            return false;
        } else {
            return popupWindow.isShowing();
        }
    }

    /**
     * Cancels the pending dismiss and rebuilds from the playlist without showing the popup.
     */
    public void resetMenu() {
        handler.removeCallbacks(dismissTask);
        setupData();
    }

    /**
     * Re-syncs with ChannelPlaylist. It clamps a stale category (3 groups and index 7 give 1, or 0
     * with one group, and the channel becomes 0), focuses the channel column, rebuilds both lists
     * and folds the guide to the hint. Exceptions are printed and not rethrown.
     */
    public void setupData() {
        if (groupData == null) {
            return;
        }
        try {
            if (ChannelPlaylist.categoryIndex >= groupData.size()) {
                if (groupData.size() > 1) {
                    ChannelPlaylist.categoryIndex = 1;
                } else {
                    ChannelPlaylist.categoryIndex = 0;
                }
                ChannelPlaylist.channelIndex = 0;
            }
            menuState = 1;
            groupIndex = ChannelPlaylist.categoryIndex;
            channelIndex = ChannelPlaylist.channelIndex;
            currentGroup = groupData.getCurrentCategory();
            currentEpg = groupData.getCurrentEpg();
            groupAdapter = new TextListAdapter(context, groupData);
            groupList.setAdapter(groupAdapter);
            showChannelList();
            // Both columns scroll so the highlight sits about four rows down; for example, index
            // 10 scrolls to 6.
            groupList.getLayoutManager().scrollToPosition(Math.max(0, groupIndex - 4));
            channelList.getLayoutManager().scrollToPosition(Math.max(0, channelIndex - 4));
            // Tapping a group focuses the group column, moves the highlight, loads its channels,
            // folds the EPG to the hint and restarts the timer.
            groupAdapter.listener = pos -> {
                menuState = 0;
                // The previous index is kept so that both the old and the new row are redrawn.
                int temp = groupIndex;
                groupIndex = pos;
                groupAdapter.notifyItemChanged(temp);
                groupAdapter.notifyItemChanged(groupIndex);
                showChannelList();
                showEpgHint();
                scheduleDismiss();
            };
            channelAdapter.selectListener = position -> {
                toggleFavorite(position);
                scheduleDismiss();
            };
            showEpgHint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup is built on first use and then reused; it is focusable so popupView receives the
     * key events.
     */
    public void showMenu() {
        if (popupWindow != null) {
            popupWindow.showAtLocation(rootView, Gravity.START, 0, 0);
        } else {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(false);
            popupWindow.update();
            popupWindow.setOnDismissListener(new MenuDismissListener(this));
            popupWindow.showAtLocation(rootView, Gravity.START, 0, 0);
        }
        // The guide column follows the stored setting each time the menu is shown.
        if (MySettings.get().isShowEpgList()) {
            epgContainer.setVisibility(View.VISIBLE);
        } else {
            epgContainer.setVisibility(View.GONE);
        }
        // With auto-switch off, a menuState of -1 matches no column case, so arrow keys only
        // restart the timer and OK neither selects nor toggles.
        if (autoSwitchEnabled) {
            menuState = 1;
        } else {
            menuState = -1;
        }
        // Redraws the highlighted row under the new menuState.
        channelAdapter.notifyItemChanged(channelIndex);
        scheduleDismiss();
    }

    /**
     * onSelect receives the group and channel indexes of a short OK press.
     */
    public interface ChannelSelectListener {
        public void onSelect(int group, int channel);
    }

    /**
     * onChange receives the group and channel indexes each time the channel highlight moves or the
     * channel column regains focus.
     */
    public interface ChannelChangeListener {
        public void onChange(int group, int channel);
    }
}
