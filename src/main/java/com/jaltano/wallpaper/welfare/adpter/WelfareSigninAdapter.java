/*
 * Binds daily sign-in entries to cells that show the sign coin amount and a state label. States
 * "1", "2" and "3" replace the entry's label with fixed texts, while any other state keeps the
 * label. Positions 1 and 6 get a highlighted background, a narrower container and white 12 sp coin
 * text. Tapping a cell in state "3" shows a hint toast; taps on other cells do nothing.
 */
package com.jaltano.wallpaper.welfare.adpter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.WelfareInfo;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

public class WelfareSigninAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Held by reference and read on every bind and click, so changes the owner makes show up after
     * a notify.
     */
    private List<WelfareInfo.SignInfo.Lists> lists;

    public WelfareSigninAdapter(Context context, List<WelfareInfo.SignInfo.Lists> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_welfare_home_signin_item, parent, false);
        return new WelfareSigninAdapter.ItemViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            String state = lists.get(position).getState();
            String label = lists.get(position).getLabel();
            String signCoin = lists.get(position).getSign_coin();
            String rewardCoin = lists.get(position).getReward_coin();

            ((WelfareSigninAdapter.ItemViewHolder) holder).tvGoldNum.setText(signCoin);

            ((WelfareSigninAdapter.ItemViewHolder) holder).tvSigninText.setText(label);
            // Calling equals on the literal also copes with a null state, which, like "0", keeps
            // the label.
            if ("1".equals(state)) {
                ((WelfareSigninAdapter.ItemViewHolder) holder).tvSigninText.setText("已签");
            } else if ("2".equals(state)) {
                ((WelfareSigninAdapter.ItemViewHolder) holder).tvSigninText.setText("签到");
            } else if ("3".equals(state)) {
                //补签
                ((WelfareSigninAdapter.ItemViewHolder) holder).tvSigninText.setText("补签");
            }


            // The highlight is chosen by fixed index, not by data, so it depends on the list order
            // putting those days at the second and seventh places.
            if (position == 1 || position == 6) {

                ((WelfareSigninAdapter.ItemViewHolder) holder).llContainer.setGravity(Gravity.BOTTOM);
                ((WelfareSigninAdapter.ItemViewHolder) holder).llContainer.setBackgroundResource(R.mipmap.bn_welfare_iv_env_icon);
                ((WelfareSigninAdapter.ItemViewHolder) holder).llContainer.getLayoutParams().width = DensityUtil.dip2px(context, 28);

                ((WelfareSigninAdapter.ItemViewHolder) holder).tvGoldNum.setTextColor(Color.WHITE);
                ((WelfareSigninAdapter.ItemViewHolder) holder).tvGoldNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            }

        } catch (Throwable e) {
            // Any failure is only logged, so the cell can stay partly bound.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * An inner class, so the click handler can read lists and context from the enclosing adapter.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout llContainer;
        public TextView tvGoldNum;
        public TextView tvSigninText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.ll_container);
            tvGoldNum = itemView.findViewById(R.id.tv_gold_num);
            tvSigninText = itemView.findViewById(R.id.tv_signin_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is looked up at tap time, and only state "3" reacts; every other state
            // ignores the tap.
            if ("3".equals(lists.get(getAdapterPosition()).getState())) {
                // 补签
                MyCommon.showText(context, "可看视频后补签");
            }
        }
    }
}
