/*
 * Runs a grid of eggs that the user knocks with a hammer for coins. Binding only records each
 * holder by its position; once every position has a holder, an idle loop shakes each unknocked egg
 * in turn, swings a hammer over it, resets its image and moves on to the next index, wrapping at
 * the end. A click marks its position as knocked, swings the hammer, then calls
 * WalletManager.knockEggs; success shows the coin amount, and failure removes the mark so the egg
 * rejoins the loop. The idle loop and the clicks share the knocked list, the holder map, eggIndex
 * and the two running flags.
 */
package com.jaltano.wallpaper.my.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.my.WalletManager;
import com.jaltano.wallpaper.utils.MyCommon;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWalletEggsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Fixed item count given at construction and returned by getItemCount, so the grid never grows
     * or shrinks, and the idle loop waits until this many positions have been bound.
     */
    private int size;
    /**
     * Positions already knocked: the idle loop skips them and a click on one does nothing. A
     * position is added on click and removed again when the knock fails.
     */
    private List<Integer> knockedPositions;
    //记录item
    private Map<Integer, RecyclerView.ViewHolder> holders = new HashMap<>();
    //判断锤子是否正在动画
    private boolean isRun = false;

    //判断蛋是否在动画
    private boolean isEggRun = false;
    /**
     * Position the idle loop is on; startEggAnimation sets it back to 0 once it reaches
     * getItemCount, so the loop cycles over the grid.
     */
    private int eggIndex = 0;

    public MyWalletEggsListAdapter(Context context, int size) {
        this.context = context;
        this.size = size;
        knockedPositions = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // The parent is passed only for layout params; with false, RecyclerView attaches the view
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_wallet_eggs_gv_item, parent, false);
        return new ItemViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            if (viewHolder instanceof ItemViewHolder) {
                holders.put(position, viewHolder);
                if (!isEggRun && holders.size() >= getItemCount()) {
                    isEggRun = true;
                    startEggAnimation();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    private void startEggAnimation() {
        // With every egg knocked the loop stops; the next binding starts it again, as after a
        // failed knock frees an egg.
        if (knockedPositions.size() >= getItemCount()) {
            isEggRun = false;
            return;
        }
        // Wraps the index, e.g. with 9 eggs the step after index 8 comes back to 0.
        if (eggIndex >= getItemCount()) {
            eggIndex = 0;
        }
        final RecyclerView.ViewHolder holder = holders.get(eggIndex);
        // Knocked or not yet bound positions are passed over at once, with no animation, by
        // recursing on the next index.
        if (knockedPositions.contains(eggIndex) || holder == null) {
            eggIndex++;
            startEggAnimation();
            return;
        }
        ((ItemViewHolder) holder).ivEggs.setImageResource(R.mipmap.bn_wallet_s_eggs);
        ((ItemViewHolder) holder).ivEggs.startAnimation(getEggAnimation(new CallbackData() {
            @Override
            public void onFinish() {
                // An egg knocked while it shook gets no idle hammer: the knock's own swing runs.
                if (knockedPositions.contains(eggIndex)) {
                    eggIndex++;
                    startEggAnimation();
                    return;
                }
                ((ItemViewHolder) holder).ivHammer.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).ivHammer.startAnimation(getHammerAnimation(new CallbackData() {
                    @Override
                    public void onFinish() {
                        ((ItemViewHolder) holder).ivEggs.setImageResource(R.mipmap.bn_wallet_n_eggs);
                        ((ItemViewHolder) holder).ivHammer.setVisibility(View.GONE);
                        eggIndex++;
                        startEggAnimation();
                    }
                }));
            }
        }));
    }

    private RotateAnimation getHammerAnimation(CallbackData callback) {
        //逆时针旋转0 - -50度
        RotateAnimation mAnim = new RotateAnimation(0, -50, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mAnim.setDuration(300);//动画时长
        mAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callback.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAnim.setInterpolator(context, android.R.anim.linear_interpolator);
        // One reverse repeat swings out and back: 200 ms offset plus 2 × 300 ms, so onAnimationEnd
        // and the callback come about 800 ms after the start.
        mAnim.setRepeatCount(1);
        mAnim.setRepeatMode(Animation.REVERSE);
        mAnim.setStartOffset(200);
        return mAnim;
    }

    private RotateAnimation getEggAnimation(CallbackData callback) {
        //顺时针旋转
        RotateAnimation mAnim = new RotateAnimation(-5, 5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnim.setDuration(150);//动画时长
        mAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callback.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAnim.setInterpolator(context, android.R.anim.linear_interpolator);
        // Six reverse repeats give seven 150 ms passes, about 1050 ms before the callback moves on
        // to the hammer.
        mAnim.setRepeatCount(6);
        mAnim.setRepeatMode(Animation.REVERSE);
        return mAnim;
    }

    private void endEggAnimation() {
    }

    /**
     * Holds one egg cell's views and handles its click, which runs the knock.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llGoldContent;
        ImageView ivEggs;
        ImageView ivHammer;
        TextView tvGoldNum;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            llGoldContent = itemView.findViewById(R.id.ll_gold_content);
            ivEggs = itemView.findViewById(R.id.iv_eggs);
            ivHammer = itemView.findViewById(R.id.iv_hammer);
            tvGoldNum = itemView.findViewById(R.id.tv_gold_num);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // isRun blocks clicks on every egg from the first click until WalletManager answers,
            // so only one knock is in flight at a time.
            if (isRun) {
                return;
            }
            if (knockedPositions.contains(getAdapterPosition())) {
                return;
            }
            isRun = true;
            ivHammer.setVisibility(View.VISIBLE);
            // The mark goes in before the request, so the idle loop skips this egg during the
            // swing and the request.
            knockedPositions.add(getAdapterPosition());
            notifyDataSetChanged();
            // Ends the idle loop's animation on this egg first, so its end callback still moves
            // the loop on instead of being lost to the knock's swing. That callback may hide the
            // hammer, so it is shown again.
            ivEggs.clearAnimation();
            ivHammer.clearAnimation();
            ivHammer.setVisibility(View.VISIBLE);
            ivHammer.startAnimation(getHammerAnimation(new CallbackData() {
                @Override
                public void onFinish() {
                    // The listener's onAnimationEnd fires when the swing ends, before the knock
                    // request is sent.
                    ivHammer.setVisibility(View.GONE);
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onAnimationEnd();
                    WalletManager.getInstance().knockEggs(new CallbackData() {
                        @Override
                        public void onSuccess(String data) {
                            // Cleared in both callbacks, so the next click is accepted whatever
                            // the outcome.
                            isRun = false;
                            ivEggs.setImageResource(R.mipmap.bn_wallet_s_eggs);
                            llGoldContent.setVisibility(View.VISIBLE);
                            tvGoldNum.setVisibility(View.VISIBLE);
                            // The returned data is shown as the coin amount, followed by the 金币
                            // suffix.
                            tvGoldNum.setText(data + "金币");
                            if (mOnItemClickListener != null)
                                mOnItemClickListener.onItemClick(v, getAdapterPosition());
                        }

                        @Override
                        public void onFail(String message) {
                            isRun = false;
                            MyCommon.showText(context, message);
                            // The position is read before notifyDataSetChanged, after which the
                            // holder reports none until the next layout.
                            int position = getAdapterPosition();
                            // The cast to Integer picks List.remove(Object), which removes the
                            // value; remove(int) would remove whatever sits at that index in the
                            // list.
                            knockedPositions.remove((Integer) position);
                            // Rebinding does not restart the idle loop while it still runs; a loop
                            // that stopped with every egg knocked starts again on this rebind.
                            notifyDataSetChanged();
                            if (mOnItemClickListener != null)
                                mOnItemClickListener.onItemClick(v, position);
                        }
                    });
                }
            }));

        }
    }

    /**
     * onAnimationEnd is called when a knock's swing ends; onItemClick is called after the wallet
     * reply, success or failure.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onAnimationEnd();
    }
}
