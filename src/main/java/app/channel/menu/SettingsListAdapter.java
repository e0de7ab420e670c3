/*
 * Displays the option strings of one OptionGroup and marks the current choice. The branch that
 * decides which option is current is chosen by the group's title. Depending on the group, the
 * choice is found by comparing the row position with a stored index, by matching the item text
 * against a stored string, or by reading a per-item boolean from MySettings or ChannelPlaylist.
 * Cursor highlighting then comes from SettingsPopup's static focusColumn and itemIndex, and is
 * applied after the marking so it can override the marked colour. Clicks report the bind-time row
 * position to an optional ItemClickListener.
 */
package app.channel.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.ChannelPlaylist;

import com.icethorn.tvlive.R;

import setting.MySettings;

public class SettingsListAdapter extends RecyclerView.Adapter{
    public Context context;
    /**
     * The title selects the marking rule in onBindViewHolder, and options supplies both the row
     * texts and the item count.
     */
    public OptionGroup settingGroup;
    /**
     * Gets the bind-time position of a clicked row and is ignored while null.
     */
    public ItemClickListener listener;
    public SettingsListAdapter(Context context,OptionGroup options) {
        this.context = context;
        this.settingGroup = options;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_name,parent,false);
        return new SettingHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SettingHolder holder = (SettingHolder) viewHolder;
        String item = settingGroup.options.get(position);
        // The plain text is set first on every bind. The marking branches below may replace it
        // with the bracketed form, and a recycled holder would otherwise keep brackets from its
        // last bind.
        holder.titleView.setText(item);

        // the selected or enabled option is wrapped in 『』 and highlighted
        switch (settingGroup.title) {
            case "线路选择":
                // Index-based groups compare the row position with a stored index, so option order
                // must follow that numbering. For example, sourceIndex 2 marks the third row.
                if( position == ChannelPlaylist.sourceIndex ){
                    holder.titleView.setText("『" + item + "』");
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                }else {
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                }
                break;
            // Matched by index as well: a getMediaCodec() value of 0 marks the first row.
            case "解码方式":
                if( position == MySettings.get().getMediaCodec() ){
                    holder.titleView.setText("『" + item + "』");
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                }else {
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                }
                break;
            // Matched by text containment rather than position, so every item whose text contains
            // the stored province is marked, which can be more than one row.
            case "省份选择":
                if( item.contains(MySettings.get().getProvince())){
                    holder.titleView.setText("『" + item + "』");
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                }else {
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                }
                break;
            // Each option is matched by its exact text against its own boolean setting. An item
            // text not listed in the cases gets no text colour from this switch.
            case "偏好设置":
                switch (item){
                    case "开启传源":
                        if(MySettings.get().isUseWebDiy()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "玩转原力":
                        if(MySettings.get().isUseP2P()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "换台反转":
                        if(MySettings.get().isReverseSwitchStyle()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "跨选分类":
                        if(MySettings.get().isSwitchChannelInAll()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "记忆多源":
                        if(MySettings.get().isRememberURLIndex()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "记忆进度":
                        if(MySettings.get().isRememberPlay()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "开启时移":
                        if(MySettings.get().isSeekBackOn()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "开机自启":
                        if(MySettings.get().isStartAtPowerOn()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "快速退出":
                        if(MySettings.get().isQuickExitStyle()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Index-based: a getScreenScale() value of 1 marks the second row.
            case "画面比例":
                if( position == MySettings.get().getScreenScale() ){
                    holder.titleView.setText("『" + item + "』");
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                }else {
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                }
                break;
            // Index-based: a getTimeOut() value of 0 marks the first row.
            case "超时换源":
                if( position == MySettings.get().getTimeOut() ){
                    holder.titleView.setText("『" + item + "』");
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                }else {
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                }
                break;
            // Like the preference group, each item is matched by its exact text, and unlisted
            // texts get no colour here.
            case "显示设置":
                switch (item){
                    case "显示网速":
                        if(MySettings.get().isShowNetSpeed()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "隐藏序号":
                        if(MySettings.get().isChannelNumHide()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "显示时间":
                        if(MySettings.get().isShowTime()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "护眼模式":
                        if(MySettings.get().isEyeProtectMode()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "传统列表":
                        if(MySettings.get().isShiJiListStyle()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    case "列表EPG":
                        if(MySettings.get().isShowEpgList()) {
                            holder.titleView.setText("『" + item + "』");
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0067));
                        }else {
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color0048));
                        }
                        break;
                    default:
                        break;
                }
                break;
            case "频道管理":
                // hidden categories are shown grey and struck through
                TextPaint textPaint = holder.titleView.getPaint();
                // This group uses the fixed colours Color.GRAY and Color.WHITE instead of color
                // resources, and never adds brackets.
                if( MySettings.get().isCategoryHide(item) ){
                    holder.titleView.setTextColor(Color.GRAY);
                    // setFlags replaces the whole flag set, so this also drops any other paint
                    // flags, including anti-aliasing.
                    textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    holder.titleView.setTextColor(Color.WHITE);
                    // Here only the strike-through bit is cleared, and the view's other paint
                    // flags are kept.
                    textPaint.setFlags(holder.titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // Restores anti-aliasing, which the setFlags call in the hidden-category branch
                // can remove. As this is the last case, it falls out of the switch without a
                // break.
                holder.titleView.getPaint().setAntiAlias(true);
        }

        // Cursor highlighting runs after the marking above. When focusColumn is 0, the row at
        // itemIndex gets the draw0060 background and color0048 text, which overrides a color0067
        // mark but keeps the 『』 brackets. For example, if the current option is also the cursor
        // row, it shows bracketed text in color0048.
        if( SettingsPopup.focusColumn == 0 ){
            if( SettingsPopup.itemIndex == position ){

                 holder.itemView.setBackground(ContextCompat.getDrawable(context,R.drawable.draw0060));

                 holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.color0048));

            }else{
                holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        }else {
            // When another column has focus, no row in this list is highlighted.
            holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }

        // The click reports position as captured at bind time, not getAdapterPosition.
        holder.itemView.setOnClickListener(v -> {
            if( listener != null ){
                listener.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // An empty options list yields no rows.
        return settingGroup.options.size();
    }



    public static class SettingHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public SettingHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.id011b);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Setting rows are halfRowHeight tall, unlike the channel rows in the other adapters.
            layoutParams.height = ScreenMetrics.halfRowHeight;
            itemView.setLayoutParams(layoutParams);
        }
    }
}
