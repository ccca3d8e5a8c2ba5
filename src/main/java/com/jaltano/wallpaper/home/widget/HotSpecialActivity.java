/*
 * Shows a paged list of hot topics in a RefreshRecyclerView with pull-to-refresh. onRefresh resets
 * pageIndex to "0", clears mData and asks for the first page. Load-more requests reuse pageIndex,
 * which each successful reply replaces with the server's offset. loadData parses a reply into
 * BannerEntity items and hands them to addSpecial, which appends them to mData, creates the
 * BannerAdapter for a first page and tells the list when fewer than limit items arrived.
 * onActivityResult writes the liked state and count from the result Intent back into mData.
 */
package com.jaltano.wallpaper.home.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jaltano.wallpaper.WallpaperApplication;
import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.home.adapter.BannerAdapter;
import com.jaltano.wallpaper.home.adapter.HotSpecialAdapter;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.RefreshRecyclerView;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门专题
 */

public class HotSpecialActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    private String TAG="[HotSpecialActivity]";
    private TextView tvTitle;
    private RelativeLayout reBack;
    private SwipeRefreshLayout rlRefresh;
    private RefreshRecyclerView mRecyclerView;
    private LinearLayoutManager mLinenerLayout;
    private BannerAdapter mAdapter;
    /**
     * Null until the first successful page. setData builds the adapter over this list, and later
     * pages are only appended here and then notified.
     */
    private List<BannerEntity> mData = null;
    /**
     * Offset for the next request: "0" for the first page, then the offset string from the last
     * successful reply.
     */
    private String pageIndex;
    /**
     * Page size sent with every request. It is also the threshold for deciding that no more data
     * remains.
     */
    private int limit=10;
    private HotSpecialAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_hot_special_activity);
        initView();
        initData();
        onClick();
    }

    public void initView(){
        View view=findViewById(R.id.bn_top_nav_bar);
        tvTitle = view.findViewById(R.id.tv_wallpaper_my_list_titile_text);
        reBack = view.findViewById(R.id.re_my_list_back);
        rlRefresh =findViewById(R.id.sl_wallpaper_hot_special_refresh);
        rlRefresh.setOnRefreshListener(this);
        mRecyclerView=  findViewById(R.id.rv_wallpaper_hot_special_list);
        mRecyclerView.setHasFixedSize(true);
        mLinenerLayout=new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinenerLayout);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        tvTitle.setText("热门专题");
        ImmersionUtils.show(this,"#FFFFFF");
    }
    public void initData(){
        // The first load goes through onRefresh, so it follows the same reset path as a
        // pull-to-refresh.
        onRefresh();//初始请求数据
    }
    public void onClick(){
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void setData(){
        // On later first pages, such as after a refresh, the existing adapter is only notified.
        // The load-more listener and item size are set once, when the adapter is created.
        if(mAdapter!=null){
            if(mRecyclerView.getAdapter()!=null){
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }else{
            mAdapter = new BannerAdapter(mData);
            // Each item fills the width and is 230dp tall, converted to pixels for this screen.
            mAdapter.setContext(this,"special",ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this,230.0F));
            mRecyclerView.setLoadMoreListen(loadMore, limit,4);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = "0";
        // mData is cleared in place, not replaced, so the adapter built over it sees the empty
        // list after the notify below.
        if (null != mData) {
            mData.clear();
        }
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();

        }
        loadData(pageIndex);
    }

    RefreshRecyclerView.OnLoadMore loadMore = new RefreshRecyclerView.OnLoadMore() {

        @Override
        public void loadMore() {
            loadData(pageIndex);
        }
    };

    private void loadData(String index){
        // Sends the index, the page size and the application's topic count. The reply arrives in
        // one of the two callbacks below.
        RequestApiManager.getInstance().getTopicList(index, limit, WallpaperApplication.getTopicCount(), new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int statusCode, Call call, Response response,Object data) {
                // A load-more reply that comes after a pull-to-refresh belongs to the old list: it
                // only ends the load-more.
                if (!index.equals(pageIndex)) {
                    mRecyclerView.onLoadComplete();
                    return;
                }
                try {
                    // Runs for every reply that matches the current index, even one whose ret is
                    // not "1".
                    WallpaperApplication.setTopicCount(1);
                    JSONObject jsObj = new JSONObject(String.valueOf(data));
                    String ret = jsObj.optString("ret", "");
                    String msg = jsObj.optString("msg", "");
                    // Only ret "1" is parsed. Otherwise, the server message is shown and the
                    // load-more fails. Parse errors are printed, and the refresh spinner still
                    // stops below.
                    if(ret.equals("1")){
                        JSONObject content = jsObj.optJSONObject("content");
                        // A missing offset falls back to "0", so the next reply's addSpecial takes
                        // the first-page path again.
                        String offset = content.optString("offset", "0");
                        JSONArray array = content.optJSONArray("topics");
                        List<BannerEntity> specials = new ArrayList<>();
                        Gson gson = new Gson();
                        for (int i=0;i<array.length();i++){
                            specials.add(gson.fromJson(array.getJSONObject(i).toString(), BannerEntity.class));
                        }
                        addSpecial(specials,offset);
                    }else {
                        Toast.makeText(HotSpecialActivity.this, msg, Toast.LENGTH_SHORT).show();
                        mRecyclerView.onLoadFail();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                rlRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Call call, String errorMsg) {
                LogUtil.d(TAG + "onFailure msg:" + errorMsg);
                MyCommon.showText(HotSpecialActivity.this, errorMsg);
                rlRefresh.setRefreshing(false);
                // pageIndex is not changed on failure, so the next load-more asks for the same
                // offset again.
                mRecyclerView.onLoadFail();
            }
        });
    }

    public void addSpecial(List<BannerEntity> data, String offset) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        // Reports this page's size to the list before mData changes.
        mRecyclerView.setLoadListSize(data.size());

        mData.addAll(data);
        // pageIndex still holds the index of the request being answered, because it is replaced
        // only at the end of this method.
        if(pageIndex.equals("0")){
            setData();
        }else{
            mRecyclerView.onLoadComplete();
            if(mRecyclerView.getAdapter() != null){
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        // 判断是否已全部加载
        if (data.size() < limit) {
            mRecyclerView.noMoreData(mData.size()>0?false:true);
        }
        pageIndex = offset;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null){
            int position = data.getIntExtra("position", -1);
            int likeCount = data.getIntExtra("likeCount", -1);
            boolean liked = data.getBooleanExtra("liked", false);
            // A missing position extra returns early. A missing likeCount keeps the liked flag
            // just written but skips the count and the redraw.
            if (position<0) return;
            mData.get(position).setLiked(liked);
            if (likeCount<0) return;
            mData.get(position).setLike_count(likeCount);
            if(mRecyclerView.getAdapter() != null){
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
