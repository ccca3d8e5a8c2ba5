/*
 * Shows VIP purchase options in an AdapterView, built from maps that must hold "title" and
 * "amountText" entries. At most one item is selected at a time, tracked in selectPosition; the
 * selected item gets a different stroke colour and shows an extra image. A click on the selected
 * item clears the selection to -1, and a click on any other item selects it. The listener gets the
 * new value, then every row redraws.
 */
package com.jaltano.wallpaper.my.adpter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.utils.DensityUtil;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.HashMap;
import java.util.List;

public class VipAmountListAdapter extends BaseAdapter{
    private List<HashMap<String, Object>> data;
    private final Context context;
    /**
     * The third item (index 2) starts out selected; -1 means nothing is selected.
     */
    private int selectPosition = 2;
    private OnItemClickListener mOnItemClickListener;

    public VipAmountListAdapter(Context context, List<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up once per row, then reused through the tag on recycled
        // rows.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.bn_wallpaper_open_vip_amount_gv_item, null);
            viewHolder = new ViewHolder();
            viewHolder.rlContainer = convertView.findViewById(R.id.rl_container);
            viewHolder.ivOpenBox = convertView.findViewById(R.id.iv_wallpaper_open_vip);
            viewHolder.tvTile = convertView.findViewById(R.id.tv_vip_title_text);
            viewHolder.tvOAmount = convertView.findViewById(R.id.tv_vip_o_amount);
            viewHolder.tvOText = convertView.findViewById(R.id.tv_vip_o_text);
            viewHolder.tvAmount = convertView.findViewById(R.id.tv_vip_amount);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // toString runs on both map values, so each map needs both keys set.
        String title = data.get(position).get("title").toString();
        String amountText = data.get(position).get("amountText").toString();
        viewHolder.tvTile.setText(title);
        viewHolder.tvAmount.setText(amountText);
        // Selection styling is reapplied on every bind, so a recycled row drops any earlier
        // selected state.
        setBackground(selectPosition == position, viewHolder.rlContainer);
        viewHolder.ivOpenBox.setVisibility(selectPosition == position ? View.VISIBLE:View.GONE);
        // Only the item at index 2 shows the original-amount views, with the amount struck
        // through.
        if (position == 2){
            viewHolder.tvOAmount.setVisibility(View.VISIBLE);
            viewHolder.tvOText.setVisibility(View.VISIBLE);
            viewHolder.tvOAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tvOAmount.getPaint().setAntiAlias(true);//抗锯齿
        }


        // A new listener is set on each bind and captures this row's position, so a recycled view
        // reports the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: with 2 selected, tapping 2 gives -1 and tapping 0 gives 0.
                if (selectPosition == position)
                    selectPosition = -1;
                else
                    selectPosition = position;
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v,position,selectPosition);
                // Every row redraws, so the item that was selected loses its border and image.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class ViewHolder{
        RelativeLayout rlContainer;
        ImageView ivOpenBox;
        TextView tvTile;
        TextView tvOAmount;
        TextView tvOText;
        TextView tvAmount;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int selectPosition);
    }

    /**
     * description ：给控件都加上圆角背景
     */
    private void setBackground(boolean isSelect, View view) {
        // A new drawable on each call; both states use a 1 dp stroke, 14 dp corners and a white
        // fill, and only the stroke colour differs.
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (isSelect){
            gradientDrawable.setStroke(DensityUtil.dip2px(context, 1), Color.parseColor("#EACDB3"));
            gradientDrawable.setCornerRadius(DensityUtil.dip2px(context, 14));
            gradientDrawable.setColor(Color.WHITE);
        }else {
            gradientDrawable.setStroke(DensityUtil.dip2px(context, 1), Color.parseColor("#EFEFEF"));
            gradientDrawable.setCornerRadius(DensityUtil.dip2px(context, 14));
            gradientDrawable.setColor(Color.WHITE);
        }
        view.setBackground(gradientDrawable);
    }

}
