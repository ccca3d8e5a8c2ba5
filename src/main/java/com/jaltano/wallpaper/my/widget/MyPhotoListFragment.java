/*
 * Shows a two-column staggered grid of wallpapers for one list type and kind, loading pages from
 * the server or, for my_download, from local files. onRefresh resets the offset to "0" and calls
 * loadData, which picks the request by tagType. Replies are parsed into Imges and passed to
 * addImages, which appends them to mData, creates the adapter through setData on the first page or
 * notifies it on later ones, and stores the next offset. RefreshRecyclerView calls loadMore to
 * fetch the next page at that stored offset. Every request captures pageIndex, and a reply whose
 * captured value no longer matches is dropped.
 */
package com.jaltano.wallpaper.my.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jaltano.wallpaper.WallpaperApplication;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.widget.LiveWallpaperActivity;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.FileUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.adpter.MyPhotoListAdapter;
import com.jaltano.wallpaper.view.widget.RefreshRecyclerView;
import com.jaltano.wallpaper.view.widget.SpaceItemDecoration;
import com.wallp.dczt.nearme.gamecenter.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPhotoListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout mSwipeReFreshLayout;
    private RefreshRecyclerView mRecyclerView;

    private StaggeredGridLayoutManager mGridLayout;
    private MyPhotoListAdapter mAdapter;
    /**
     * Page size sent with every server request; a reply shorter than this ends paging.
     */
    private int limit = 10;
    /**
     * Offset of the next page as the server returns it; "0" marks the first page and decides
     * whether addImages builds the adapter.
     */
    private String pageIndex;
    private String tagType;
    private String kindId;
    /**
     * Created by the first addImages and afterwards only cleared and appended to, so the adapter
     * always holds this same list.
     */
    private List<Imges> mData;
    /**
     * "1" only for the first loadData of this instance and "0" after that; only the default
     * image-list request sends it.
     */
    private String isFirst = "1";
    private View root;
    private String TAG = "[WallpaperListFragment]";
    private String searchText = "";

    public static MyPhotoListFragment newInstance(String tagType, String kindId) {
        Bundle args = new Bundle();
        MyPhotoListFragment fragment = new MyPhotoListFragment();
        args.putString("type", tagType);
        args.putString("kindId", kindId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the query that loadData uses when tagType is search.
     */
    public static MyPhotoListFragment newInstance(String tagType, String kindId, String searchText) {
        Bundle args = new Bundle();
        MyPhotoListFragment fragment = new MyPhotoListFragment();
        args.putString("type", tagType);
        args.putString("kindId", kindId);
        args.putString("searchText", searchText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagType = getArguments().getString("type");
        kindId = getArguments().getString("kindId");
        // getString returns null for a missing key, so searchText is null unless the
        // three-argument newInstance was used.
        searchText = getArguments().getString("searchText");
        LogUtil.d(TAG + "kindId: " + kindId + ",tagType: " + tagType + ",searchText: " + searchText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.bn_wallpaper_fragment_wallpaper_list, null);
        mSwipeReFreshLayout = root.findViewById(R.id.bn_wallpaper_list_swiperefreshlayout);
        mRecyclerView = root.findViewById(R.id.bn_wallpaper_list_recyclerview);
        mSwipeReFreshLayout.setOnRefreshListener(this);
        mGridLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, DensityUtil.dip2px(getContext(), 10)));
        mRecyclerView.setLayoutManager(mGridLayout);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A recreated view reloads and gets its own adapter.
        mAdapter = null;
        onRefresh();
        return root;
    }

    public void setData() {
        // The adapter is created once per view. Later pages just notify it, because it holds the
        // same mData list that addImages appends to.
        if (mAdapter != null) { // 如果是上滑加载,直接就给数据更新
            if(mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
            return;
        }
        mAdapter = new MyPhotoListAdapter(getActivity(), mData);
        mRecyclerView.setLoadMoreListen(loadMore, limit, 4);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MyPhotoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mData == null) {
                    LogUtil.d(TAG +" onItemClick mData is null");
                    return;
                }
                Intent intent = null;
                // 动态壁纸或者播放视频
                if (mData.get(position).getUrl().contains(".mp4")) {
                    LogUtil.d("是动态壁纸");
                    intent = new Intent(getActivity(), LiveWallpaperActivity.class);
                    intent.putExtra("type", "live");
                } else {
                    LogUtil.d("非动态壁纸");
                    intent = new Intent(getActivity(), LiveWallpaperActivity.class);
                    intent.putExtra("type", "img");
                }
                // 传值
                intent.putExtra("data", (Serializable) mData);
                intent.putExtra("position", position);
                intent.putExtra("imgKindId", kindId);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Back to the first page. mData is cleared and the grid notified before the request, so
        // old items are not shown while it runs.
        pageIndex = "0";
        if (mData != null) {
            mData.clear();
        }
        if(mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        loadData(pageIndex, searchText);
    }

    RefreshRecyclerView.OnLoadMore loadMore = new RefreshRecyclerView.OnLoadMore() {
        @Override
        public void loadMore() {
            // Download lists are read whole from local files, so loadMore never fetches for them.
            if(!"my_download".equals(tagType)){
                loadData(pageIndex, searchText);
            }
        }
    };

    private void loadData(String pageIndex){
        loadData(pageIndex, "");
    }

    private void loadData(final String pageIndex, String searchText) {
        OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack(){
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                // A load-more reply that comes after a pull-to-refresh belongs to the old list: it
                // only ends the load-more.
                if (!pageIndex.equals(MyPhotoListFragment.this.pageIndex)) {
                    mRecyclerView.onLoadComplete();
                    return;
                }
                try {
                    JSONObject resObj = new JSONObject(String.valueOf(data));
                    // A missing ret counts as "0", a failure: the server message is toasted and
                    // the load-more is marked failed.
                    String retCode = resObj.optString("ret", "0");
                    String error = resObj.optString("msg", "");
                    if (retCode.equals("1")) {
                        JSONObject res = resObj.getJSONObject("content");
                        String offsetNext = res.optString("offset");
                        JSONArray imageArray = res.optJSONArray("images");
                        List<Imges> mList = new ArrayList<>();
                        Gson gson = new Gson();
                        // Each image object is mapped by Gson. A missing images array or a bad
                        // entry throws, and the catch below logs it and drops the whole page, so
                        // mData stays unchanged.
                        for (int j = 0; j < imageArray.length(); j++) {
                            Imges imges = gson.fromJson(imageArray.getJSONObject(j).toString(), Imges.class);
                            mList.add(imges);
                        }
                        addImages(mList, offsetNext);
                    } else {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                        mRecyclerView.onLoadFail();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Reached on success, on a server error and after a caught exception, so the
                // refresh spinner stops for every reply that passes the pageIndex check.
                mSwipeReFreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int status, Call call, String msg) {
                // The fragment may have left its activity by now; showText skips a null context.
                MyCommon.showText(getActivity(), msg);
                mSwipeReFreshLayout.setRefreshing(false);
                mRecyclerView.onLoadFail();
            }
        };
        // Stored so that loadMore repeats the same query for later pages.
        this.searchText = searchText;
        if("my_like".equals(tagType)){
            RequestApiManager.getInstance().getUserLikeImageList(kindId, pageIndex, limit, callBack);
        }else if("my_download".equals(tagType)){
            // Download lists are read synchronously and cannot be pulled to refresh. The offset
            // "1" only moves pageIndex off "0" after the first fill.
            mSwipeReFreshLayout.setEnabled(false);
            List<Imges> downloadFileList = FileUtils.getDownloadFile(getContext(), kindId);
            addImages(downloadFileList, "1");
        }else if("search".equals(tagType)){
            RequestApiManager.getInstance().search(searchText, kindId, pageIndex, limit, callBack);
        }else if ("special".equals(tagType)) {
            RequestApiManager.getInstance().getTopicImgList(kindId, pageIndex, limit, WallpaperApplication.getTopicImgCount(), callBack);
        }else {
            RequestApiManager.getInstance().getImageList(getActivity(), kindId, tagType, pageIndex, limit, isFirst, callBack);
        }
        // Set after the request is sent, so every later refresh or page request sends "0".
        isFirst = "0";
    }

    private void addImages(List<Imges> imagesList, String offsetNext) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        if("my_download".equals(tagType)){
            // Download mode reports a size of 0 to the view, and the check below always ends
            // paging for it.
            mRecyclerView.setLoadListSize(0);
        }else{
            mRecyclerView.setLoadListSize(imagesList.size());
        }
        mData.addAll(imagesList);
        // Example: the first reply at pageIndex "0" builds the adapter through setData; a reply at
        // the server's next offset ends the load-more and notifies the adapter instead.
        if (pageIndex.equals("0")) {
            setData();
        } else {
            mRecyclerView.onLoadComplete();
            if(mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        // Example: with limit 10, a page of 7 images ends paging. noMoreData gets true only when
        // mData is still empty.
        if (imagesList.size() < limit || "my_download".equals(tagType)) {
            mRecyclerView.noMoreData(mData.size() <= 0);
        }
        // Stored last, so the "0" check above still sees the offset this page was requested with.
        pageIndex = offsetNext; // 下一页偏移量
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
