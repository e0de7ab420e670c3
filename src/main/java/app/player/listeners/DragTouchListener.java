/*
 * Lets a floating player window be dragged around the screen and turns a plain tap on it into a
 * return to the full player. On down it records the raw start point. Each move shifts the window's
 * layout position by the delta from the previous point, and it marks a drag once a step exceeds
 * one pixel. On up with no drag it removes the window, shuts its player down, resumes the
 * activity's player and brings the player activity's task to the front.
 */
package app.player.listeners;

import android.app.ActivityManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.player.activity.PlayerActivity;
import com.player.views.GVideoPlayer;

import java.util.List;

public class DragTouchListener implements View.OnTouchListener {

    public final PlayerActivity activity;
    //window layout params
    public final WindowManager.LayoutParams layoutParams;
    public final GVideoPlayer player;

    /**
     * Becomes true once any single move step exceeds one pixel on either axis after the last down;
     * on up it decides between a drag and a tap.
     */
    public boolean moved;
    /**
     * Raw screen coordinates of the previous event, used as the base for each move delta.
     */
    public int lastX;
    public int lastY;

    public DragTouchListener(PlayerActivity activity, WindowManager.LayoutParams layoutParams,GVideoPlayer player){
        this.activity = activity;
        this.layoutParams = layoutParams;
        this.player = player;
        this.moved = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // 获取初始位置
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                // Reset on every down so an earlier drag does not turn a later tap into a drag.
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
                // a tap without dragging closes the floating window and brings the player back
                if(!moved){
                    final PlayerActivity a = activity;
                    final GVideoPlayer p = player;
                    // The floating view is removed and its player is stopped and released before
                    // the activity's own player resumes.
                    a.windowManager.removeView(p);
                    p.stopPlay();
                    p.releasePlayer();
                    a.videoPlayer.resumePlay();
                    ActivityManager activityManager = (ActivityManager)a.getSystemService(Context.ACTIVITY_SERVICE);
                    // Integer.MAX_VALUE asks for as many tasks as the platform will report. Every
                    // task whose base activity string contains the player activity's name is moved
                    // to the front together with home.
                    List<ActivityManager.RunningTaskInfo> list2 = activityManager.getRunningTasks(Integer.MAX_VALUE);
                    for(int i = 0; i < list2.size(); ++i){
                        ActivityManager.RunningTaskInfo info = list2.get(i);
                        if(info.baseActivity.toShortString().indexOf("com.player.activity.PlayerActivity") > -1){
                            activityManager.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int nowX = (int) event.getRawX();
                int nowY = (int) event.getRawY();
                // Example: a previous point of (100,200) and a current point of (103,199) give a
                // delta of (3,-1). The window moves by that delta, and because 3 > 1 the gesture
                // counts as a drag.
                int movedX = nowX - lastX;
                int movedY = nowY - lastY;
                lastX = nowX;
                lastY = nowY;
                layoutParams.x = layoutParams.x + movedX;
                layoutParams.y = layoutParams.y + movedY;

                // 更新悬浮窗控件布局
                activity.windowManager.updateViewLayout(v, layoutParams);
                if(Math.abs(movedX) > 1 || Math.abs(movedY) > 1){
                    moved = true;
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
