/*
 * Binds an EpgList to RecyclerView rows sized from ScreenMetrics, and reads ChannelMenu's static
 * menuState and epgIndex to choose the focused row. ChannelMenu builds a new adapter each time it
 * rebuilds the EPG. When focus moves it calls notifyItemChanged on the old and new epgIndex rows,
 * so onBindViewHolder reruns for them. Row text comes from each EpgEntry, and the live marker
 * comes from EpgList.getCurrentIndex.
 */
package app.channel.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.EpgEntry;
import app.channel.EpgList;

import com.icethorn.tvlive.R;
import com.player.views.ScrollTextView;

/**
 * Lists EPG entries, marking the live entry and, in menu state 2, the focused entry.
 */
public class EpgAdapter extends RecyclerView.Adapter {
    /**
     * Holds the EpgList passed to the constructor. getItemCount and onBindViewHolder both read it,
     * so it must not be null when the list binds.
     */
    public EpgList channels;
    public Context context;

    public static class EpgHolder extends RecyclerView.ViewHolder {
        public TextView titleView, liveBadge;
        public ScrollTextView subtitleView;
        public EpgHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.id010d);
            this.subtitleView = view.findViewById(R.id.id010c);
            this.liveBadge = view.findViewById(R.id.id0116);
            //改变字号
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth*7/10);
            // Title and subtitle use 7/10 of unitWidth and the badge uses 3/5, so a unitWidth of
            // 40 px gives 28 px and 24 px.
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth*7/10);
            liveBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth*3/5);
            //改变高度
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Each row is fixed at cellHeight. This relies on the layout params that
            // onCreateViewHolder gives by inflating against the parent.
            lp.height = ScreenMetrics.cellHeight;
            view.setLayoutParams(lp);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EpgHolder holder1 = (EpgHolder) holder;
        EpgEntry entry = channels.get(position);
        // Text is shown only for entries that have a start time, so startTime must not be null.
        if (!entry.startTime.isEmpty()) {
            holder1.titleView.setText(entry.startTime + "-" + entry.endTime);
            holder1.subtitleView.setText(entry.programName);
        } else {
            holder1.titleView.setText("");
            holder1.subtitleView.setText("");
        }
        // The else branch hides the badge and restores the normal colour, so a recycled row that
        // was live does not keep them.
        if (channels.getCurrentIndex() == position) {
            holder1.liveBadge.setText("直播");
            holder1.liveBadge.setVisibility(View.VISIBLE);
            holder1.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
            holder1.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
        } else {
            holder1.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
            holder1.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
            holder1.liveBadge.setVisibility(View.GONE);
        }
        // Every branch sets the background and ellipsize again because rows are reused for other
        // positions.
        if (ChannelMenu.menuState == 2) {
            // With menuState 2 and epgIndex 3, row 3 gets the draw0060 background and a marquee,
            // and every other row stays transparent with an end ellipsis. In any other state no
            // row is focused.
            if (ChannelMenu.epgIndex == position) {
                // The focused row overrides the live highlight colour and scrolls its subtitle.
                holder1.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                holder1.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                holder1.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.draw0060));
                holder1.subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);

            } else {
                holder1.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                holder1.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        } else {
            holder1.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            holder1.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the EpgList size, so an empty list shows no rows.
        return channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the view layout params for
        // EpgHolder to resize.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.layout0027, parent, false);
        return new EpgHolder(itemView);
    }

    public EpgAdapter(Context context, EpgList source) {
        this.context = context;
        this.channels = source;
    }
}
