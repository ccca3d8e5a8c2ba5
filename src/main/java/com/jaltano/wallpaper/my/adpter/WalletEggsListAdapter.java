/*
 * Drives a grid of eggs that the user knocks open with a hammer animation to reveal a coin reward.
 * getView binds each cell and records its ViewHolder by position. Once holders exist for every
 * position, it starts a one-time demo that wobbles and hammers the first two unknocked eggs in
 * turn. A click plays the hammer swing, then asks WalletManager to knock the egg; the result
 * either reveals the coin count or unmarks the cell. The click path and the demo chain share
 * isRun, isEggRun, knockedPositions and the holders map, and the host hears about both through
 * OnItemClickListener.
 */
package com.jaltano.wallpaper.my.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.my.WalletManager;
import com.jaltano.wallpaper.utils.MyCommon;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletEggsListAdapter extends BaseAdapter{

    private final Context context;
    /**
     * Last holder bound to each position; because convertViews are recycled, the same holder can
     * sit under more than one key, and the demo reads cells from here by index.
     */
    private Map<Integer,ViewHolder> holders = new HashMap<>();
    /**
     * Cell count reported by getCount; getItem returns null, so cells carry no data object.
     */
    private int size;
    /**
     * True from a click until knockEggs reports success or failure; while set, every further click
     * is ignored.
     */
    private boolean isRun = false;
    /**
     * Stops the demo chain from starting twice; it is cleared only when the chain ends.
     */
    private boolean isEggRun = false;
    /**
     * Next position the demo chain animates; it only counts up and is never reset, so once it
     * reaches 2 any later chain ends at once.
     */
    private int eggIndex = 0;
    /**
     * Positions already knocked or being knocked; clicks on them are ignored and the demo skips
     * them.
     */
    private List<Integer> knockedPositions;

    public WalletEggsListAdapter(Context context, int size){
        this.context = context;
        this.size = size;
        knockedPositions = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bn_wallpaper_wallet_eggs_gv_item, null);
            holder = new ViewHolder();
            holder.llGoldContent = convertView.findViewById(R.id.ll_gold_content);
            holder.ivEggs = convertView.findViewById(R.id.iv_eggs);
            holder.ivHammer = convertView.findViewById(R.id.iv_hammer);
            holder.tvGoldNum = convertView.findViewById(R.id.tv_gold_num);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Stored before the demo check so that the count below includes this cell.
        holders.put(position,holder);
        if (!isEggRun){
            // With size 6, the demo starts when the sixth distinct position is bound; with size 0
            // getView is never called, so it never starts.
            if (holders.size() >= getCount()){
                isEggRun = true;
                startEggAnimation();
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!isRun){
                    // A position stays in the list after success, so through this adapter each
                    // cell pays out at most once; onFail removes it so the cell can be tried
                    // again.
                    if (!knockedPositions.contains(position)){
                        isRun = true;
                        holder.ivHammer.setVisibility(View.VISIBLE);
                        knockedPositions.add(position);
                        // Redraws the grid, because knockedPositions changes what the demo pass
                        // will skip.
                        notifyDataSetChanged();
                        RotateAnimation rotateAnimation = getHammerAnimation(new CallbackData() {
                            @Override
                            public void onFinish() {
                                holder.ivHammer.setVisibility(View.GONE);
                                if (mOnItemClickListener != null) {
                                    mOnItemClickListener.onAnimationEnd();
                                }
                                // The wallet request is sent only after the swing finishes, so the
                                // hit is shown before any result arrives.
                                WalletManager.getInstance().knockEggs(new CallbackData() {
                                    @Override
                                    public void onSuccess(String coin) {
                                        isRun = false;
                                        holder.ivEggs.setImageResource(R.mipmap.bn_wallet_s_eggs);
                                        holder.llGoldContent.setVisibility(View.VISIBLE);
                                        holder.tvGoldNum.setVisibility(View.VISIBLE);
                                        // Shows coin as returned, followed by the label for gold
                                        // coins.
                                        holder.tvGoldNum.setText(coin+"金币");
                                        if (mOnItemClickListener != null) {
                                            mOnItemClickListener.onItemClick(v, position);
                                        }
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        isRun = false;
                                        MyCommon.showText(context,msg);
                                        // The cast selects remove(Object), which deletes the
                                        // value; remove(int) would delete by index, so position 3
                                        // in a two-entry list would throw.
                                        knockedPositions.remove((Integer) position);
                                        notifyDataSetChanged();
                                        if (mOnItemClickListener != null) {
                                            // Called on failure with the same arguments as on
                                            // success.
                                            mOnItemClickListener.onItemClick(v, position);
                                        }
                                    }
                                });
                            }
                        });
                        holder.ivHammer.startAnimation(rotateAnimation);
                    }
                }
            }
        });
        return convertView;
    }

    private RotateAnimation getHammerAnimation(final CallbackData callback) {
        // Rotates from 0 to -50 degrees, which is counter-clockwise, about the view's own
        // bottom-right corner (pivot 1.0, 1.0).
        RotateAnimation hammerAnimation = new RotateAnimation(0,-50,Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,1.0f);
        hammerAnimation.setDuration(300);
        hammerAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        hammerAnimation.setInterpolator(context, android.R.anim.linear_interpolator);//匀速
        // One repeat in REVERSE mode swings the hammer back to 0 degrees, and onAnimationEnd fires
        // only after that return.
        hammerAnimation.setRepeatCount(1);//循环次数
        hammerAnimation.setRepeatMode(Animation.REVERSE);
        hammerAnimation.setStartOffset(200);//动画开始时间
        return hammerAnimation;
    }

    /**
     * Animates the eggs one at a time by recursion: each egg's wobble-then-hammer chain calls this
     * method again from its last callback.
     */
    private void startEggAnimation() {
        // Only positions 0 and 1 are demoed; at the end the grid is redrawn and the guard flag is
        // cleared.
        if (eggIndex>= 2){
            notifyDataSetChanged();
            isEggRun = false;
            return;
        }
        final ViewHolder holder = holders.get(eggIndex);
        // A knocked or not-yet-bound position is skipped without animation, so if 0 is knocked the
        // chain goes straight to 1.
        if (knockedPositions.contains(eggIndex) || holder == null){
            eggIndex++;
            startEggAnimation();
            return;
        }
        holder.ivEggs.setImageResource(R.mipmap.bn_wallet_s_eggs);
        holder.ivEggs.startAnimation(getEggAnimation(new CallbackData() {
            @Override
            public void onFinish() {
                holder.ivHammer.setImageResource(R.mipmap.bn_wallet_hammer_left);
                holder.ivHammer.startAnimation(getHammerAnimation(new CallbackData() {
                    @Override
                    public void onFinish() {
                        // Restores the resting egg image after the hammer, then moves on to the
                        // next index.
                        holder.ivEggs.setImageResource(R.mipmap.bn_wallet_n_eggs);
                        holder.ivHammer.setImageResource( R.mipmap.bn_wallet_hammer_left);
                        eggIndex++;
                        startEggAnimation();
                    }
                }));
            }
        }));
    }

    private RotateAnimation getEggAnimation(final CallbackData callback) {
        // Wobbles between -5 and 5 degrees about the view's center.
        RotateAnimation eggAnimation = new RotateAnimation(-5,5,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        eggAnimation.setDuration(150);
        eggAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        eggAnimation.setInterpolator(context, android.R.anim.linear_interpolator);//匀速
        // Six repeats in REVERSE give seven 150 ms passes, about 1050 ms of wobble, before the
        // hammer starts.
        eggAnimation.setRepeatCount(6);//循环次数
        eggAnimation.setRepeatMode(Animation.REVERSE);
        return eggAnimation;
    }

    /**
     * Cached child views of one cell, stored as the convertView tag so recycled views skip
     * findViewById.
     */
    private class ViewHolder{
        LinearLayout llGoldContent;
        ImageView ivEggs;
        ImageView ivHammer;
        TextView tvGoldNum;
    }

    /**
     * onAnimationEnd fires when a clicked cell's hammer swing ends, before the wallet request;
     * onItemClick fires after the request succeeds or fails.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onAnimationEnd();
    }
}
