/*
 * Adapts a SettingsMenu to a RecyclerView of title rows. Each bind reads the static
 * SettingsPopup.focusColumn and SettingsPopup.groupIndex, so after either one changes, the
 * affected rows must be notified before they redraw. A row click passes its bound position to
 * listener.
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

import com.icethorn.tvlive.R;

/**
 * Binds one row per entry of groups. How the selected row is marked depends on SettingsPopup.focusColumn.
 */
public class SettingsGroupAdapter extends RecyclerView.Adapter<SettingsGroupAdapter.GroupHolder> {

    /**
     * Called with the row position on click; clicks are ignored while it is null.
     */
    public ItemClickListener listener;
    public Context context;
    public SettingsMenu groups;

    public SettingsGroupAdapter(Context context, SettingsMenu groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GroupHolder viewHolder;
        // Inflating against the parent without attaching gives itemView LayoutParams, which
        // GroupHolder reads and resizes.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout002b, parent, false);
        viewHolder = new GroupHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, final int position) {
        holder.title.setText(groups.get(position).title);
        // With focusColumn 1 the selected row is marked by a background drawable; otherwise every
        // row has a transparent background and the selected row is marked by a different text
        // colour.
        if (SettingsPopup.focusColumn == 1) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.color0048));
            if (SettingsPopup.groupIndex == position) {
                holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.draw0060));
            } else {
                holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        } else {
            holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            if (SettingsPopup.groupIndex == position) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.color0067));
            } else {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.color0048));
            }
        }

        // A new listener is set on every bind and captures the position of that bind.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * The text size and row height come from ScreenMetrics and are set once per holder, not on
     * each bind.
     */
    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public GroupHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.id011a);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = ScreenMetrics.halfRowHeight;
            itemView.setLayoutParams(params);
        }
    }
}
