/*
 * Lists the categories of a ChannelPlaylist by name and forwards row clicks, with their bind-time
 * position, to an optional ItemClickListener. Highlighting reads ChannelMenu's static menuState
 * and groupIndex: in state 0 the row at groupIndex gets a background, and in any other state that
 * row is tinted instead.
 */
package app.channel.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.ChannelCategory;
import app.channel.ChannelPlaylist;

import com.icethorn.tvlive.R;

public class TextListAdapter extends RecyclerView.Adapter {
    public Context context;
    public ChannelPlaylist items;
    public ItemClickListener listener;
    public TextListAdapter(Context context, ChannelPlaylist items){
        this.context = context;
        this.items = items;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.layout0028,parent,false);
        return new TextHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextHolder holder = (TextHolder) viewHolder;
        // Each element returned by items.get must be a ChannelCategory, or this cast throws.
        holder.textView.setText(((ChannelCategory) items.get(position)).categoryName);
        // For example, with groupIndex 2: in state 0, row 2 gets the draw0060 background and every
        // text is color0048; in any other state, no row has a background and row 2's text is
        // color0067.
        if( ChannelMenu.menuState == 0){
            holder.textView.setTextColor(ContextCompat.getColor(context,R.color.color0048));
            if( position == ChannelMenu.groupIndex ) {
                holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.draw0060));
            }else{
                holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        }else{
            holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            if( position == ChannelMenu.groupIndex ) {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
            }else{
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
            }
        }

        // The click reports position as captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if( listener != null )
                listener.onItemClick(position);
        });

    }

    @Override
    public int getItemCount() {
        return  items.size();
    }

    public static class TextHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public TextHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.id0101);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth);
            // The row height is applied to the text view's layout params, not to the item view
            // itself.
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.height = ScreenMetrics.rowHeight;
            textView.setLayoutParams(layoutParams);
        }
    }

}
