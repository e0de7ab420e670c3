/*
 * A one-second ticker for the player screen. Each run advances both timeshift counters by one and
 * computes the bytes received since the last tick. It saves the playback position when that is
 * enabled, and shows or hides the speed and clock views according to the settings. It then reposts
 * the shared static updater on the activity's handler one second later.
 */
package app.player.listeners;

import android.net.TrafficStats;
import android.view.View;

import app.channel.ChannelPlaylist;

import com.player.activity.PlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import setting.MySettings;

public class SpeedAndTimeUpdater implements Runnable {

    public final PlayerActivity activity;

    /**
     * Total bytes received as of the previous tick; each run subtracts it from the current total
     * to get the bytes for that interval.
     */
    public long lastRxBytes = 0;

    public SpeedAndTimeUpdater(PlayerActivity activity){
        this.activity = activity;
        this.lastRxBytes = TrafficStats.getTotalRxBytes();
    }

    @Override
    public void run(){
        // 检查数据流量
        ChannelPlaylist.timeshiftSeconds += 1L;
        // The counters advance by one per tick, which matches the one-second repost at the end of
        // run.
        ChannelPlaylist.timeshiftEndSeconds += 1L;

        PlayerActivity.receivedBytes = TrafficStats.getTotalRxBytes() - lastRxBytes;
        lastRxBytes = TrafficStats.getTotalRxBytes();

        String speed;
        if(PlayerActivity.receivedBytes < 1024){
            speed = "0.00MB";
        }
        else{
            // Example: 1572864 bytes / 1024 / 1024 gives 1.50, shown as 1.50MB. Locale.CHINA makes
            // the decimal separator a dot.
            speed = String.format(Locale.CHINA, "%.2f", PlayerActivity.receivedBytes / 1024.0 / 1024.0) + "MB";
        }
        // remember the playback position of the current channel
        if(ChannelPlaylist.isSeekable && !ChannelPlaylist.isTimeshift){
            if(MySettings.get().isRememberPlay()){
                // The position is read from the alternate player while it is shown, otherwise from
                // the main player.
                if(activity.altPlayer.isShown()){
                    MySettings.get().saveSeekPos(ChannelPlaylist.lastSource, activity.altPlayer.getCurrentPosition());
                }
                else{
                    MySettings.get().saveSeekPos(ChannelPlaylist.lastSource, activity.videoPlayer.getCurrentPosition());
                }

            }
        }

        // 如果显示网络速度
        if(activity.settings.isShowNetSpeed()){
            activity.speedView.setText(speed);
            activity.speedView.setVisibility(View.VISIBLE);
        }
        else{
            activity.speedView.setVisibility(View.GONE);
        }
        // 如果显示时间
        if(activity.settings.isShowTime()){
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            activity.timeView.setText(format.format(new Date()));
            activity.timeView.setVisibility(View.VISIBLE);
        }
        else{
            activity.timeView.setVisibility(View.GONE);
        }
        // run again in one second
        if(PlayerActivity.speedUpdater == null){
            PlayerActivity.speedUpdater = new SpeedAndTimeUpdater(activity);
        }
        // The static updater is created on first use, and that shared instance is what gets
        // reposted each second.
        activity.handler.postDelayed(PlayerActivity.speedUpdater, 1000L);
    }
}
