/*
 * Shows a single-column channel picker in a popup at the screen's start edge, one channel group at
 * a time, with arrows and left/right keys cycling through the groups. The constructor inflates and
 * sizes the views, then setupData copies the playlist's current group and channel into the static
 * groupIndex and channelIndex, and loadGroup builds the list for that group. A clicked row goes to
 * pickListener, and a long press or the menu key toggles a favourite. Each interaction restarts a
 * 10-second timer that dismisses the popup. Dismissal calls setupData again, so the next showMenu
 * starts on the playing channel.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.channel.Channel;
import app.channel.ChannelCategory;
import app.channel.ChannelPlaylist;

import com.icethorn.tvlive.R;
import com.player.views.RVListView;

import common.util.AppUtils;

import setting.MySettings;

public class ChannelGroupBar {

    public Context context;
    /**
     * Indexed by group position; toggleFavorite adds favourite channels to group 0 and removes
     * them from it.
     */
    public ChannelPlaylist groupData;
    public ChannelListAdapter channelAdapter;

    /**
     * popupView carries the visible content; rootView is inflated only to serve as the anchor for
     * showAtLocation.
     */
    public View popupView;
    public View rootView;

    public LinearLayout container;
    public TextView groupTitle;
    public ImageView prevArrow;
    public ImageView nextArrow;
    public RVListView channelList;

    public PopupWindow popupWindow;
    /**
     * Created with the constructing thread's looper, so dismissTask runs on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Created on the first scheduleDismiss call and then reused, so removeCallbacks can cancel the
     * pending copy.
     */
    public Runnable dismissTask;

    /**
     * Static, so every ChannelGroupBar shares the shown group and the highlighted row; setupData
     * overwrites both from ChannelPlaylist.
     */
    static public int groupIndex = 0;
    static public int channelIndex = 0;

    /**
     * Receives the group position and row position of a clicked channel; clicks are ignored while
     * it is null.
     */
    public ChannelPickListener pickListener;

    public ChannelGroupBar(Context context, ChannelPlaylist groupData) {
        this.context = context;
        this.groupData = groupData;

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.layout001d, null);
        popupView = inflater.inflate(R.layout.layout0020, null);

        container = popupView.findViewById(R.id.id008b);
        groupTitle = popupView.findViewById(R.id.id0102);
        prevArrow = popupView.findViewById(R.id.id007d);
        nextArrow = popupView.findViewById(R.id.id0083);
        channelList = popupView.findViewById(R.id.id009c);

        // The title is drawn slightly larger than the rows, at 10/9 of ScreenMetrics.unitWidth
        // pixels.
        groupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth * 10 / 9);

        // The container is made as wide as a fixed sample string measured at the row text size of
        // unitWidth pixels.
        TextView tv = new TextView(this.context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth);
        int columnWidth = (int) tv.getPaint().measureText("0001-东方卫视首选东方卫视高清频道");
        ViewGroup.LayoutParams params;
        params = container.getLayoutParams();
        params.height = ScreenMetrics.tallRowHeight;
        params.width = columnWidth;
        container.setLayoutParams(params);
        params = prevArrow.getLayoutParams();
        // Each arrow is 3/5 of the tall row height; a tallRowHeight of 100 gives 60.
        params.height = ScreenMetrics.tallRowHeight * 3 / 5;
        prevArrow.setLayoutParams(params);
        params = nextArrow.getLayoutParams();
        params.height = ScreenMetrics.tallRowHeight * 3 / 5;
        nextArrow.setLayoutParams(params);

        // Runs only after the views are found, because loadGroup writes into groupTitle and
        // channelList.
        setupData();

        prevArrow.setOnClickListener(v -> previousGroup());
        nextArrow.setOnClickListener(v -> nextGroup());

        channelList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scheduleDismiss();
            }
        });

        // Left and right cycle groups on key-down; returning false leaves the event unconsumed.
        popupView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        previousGroup();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        nextGroup();
                        break;
                }
            }
            return false;
        });
    }

    /**
     * Restarts the auto-dismiss countdown: any pending dismissTask is removed before reposting, so
     * the popup closes 10 seconds after the latest call rather than the first.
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
     * Rebuilds the list for group pos. The highlight starts on the playing channel only when pos
     * is the playlist's current category, otherwise on row 0. A group with a non-empty password is
     * replaced by a one-row placeholder group, so its real channels are not listed.
     */
    public final void loadGroup(int pos) {
        if (pos == ChannelPlaylist.categoryIndex) {
            channelIndex = ChannelPlaylist.channelIndex;
        } else {
            channelIndex = 0;
        }
        groupTitle.setText(groupData.get(pos).categoryName);
        ChannelCategory group = groupData.get(pos);
        if (!group.password.isEmpty()) {
            group = new ChannelCategory();
            Channel channel = new Channel();
            channel.name = "请输入密码";
            channel.number = "*";
            group.channels.add(channel);
            channelAdapter = new ChannelListAdapter(context, group);
        } else {
            channelAdapter = new ChannelListAdapter(context, groupData.get(pos));
        }
        channelList.setAdapter(channelAdapter);
        // Scrolls so the highlighted row sits about four rows down: channelIndex 10 scrolls to 6,
        // and anything below 4 scrolls to 0.
        int p = Math.max(0, channelIndex - 4);
        channelList.getLayoutManager().scrollToPosition(p);
        // Listeners are attached again on each call because a fresh adapter is built each time;
        // the click listener captures pos, the group this list was built for.
        channelAdapter.clickListener = (v, position) -> {
            if (pickListener != null) {
                pickListener.onPick(pos, position);
            }
        };
        // Moving focus updates the shared channelIndex and restarts the timer, so the stored
        // highlight follows focus.
        channelAdapter.focusListener = ((view, position) -> {
            channelIndex = position;
            channelList.smoothScrollToPosition(channelIndex);
            scheduleDismiss();
        });
        channelAdapter.longClickListener = ((view, position) -> toggleFavorite(position));
        // Every branch returns false, so the adapter's default key handling still runs; only up on
        // the first row and down on the last row reach the wrap-around code below.
        channelAdapter.keyListener = ((v, keyCode, event, position) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    toggleFavorite(position);
                    return false;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (position == 0) {
                        // The row count comes from the shared groupIndex, which setupData,
                        // previousGroup and nextGroup all pass in as pos.
                        channelIndex = groupData.get(groupIndex).channels.size() - 1;
                    } else {
                        return false;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (position == groupData.get(groupIndex).channels.size() - 1) {
                        channelIndex = 0;
                    } else {
                        return false;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    previousGroup();
                    return false;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    nextGroup();
                    return false;
                default:
                    return false;
            }
            // Wrap around from the first to the last channel and back.
            channelList.getLayoutManager().scrollToPosition(channelIndex);
            channelAdapter.notifyItemChanged(channelIndex);
            return false;
        });
    }

    /**
     * Flips the favourite state of row pos in the shown group, leaving password groups alone. The
     * stored setting decides the direction: a favoured channel is removed from group 0 and
     * unmarked, any other is appended to group 0 and marked, and channel.favored is then inverted.
     */
    public final void toggleFavorite(int pos) {
        ChannelCategory group = groupData.get(ChannelGroupBar.groupIndex);
        if (!"".equals(group.password)) {
            return;
        }
        Channel channel = group.channels.get(pos);
        if (MySettings.get().isChannelFavored(channel)) {
            groupData.get(0).channels.remove(channel);
            MySettings.get().setFavoredChannel(channel, false);
            AppUtils.toast(channel.name + "已取消收藏！");
        } else {
            groupData.get(0).channels.add(channel);
            MySettings.get().setFavoredChannel(channel, true);
            AppUtils.toast(channel.name + "已收藏！");
        }
        channel.favored = !channel.favored;

        // in 我的收藏 the row itself goes
        if (groupIndex == 0) {
            channelAdapter.notifyDataSetChanged();
        } else {
            // In other groups only row pos is rebound.
            channelAdapter.notifyItemRangeChanged(pos, 1);
        }

        scheduleDismiss();
    }

    /**
     * Returns false before the first showMenu, since the popup is created there.
     */
    public boolean isShowing() {
        if (popupWindow == null) {
            return false;
        } else {
            return popupWindow.isShowing();
        }
    }

    /**
     * Steps back one group and wraps from 0 to the last; with 5 groups, index 0 becomes 4.
     */
    public final void previousGroup() {
        if (groupIndex > 0) {
            groupIndex--;
        } else {
            groupIndex = groupData.size();
            groupIndex--;
        }
        loadGroup(groupIndex);
        scheduleDismiss();
    }

    public void setupData() {
        if (groupData == null) {
            return;
        }
        // Clamps a stale playlist position: with 3 groups and categoryIndex 7 it becomes 1 (0 if
        // there is a single group), and the channel resets to 0.
        if (ChannelPlaylist.categoryIndex >= groupData.size()) {
            if (groupData.size() > 1) {
                ChannelPlaylist.categoryIndex = 1;
            } else {
                ChannelPlaylist.categoryIndex = 0;
            }
            ChannelPlaylist.channelIndex = 0;
        }
        groupIndex = ChannelPlaylist.categoryIndex;
        channelIndex = ChannelPlaylist.channelIndex;
        loadGroup(groupIndex);
    }

    /**
     * Steps forward one group and wraps from the last back to 0.
     */
    public final void nextGroup() {
        if (groupIndex < groupData.size() - 1) {
            groupIndex++;
        } else {
            groupIndex = 0;
        }
        loadGroup(groupIndex);
        scheduleDismiss();
    }

    /**
     * The popup is built once and then reused. It is focusable so it receives the key events
     * above, wraps its content width, fills the height and is anchored at the start edge.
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
            // Dismissing cancels the pending timer and re-syncs with the playlist, so the next
            // show opens on the playing group and channel.
            popupWindow.setOnDismissListener(() -> {
                handler.removeCallbacks(dismissTask);
                setupData();
            });
            popupWindow.showAtLocation(rootView, Gravity.START, 0, 0);
        }
        scheduleDismiss();
    }

    /**
     * Implemented by the host to act on a clicked row; g is the group position and c is the row
     * within it.
     */
    public interface ChannelPickListener {
        void onPick(int g, int c);
    }
}
