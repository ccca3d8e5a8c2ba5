/*
 * Shows a list of reward ads as cells with a coin amount and a label, and lets a tap watch an ad
 * through WelfareManager once that ad's wait_time has counted down. The constructor starts a
 * once-per-second loop in runTime that lowers every wait_time in the entries of adList and rebinds
 * all rows. Binding fades a row and shows a countdown while its wait_time is positive. After a
 * reward succeeds, both this adapter and the outer WelfareAdapter rebind. stopTime ends the loop.
 */
package com.jaltano.wallpaper.welfare.adpter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.WelfareInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.TimeUtils;
import com.jaltano.wallpaper.welfare.widget.WallpaperWelfareFragment;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

public class WelfareAdGoldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The entries are changed in place by the countdown, so whoever owns the list sees the lowered
     * wait_time values.
     */
    private List<WelfareInfo.TaskInfo.Ad> adList;
    /**
     * Outer adapter that is rebound after a successful reward, so the rest of the page redraws
     * too.
     */
    private WallpaperWelfareFragment.WelfareAdapter adapter;
    /**
     * Gates the countdown loop; each tick in runTime reads it.
     */
    private boolean isRun = false;

    public WelfareAdGoldAdapter(Context context, List<WelfareInfo.TaskInfo.Ad> adList, WallpaperWelfareFragment.WelfareAdapter adapter) {
        this.context = context;
        this.adList = adList;
        this.adapter = adapter;

        // Set before runTime so the first tick, 1000 ms later, keeps going; each constructed
        // adapter starts its own loop.
        isRun = true;
        runTime();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the sign-in cell layout, which must contain ll_container, tv_gold_num and
        // tv_signin_text.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_welfare_home_signin_item, parent, false);
        return new WelfareAdGoldAdapter.ItemViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            String adId = adList.get(position).getAd_id();
            String coin = adList.get(position).getCoin();
            String taskId = adList.get(position).getTask_id();

            ((WelfareAdGoldAdapter.ItemViewHolder) holder).tvGoldNum.setText(coin);

            ((WelfareAdGoldAdapter.ItemViewHolder) holder).tvSigninText.setText("看视频领金币");

            ((WelfareAdGoldAdapter.ItemViewHolder) holder).llContainer.setAlpha(1f);

            ((WelfareAdGoldAdapter.ItemViewHolder) holder).tvSigninText.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) ((WelfareAdGoldAdapter.ItemViewHolder) holder).tvSigninText.getLayoutParams()).topMargin = DensityUtil.dip2px(context, 5);


            try {
                // A non-numeric wait_time throws here and the row keeps the normal label, while
                // zero or a negative value also means available; for example, "65" shows
                // secondToTime(65) at alpha 0.6.
                int waitTime = Integer.parseInt(adList.get(position).getWait_time());
                if (waitTime > 0) {
                    String countdownText = TimeUtils.secondToTime(waitTime);
                    ((WelfareAdGoldAdapter.ItemViewHolder) holder).llContainer.setAlpha(0.6f);
                    ((WelfareAdGoldAdapter.ItemViewHolder) holder).tvSigninText.setText(countdownText);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return adList.size();
    }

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
            try {
                // The position is read at tap time; if it is NO_POSITION (-1), List.get throws and
                // the catch drops the tap.
                String adId = adList.get(getAdapterPosition()).getAd_id();
                // This is the same parse as in binding, so a tap is refused exactly while the
                // shown countdown is positive.
                int waitTime = Integer.parseInt(adList.get(getAdapterPosition()).getWait_time());
                if (waitTime > 0) {
                    MyCommon.showText(context, "还未到时间, 不能重复观看");
                    return;
                }

                // On success both adapters rebind from their current data; nothing here resets
                // wait_time itself.
                WelfareManager.getInstance().watchAd(getAdapterPosition(), adId, true, new CallbackData() {
                    // 领取奖励成功
                    @Override
                    public void onSuccess(String reward) {
                        MyCommon.showText(context, "领取奖励成功, 金币: " + reward);
                        notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }

                    // 领取奖励失败
                    @Override
                    public void onFail(String msg) {
                        MyCommon.showText(context, msg);
                    }
                });

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Every 1000 ms, subtracts 1 from each item's wait_time and redraws all rows. The tick posts
     * itself again while isRun is true. After stopTime the pending tick changes nothing and ends
     * the loop. startTime only sets the flag and does not post a tick, so a stopped loop needs
     * runTime again.
     */
    public void runTime() {
        // new Handler() binds to the calling thread's Looper, so runTime needs a thread with a
        // Looper, such as the main thread, where each tick and its notifyDataSetChanged then run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tick already queued when stopTime runs exits here without changing data or
                // posting again.
                if (!isRun) return;
                for (int i = 0; i < getItemCount(); i++) {
                    // A non-numeric wait_time has no countdown, as in bind and click.
                    try {
                        int waittime = Integer.parseInt(adList.get(i).getWait_time());
                        // Values keep falling below zero; for example, "1" becomes "0" after one
                        // tick and then "-1", and binding and clicking treat both the same.
                        waittime = waittime - 1;
                        adList.get(i).setWait_time(waittime + "");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                notifyDataSetChanged();
                if (isRun)
                    runTime();
            }
        }, 1000);
    }

    /**
     * If stopTime and startTime both run within one interval, the pending tick sees true and the
     * loop simply continues; calling runTime then as well would start a second loop, giving two
     * decrements per second.
     */
    public void startTime() {
        isRun = true;
    }

    /**
     * The loop ends at the next pending tick, up to 1000 ms later.
     */
    public void stopTime() {
        isRun = false;
    }
}
