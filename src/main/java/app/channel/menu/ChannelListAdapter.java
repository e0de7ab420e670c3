/*
 * Binds each channel of one ChannelCategory to a row showing its number, its name, a favourite
 * mark and a playing marker. ChannelHolder sizes every row from ScreenMetrics when the row is
 * created. onBindViewHolder sets the row's content and styling from shared static state:
 * ChannelGroupBar.channelIndex picks the row that takes focus, and ChannelGroupBar.groupIndex
 * together with ChannelPlaylist.categoryIndex/channelIndex picks the playing row. Focus, click,
 * long-click and key events go to optional listener fields, which receive the holder's adapter
 * position at the time each event fires.
 */
package app.channel.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.Channel;
import app.channel.ChannelCategory;
import app.channel.ChannelPlaylist;

import com.airbnb.lottie.LottieAnimationView;
import com.icethorn.tvlive.R;
import com.player.views.ScrollTextView;

import setting.MySettings;

/**
 * 频道列表适配器
 */
public class ChannelListAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Source of the rows: both getItemCount and onBindViewHolder index channels.channels, so the
     * adapter must be notified whenever that list changes.
     */
    public ChannelCategory channels;
    /**
     * The four listener fields are optional and are null-checked when each event fires, so they
     * can be assigned or replaced after rows are bound.
     */
    public FocusListener focusListener;
    public ClickListener clickListener;
    public LongClickListener longClickListener;
    public KeyListener keyListener;

    /**
     * Loaded once in the constructor and shared by every favoured row, so binding never has to
     * look up the resource again.
     */
    public Drawable markDrawable;
    public ChannelListAdapter(Context context, ChannelCategory channels) {
        this.context = context;
        this.channels = channels;
        markDrawable = context.getResources().getDrawable(R.drawable.draw0075);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelHolder(
                LayoutInflater.from(context).inflate(R.layout.layout0026, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChannelHolder holder = (ChannelHolder) viewHolder;
        Channel chan = channels.channels.get(position);

        holder.numberView.setText(chan.number);
        holder.nameView.setText(chan.name);

        if( chan.favored ){
            holder.iconView.setImageDrawable(markDrawable);
            holder.iconView.setVisibility(View.VISIBLE);
        }else{
            holder.iconView.setVisibility(View.GONE);
        }

        // Hiding the number adds a 50dp left pad to the name, converted to pixels with rounding.
        // For example, at density 2.0 the pad is (int)(100 + 0.5) = 100 px. The density comes from
        // the system display metrics, not from this adapter's context.
        if (MySettings.get().isChannelNumHide()) {
            holder.numberView.setVisibility(View.GONE);
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            holder.nameView.setPadding((int)(metrics.density * 50F + 0.5F), 0, 0, 0);
        } else {
            holder.numberView.setVisibility(View.VISIBLE);
            // Holders are recycled, so the pad and visibility must be restored here; otherwise a
            // row bound while numbers were hidden would keep them.
            holder.nameView.setPadding(0, 0, 0, 0);
        }

        // This runs before setOnFocusChangeListener below, so the listener installed during this
        // bind does not see this focus change.
        if (position == ChannelGroupBar.channelIndex){
            holder.itemView.requestFocus();
        }

        // The playing marker appears only when the category being browsed
        // (ChannelGroupBar.groupIndex) is the one playing and this row is the playing channel. A
        // focused playing row uses color0048 instead of color0067. isFocused() is read here, after
        // the focus request above.
        if( ChannelGroupBar.groupIndex == ChannelPlaylist.categoryIndex && ChannelPlaylist.channelIndex == position){
            holder.playingView.setVisibility(View.VISIBLE);
            if( holder.itemView.isFocused() ) {
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
            }
            else {
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
            }
        }else{
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
            holder.playingView.setVisibility(View.GONE);
        }



        // Reset on every bind because the focus listener switches a focused row to MARQUEE, and a
        // recycled holder could otherwise keep scrolling.
        holder.nameView.setEllipsize(TextUtils.TruncateAt.END);

        holder.itemView.setOnFocusChangeListener((view, focused) -> {
            if(focused){
                holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                if (focusListener != null){
                    // Unlike the captured position, holder.getAdapterPosition() is evaluated when the event fires.
                    focusListener.onFocusChange(holder.itemView, holder.getAdapterPosition());
                    // The focused name turns color0048 only when a focusListener is registered.
                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                }
            } else {
                holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
                // This check uses position as it was captured at bind time. On losing focus, only
                // the playing row goes back to color0067, and any other row keeps its current
                // colour.
                if( ChannelGroupBar.groupIndex == ChannelPlaylist.categoryIndex && ChannelPlaylist.channelIndex == position){
                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                }
            }
        });

        holder.itemView.setOnClickListener((v) -> {
            if (clickListener != null)
                clickListener.onClick(holder.itemView, holder.getAdapterPosition());
        });

        holder.itemView.setOnLongClickListener((v) -> {
            if (longClickListener != null)
                longClickListener.onLongClick(holder.itemView, holder.getAdapterPosition());
            // Returning true consumes the long press even when no listener is set, so a long press
            // never also fires the click listener.
            return true;
        });

        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            // With no keyListener this returns false, so the key event continues to default
            // handling such as D-pad focus movement.
            return (keyListener != null) && keyListener.onKey(v, keyCode, event, holder.getAdapterPosition());
        });
    }


    @Override
    public int getItemCount() {
        return channels.channels.size();
    }

    /**
     * The position passed to every callback comes from getAdapterPosition, which is
     * RecyclerView.NO_POSITION (-1) while the holder is not bound to a valid adapter position.
     */
    public interface FocusListener {
        void onFocusChange(View v, int position);
    }
    public interface ClickListener {
        void onClick (View v, int position);
    }
    public interface LongClickListener {
        void onLongClick (View v, int position);
    }
    public  interface KeyListener {
        boolean onKey(View v, int kc, KeyEvent event, int position);
    }

    public static class ChannelHolder extends RecyclerView.ViewHolder {
        public TextView numberView;
        public ScrollTextView nameView;
        public LottieAnimationView playingView;
        public ImageView iconView;
        public LinearLayout extraLayout;

        public ChannelHolder(View view) {
            super(view);

            numberView = view.findViewById(R.id.id0104);
            nameView = view.findViewById(R.id.id0103);
            // Text size is given in raw pixels equal to ScreenMetrics.unitWidth, so text scales
            // with the row metrics rather than with the user's font-scale setting.
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth);

            playingView = view.findViewById(R.id.id0081);
            iconView = view.findViewById(R.id.id007c);
            extraLayout = view.findViewById(R.id.id0092);


            ViewGroup.LayoutParams miniLayoutParams = playingView.getLayoutParams();
            // The playing animation is a square two fifths of tallRowHeight, using integer
            // division. For example, a tallRowHeight of 101 gives 202 / 5 = 40 px.
            miniLayoutParams.height = ScreenMetrics.tallRowHeight * 2 / 5;
            miniLayoutParams.width = ScreenMetrics.tallRowHeight * 2 / 5;
            playingView.setLayoutParams(miniLayoutParams);

            miniLayoutParams = iconView.getLayoutParams();
            // The favourite mark is a square a quarter of rowHeight, not of tallRowHeight. For
            // example, a rowHeight of 90 gives 22 px.
            miniLayoutParams.height = ScreenMetrics.rowHeight / 4;
            miniLayoutParams.width = ScreenMetrics.rowHeight / 4;
            iconView.setLayoutParams(miniLayoutParams);

            miniLayoutParams = extraLayout.getLayoutParams();
            miniLayoutParams.width = ScreenMetrics.rowHeight * 2 / 5;
            extraLayout.setLayoutParams(miniLayoutParams);

            // The view was inflated with its parent and attachToRoot false, so it already carries
            // layout params that can be resized here.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = ScreenMetrics.tallRowHeight;
            view.setLayoutParams(layoutParams);

            // The number column is as wide as five digits in numberView's paint. It is measured
            // after setTextSize above, so the width matches the final font size.
            int numWidth = (int) numberView.getPaint().measureText("12345");
            // This cast requires the number view's parent in layout0026 to be a RelativeLayout.
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) numberView.getLayoutParams();
            relativeLayoutParams.width = numWidth;
            numberView.setLayoutParams(relativeLayoutParams);

        }
    }
}
