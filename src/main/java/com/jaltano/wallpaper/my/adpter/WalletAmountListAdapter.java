/*
 * Shows withdrawal options from WalletInfo.WithdrawInfo entries: the cash amount formatted by
 * ChangeUtils, the coin cost, and the number of uses left. One item at a time can be selected,
 * tracked in selectPosition, which starts on the first item. Clicking toggles the selection the
 * same way as the VIP list: the selected item goes to -1, and any other item becomes selected. The
 * listener is told, then the list redraws.
 */
package com.jaltano.wallpaper.my.adpter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.entity.my.WalletInfo;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

public class WalletAmountListAdapter extends BaseAdapter {
    private List<WalletInfo.WithdrawInfo> data;
    private final Context context;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The first item starts out selected; -1 means nothing is selected.
     */
    private int selectPosition = 0;

    public WalletAmountListAdapter(Context context, List<WalletInfo.WithdrawInfo> data) {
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
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.bn_wallpaper_wallet_amount_gv_item, null);
            viewHolder = new ViewHolder();
            viewHolder.llContainer = convertView.findViewById(R.id.ll_container);
            viewHolder.tvAmount = convertView.findViewById(R.id.tv_cash_amount_text);
            viewHolder.tvGold = convertView.findViewById(R.id.tv_cash_gold_text);
            viewHolder.tvNum = convertView.findViewById(R.id.tv_withdraw_num);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getMoney goes through amountKeepDecimal before the 元 suffix is added.
        String amountText = ChangeUtils.amountKeepDecimal(data.get(position).getMoney());
        String timesLeft = data.get(position).getUser_left();
        String coin = data.get(position).getCoin();
        viewHolder.tvAmount.setText(amountText + "元");
        viewHolder.tvGold.setText("需" + coin + "金币");
        //"-1" 无限制 其他为剩余几次
        viewHolder.tvNum.setVisibility(timesLeft.equals("-1") ? View.GONE : View.VISIBLE);
        viewHolder.tvNum.setText("剩" + timesLeft + "次");
        // Both colours and the background are set on every bind, so a recycled row never keeps
        // white text from an earlier selection.
        setBackground(selectPosition == position, viewHolder.llContainer, viewHolder.tvAmount, viewHolder.tvGold);

        // Captures this bind's position, so a recycled view reports the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 0 selected, tapping 0 gives -1 and tapping 3 gives 3; the listener gets
                // that new value.
                if (selectPosition == position)
                    selectPosition = -1;
                else
                    selectPosition = position;
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, position, selectPosition);
                // Redrawing every row moves the highlight off the previously selected item.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class ViewHolder {
        LinearLayout llContainer;
        TextView tvAmount;
        TextView tvGold;
        TextView tvNum;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int selectPosition);
    }

    private void setBackground(boolean isSelect, View view, TextView tvAmount, TextView tvGold) {
        // Selected: white text on the image background. Otherwise: black text on a white drawable
        // with a 1 dp stroke and 5 dp corners.
        if (isSelect) {
            tvAmount.setTextColor(Color.WHITE);
            tvGold.setTextColor(Color.WHITE);
            view.setBackgroundResource(R.mipmap.bn_wallet_select_cash);
        } else {
            tvAmount.setTextColor(Color.BLACK);
            tvGold.setTextColor(Color.BLACK);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(DensityUtil.dip2px(context, 1), Color.parseColor("#EFEFEF"));
            gradientDrawable.setCornerRadius(DensityUtil.dip2px(context, 5));
            gradientDrawable.setColor(Color.WHITE);
            view.setBackground(gradientDrawable);
        }
    }
}
