/*
 * Binds each channel of one ChannelCategory to a row showing its number, its name, an optional
 * current-programme line, a favourite mark and a playing marker. ProgramHolder sizes every row
 * from ScreenMetrics when the row is created. Row styling reads ChannelMenu's static menuState,
 * groupIndex and channelIndex together with ChannelPlaylist.categoryIndex/channelIndex. A click
 * calls the static ChannelMenu.selectListener with the category index and the row. A long click
 * goes to a ViewActions built from this adapter and the row position. onItemLongClick forwards a
 * position to this adapter's own selectListener.
 */
package app.channel.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.Channel;
import app.channel.ChannelCategory;
import app.channel.ChannelPlaylist;
import app.net.AppInitializer;

import com.airbnb.lottie.LottieAnimationView;
import com.icethorn.tvlive.R;
import com.player.views.ScrollTextView;

import setting.MySettings;

public class ProgramListAdapter extends RecyclerView.Adapter {
    public Context context;
    public ChannelCategory channels;
    /**
     * Receives positions passed to onItemLongClick and is ignored while null.
     */
    public IntSink selectListener;
    public Drawable markDrawable;
    public ProgramListAdapter(Context context, ChannelCategory channels){
        this.context = context;
        this.channels = channels;
        markDrawable = context.getResources().getDrawable(R.drawable.draw0075);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout0029,parent,false);
        return new ProgramHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProgramHolder holder = (ProgramHolder) viewHolder;
        Channel chan = channels.channels.get(position);
        // titleView holds the channel number; it is the view hidden when numbers are switched off.
        holder.titleView.setText(chan.number);
        holder.nameView.setText(chan.name);

        String programTitle;
        // The current programme shows only while AppInitializer.initialized is false and the title
        // is not the "暂无节目信息" placeholder. Short-circuiting means the EPG is never queried once
        // initialized is true. A null title from getCurrentProgram() would throw here.
        if( !AppInitializer.initialized && !(programTitle = chan.epg.getCurrentProgram()).equals("暂无节目信息")){
            holder.secondaryView.setText(programTitle);
            holder.secondaryView.setVisibility(View.VISIBLE);
        }else{
            holder.secondaryView.setVisibility(View.GONE);
        }

        if( chan.favored ){
            holder.iconView.setImageDrawable(markDrawable);
            holder.iconView.setVisibility(View.VISIBLE);
        }else{
            holder.iconView.setVisibility(View.GONE);
        }

        // While numbers are hidden, the name and programme lines are padded by a fixed 20 pixels
        // with no density scaling.
        if (MySettings.get().isChannelNumHide()) {
            holder.titleView.setVisibility(View.GONE);
            holder.nameView.setPadding(20, 0, 0, 0);
            holder.secondaryView.setPadding(20, 0, 0, 0);

        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.nameView.setPadding(0, 0, 0, 0);
            holder.secondaryView.setPadding(0, 0, 0, 0);
        }

        // The marker shows only when the category open in ChannelMenu is the one playing and this
        // row is the playing channel.
        if( ChannelPlaylist.categoryIndex == ChannelMenu.groupIndex && ChannelPlaylist.channelIndex == position ){
            holder.playingView.setVisibility(View.VISIBLE);
        }else{
            holder.playingView.setVisibility(View.GONE);
        }

        // When menuState is 1, every text is color0048 and only the row at
        // ChannelMenu.channelIndex gets the draw0060 background and a scrolling name. In every
        // other state no row has a background, and the row at channelIndex is instead tinted
        // color0067. For example, with menuState 0 and channelIndex 3, row 3 shows tinted text on
        // a transparent background.
        if(ChannelMenu.menuState == 1) {
            holder.secondaryView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
            if( position == ChannelMenu.channelIndex ){

                holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.draw0060));
                holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }else{
                // Recycled holders may still carry the highlight background, so the non-selected
                // rows are cleared explicitly.
                holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
                holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }else{
            holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
            holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            if( position == ChannelMenu.channelIndex ) {
                holder.secondaryView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
            } else {
                holder.secondaryView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
            }
        }

        // Selects the channel at the captured position within ChannelMenu.groupIndex as it
        // stands at click time.
        holder.itemView.setOnClickListener(v -> ChannelMenu.selectListener.onSelect(ChannelMenu.groupIndex, position));
        // The long click gets the bind-time position, so it stays correct only while the row is
        // rebound after any list change.
        holder.itemView.setOnLongClickListener(new ViewActions(this, position));
    }

    /**
     * Always returns true, whether or not selectListener is set.
     */
    public boolean onItemLongClick(int position, View view){
        if(selectListener != null)
            selectListener.accept(position);
        return true;
    }
    @Override
    public int getItemCount() {
        return channels.channels.size();
    }
    public static class ProgramHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ScrollTextView nameView;
        public TextView secondaryView;
        public LottieAnimationView playingView;
        public ImageView iconView;
        public LinearLayout extraLayout;

        public ProgramHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.id0104);
            nameView = view.findViewById(R.id.id0103);
            secondaryView = view.findViewById(R.id.id0117);

            playingView = view.findViewById(R.id.id0081);
            iconView = view.findViewById(R.id.id007c);
            extraLayout = view.findViewById(R.id.id0092);
            // The three text sizes are fixed fractions of unitWidth, using integer division. For
            // example, a unitWidth of 30 gives number 24 px, name 30 px and programme 20 px.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth * 4 / 5);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth);
            secondaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth * 2 / 3);


            ViewGroup.LayoutParams miniLayoutParams = playingView.getLayoutParams();
            // This row is sized from rowHeight, whereas ChannelListAdapter uses tallRowHeight, so
            // the same layout IDs end up with different sizes.
            miniLayoutParams.height = ScreenMetrics.rowHeight * 2 / 5;
            miniLayoutParams.width = ScreenMetrics.rowHeight * 2 / 5;
            playingView.setLayoutParams(miniLayoutParams);

            miniLayoutParams = iconView.getLayoutParams();
            miniLayoutParams.height = ScreenMetrics.rowHeight / 4;
            miniLayoutParams.width = ScreenMetrics.rowHeight / 4;
            iconView.setLayoutParams(miniLayoutParams);

            miniLayoutParams = extraLayout.getLayoutParams();
            miniLayoutParams.width = ScreenMetrics.rowHeight * 2 / 5;
            extraLayout.setLayoutParams(miniLayoutParams);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = ScreenMetrics.rowHeight;
            view.setLayoutParams(layoutParams);

            // Measured after the 4/5 text size is set, so the number column fits five digits at
            // the smaller font.
            int numWidth = (int) titleView.getPaint().measureText("12345");
            ViewGroup.LayoutParams tmp = titleView.getLayoutParams();
            tmp.width = numWidth;
            titleView.setLayoutParams(tmp);

        }
    }

}
