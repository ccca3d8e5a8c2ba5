/*
 * Shows newcomer tasks followed by daily tasks as one list, mapping row p to firstList[p] when p
 * is below firstList.size() and to dailyList[p - firstList.size()] otherwise. Each row shows a
 * title with optional progress, the coin reward, a description and a button whose text and action
 * follow the task state. Button taps request a task or claim its reward through WelfareManager. On
 * success the new state is written into the shared entry, and this adapter and the outer one
 * rebind. In state "1" the task id picks a jump: to the home tab, a scroll to the top, or the
 * login dialog.
 */
package com.jaltano.wallpaper.welfare.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.MainActivity;
import com.jaltano.wallpaper.entity.WelfareInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.welfare.widget.WallpaperWelfareFragment;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

public class WelfareTaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Task ids whose "go complete" action switches MainActivity to tab 0.
     */
    private List<String> jumpHot = new ArrayList<>();
    /**
     * Task ids handled by smoothly scrolling recyclerView back to position 0.
     */
    private List<String> jumpTop = new ArrayList<>();
    /**
     * Task ids handled by opening the login dialog.
     */
    private List<String> jumpWx = new ArrayList<>();
    private final Context context;
    private List<WelfareInfo.TaskInfo.First> firstList;
    private List<WelfareInfo.TaskInfo.Daily> dailyList;
    private WallpaperWelfareFragment.WelfareAdapter adapter;
    /**
     * Target of the scroll-to-top action; it is whichever RecyclerView the caller passes in.
     */
    private RecyclerView recyclerView;

    public WelfareTaskListAdapter(Context context, List<WelfareInfo.TaskInfo.First> firstList,
                                  List<WelfareInfo.TaskInfo.Daily> dailyList,
                                  WallpaperWelfareFragment.WelfareAdapter adapter,
                                  RecyclerView recyclerView
    ) {
        this.context = context;
        this.firstList = firstList;
        this.dailyList = dailyList;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        // Ids are matched with contains, so only exact strings match; ids in none of the three
        // lists get a generic hint toast.
        jumpHot.add("downf");
        jumpHot.add("setf");
        jumpHot.add("collectf");
        jumpHot.add("viewd");
        jumpHot.add("collectd");
        jumpHot.add("downd");
        jumpHot.add("setd");
        jumpTop.add("keep3");
        jumpTop.add("keep5");
        jumpTop.add("keep7");
        jumpTop.add("signd");
        jumpWx.add("wxf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_welfare_home_task_item, parent, false);
        return new ItemViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            String taskId;
            String coin;
            String title;
            String desc;
            String state;
            // Stays empty for newcomer tasks and for daily tasks without a usable cur and target
            // pair.
            String progressText = "";

            // The group header shows only on position 0 (when there are newcomer tasks) and on
            // position firstList.size(). It is hidden on every other bind because holders are
            // recycled.
            if (position == 0 && !firstList.isEmpty()) {
                // 0: 新手任务
                ((ItemViewHolder) holder).llTypeContainer.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).tvTaskType.setText("新手任务");
            } else if (position == firstList.size()) {
                // 上面是新手任务, 下面就是日常任务
                ((ItemViewHolder) holder).llTypeContainer.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).tvTaskType.setText("日常任务");
            } else {
                ((ItemViewHolder) holder).llTypeContainer.setVisibility(View.GONE);
            }

            // For example, with 2 newcomer tasks, row 3 maps to daily index 1.
            if (!isDaily(position)) {
                taskId = firstList.get(position).getTask_id();
                coin = firstList.get(position).getCoin();
                title = firstList.get(position).getTitle();
                desc = firstList.get(position).getDesc();
                state = firstList.get(position).getState();
            } else {
                taskId = dailyList.get(position - firstList.size()).getTask_id();
                coin = dailyList.get(position - firstList.size()).getCoin();
                title = dailyList.get(position - firstList.size()).getTitle();
                desc = dailyList.get(position - firstList.size()).getDesc();
                state = dailyList.get(position - firstList.size()).getState();
                String cur = dailyList.get(position - firstList.size()).getCur();
                String target = dailyList.get(position - firstList.size()).getTarget();

                // Progress shows only when both values are non-empty and target is not "0"; for
                // example, cur "2" and target "5" append "(2/5)" to the title.
                if (!TextUtils.isEmpty(cur) && !TextUtils.isEmpty(target)) {
                    if (!"0".equals(target)) {
                        progressText = ("(" + cur + "/" + target + ")");
                    }
                }
            }

            ((ItemViewHolder) holder).tvTaskTitle.setText(title + progressText);
            ((ItemViewHolder) holder).tvTaskGoldNum.setText("+ " + coin + " 金币");
            ((ItemViewHolder) holder).tvTaskDesc.setText(desc);


            // 任务状态 0=未领取任务, 1=去完成, 2=可领取奖励, 3=已领取
            // Only a claimed task is faded; a recycled holder starts opaque.
            ((ItemViewHolder) holder).btnTask.setAlpha(1f);
            // A null state makes the string switch throw NullPointerException, which the outer
            // catch logs, leaving the row partly bound.
            switch (state) {
                // Unknown states leave the button's text and background unchanged.
                default:
                    break;
                case "0":
                    ((ItemViewHolder) holder).btnTask.setText("领取任务");
                    ((ItemViewHolder) holder).btnTask.setBackgroundResource(R.mipmap.bn_welfare_btn_task_receive);
                    break;
                case "1":
                    ((ItemViewHolder) holder).btnTask.setText("去完成");
                    ((ItemViewHolder) holder).btnTask.setBackgroundResource(R.mipmap.bn_welfare_btn_task_jump);
                    break;
                case "2":
                    ((ItemViewHolder) holder).btnTask.setText("领取奖励");
                    ((ItemViewHolder) holder).btnTask.setBackgroundResource(R.mipmap.bn_welfare_btn_task_finish);
                    break;
                case "3":
                    ((ItemViewHolder) holder).btnTask.setText("已领取");
                    ((ItemViewHolder) holder).btnTask.setBackgroundResource(R.mipmap.bn_welfare_btn_task_finish);
                    ((ItemViewHolder) holder).btnTask.setAlpha(0.6f);
                    break;
            }

            ((ItemViewHolder) holder).btnTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State and id are read again at tap time, so the action follows the entry's
                    // current state rather than the state shown when the row was bound.
                    String state;
                    String taskId;
                    if (!isDaily(position)) {
                        state = firstList.get(position).getState();
                        taskId = firstList.get(position).getTask_id();
                    } else {
                        state = dailyList.get(position - firstList.size()).getState();
                        taskId = dailyList.get(position - firstList.size()).getTask_id();
                    }

                    switch (state) {
                        default:
                            break;
                        case "0":
                            // 去领取
                            WelfareManager.getInstance().taskRec(taskId, new CallbackData() {
                                @Override
                                public void onSuccess() {
                                    MyCommon.showText(context, "任务领取成功");
                                    // The state is updated locally without a reload; for example,
                                    // a "0" task becomes "1" and its button switches to the
                                    // go-complete action.
                                    upDataTaskState(position, "1");
                                }

                                @Override
                                public void onFail(String msg) {
                                    MyCommon.showText(context, msg);
                                }
                            });
                            break;
                        case "1":
                            // 去完成 跳转
                            if (jumpHot.contains(taskId)) {
                                // When the context is not a MainActivity, the jump does nothing.
                                if (context instanceof MainActivity) {
                                    ((MainActivity) context).getNavigationBar().selectTab(0, false);
                                    ((MainActivity) context).selectTab(0);
                                }
                            } else if (jumpTop.contains(taskId)) {
                                // 回到顶部
                                recyclerView.smoothScrollToPosition(0);
                            } else if (jumpWx.contains(taskId)) {
                                MyCommon.showLoginDialog(context);
                            } else {
                                MyCommon.showText(context, "请自行前往对应的模块完成任务");
                            }
                            break;
                        // 可领取
                        case "2":
                            WelfareManager.getInstance().taskGold(taskId, new CallbackData() {
                                // 领取奖励成功
                                @Override
                                public void onSuccess(String reward) {
                                    MyCommon.showText(context, "领取奖励成功, 金币: " + reward);
                                    // Marking the task "3" fades the button, and later taps only
                                    // show the already-claimed toast.
                                    upDataTaskState(position, "3");
                                }

                                // 领取奖励失败
                                @Override
                                public void onFail(String msg) {
                                    MyCommon.showText(context, msg);
                                }
                            });
                            break;
                        // 已领取
                        case "3":
                            MyCommon.showText(context, "已经领取过该奖励, 不能重复领取");
                            break;
                    }
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows at or past the newcomer count are daily; with an empty firstList, every row is daily.
     */
    public boolean isDaily(int position) {
        return position >= firstList.size();
    }

    /**
     * Writes into the shared entry object, so the list's owner sees the new state, and then
     * rebinds both lists; position must be a valid row index.
     */
    public void upDataTaskState(int position, String state) {
        if (!(isDaily(position))) {
            firstList.get(position).setState(state);
        } else {
            dailyList.get(position - firstList.size()).setState(state);
        }
        // The full rebind also sets fresh click listeners on every visible row.
        notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The row count spans both lists, and the first daily row's index equals firstList.size().
        return firstList.size() + dailyList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout llTypeContainer;
        public TextView tvTaskType;
        public TextView tvTaskState;
        public TextView tvTaskTitle;
        public TextView tvTaskGoldNum;
        public TextView tvTaskDesc;
        public Button btnTask;

        public ItemViewHolder(View itemView) {
            super(itemView);
            llTypeContainer = itemView.findViewById(R.id.ll_type_container);
            tvTaskType = itemView.findViewById(R.id.tv_task_type);
            tvTaskState = itemView.findViewById(R.id.tv_task_state);
            tvTaskTitle = itemView.findViewById(R.id.tv_task_title);
            tvTaskGoldNum = itemView.findViewById(R.id.tv_task_gold_num);
            tvTaskDesc = itemView.findViewById(R.id.tv_task_desc);
            btnTask = itemView.findViewById(R.id.btn_task);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
