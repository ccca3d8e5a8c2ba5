/*
 * Loads a paged image list for one kind and tag and shows it in a two-column staggered grid with
 * pull-to-refresh and load-more. A refresh resets pageIndex to "0" and clears the list. Each reply
 * appends its images, and the reply's offset becomes the next pageIndex, so load-more continues
 * from where the server stopped. The tag "my" fetches the user's liked images instead of the
 * general list. Tapping an item opens LiveWallpaperActivity with the whole list, the tapped
 * position and the kind id.
 */
package com.jaltano.wallpaper.home.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.DensityUtil;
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

public class WallpaperListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeReFreshLayout;
    private View root;
    private RefreshRecyclerView mRecyclerView;
    private MyPhotoListAdapter mAdapter;
    private StaggeredGridLayoutManager mGridLayout;
    private String tagType;
    private List<Imges> mData;
    /**
     * Page size sent with each request; a reply shorter than this ends load-more.
     */
    private int limit = 10;
    /**
     * Holds "0" while the first page loads and afterwards the offset from the last reply.
     * onSuccess also compares it with the requested index to drop replies that belong to an older
     * page sequence.
     */
    private String pageIndex;
    private String kindId;
    /**
     * Sent only with getImageList, but loadData sets it to "0" after any request, so only the
     * first request of this fragment instance carries "1".
     */
    private String isFirst = "1"; //是否是第一次加载
    private String TAG = "[WallpaperListFragment]";

    /**
     * onCreate reads these arguments back. kindId is the parent kind and tagType is the type
     * within it.
     */
    public static WallpaperListFragment newInstance(String tagType, String kindId) {
        Bundle args = new Bundle();
        WallpaperListFragment fragment = new WallpaperListFragment();
        args.putString("type", tagType);
        args.putString("kindId", kindId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagType = getArguments().getString("type");
        kindId = getArguments().getString("kindId");
        LogUtil.d(TAG + "kindId:" + kindId + ",tagType:" + tagType);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.bn_wallpaper_fragment_wallpaper_list, null);
        mSwipeReFreshLayout = root.findViewById(R.id.bn_wallpaper_list_swiperefreshlayout);
        mRecyclerView = root.findViewById(R.id.bn_wallpaper_list_recyclerview);

        mSwipeReFreshLayout.setOnRefreshListener(this);
        // Two columns, laid out vertically.
        mGridLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Spacing of 10dp, converted to pixels for this screen.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, DensityUtil.dip2px(getContext(), 10)));
        mRecyclerView.setLayoutManager(mGridLayout);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The first load starts here, so it runs again whenever the view is recreated, and the new
        // view gets its own adapter.
        mAdapter = null;
        onRefresh();

        return root;
    }

    /**
     * The first call for a view creates the adapter over mData and wires load-more and clicks.
     * Later calls only notify.
     */
    private void updataList() {
        if (mAdapter != null) {
            if (mRecyclerView.getAdapter() != null) {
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
                // mData stays null until the first successful reply.
                if (mData == null) {
                    LogUtil.d(TAG + " onItemClick mData is null");
                    return;
                }
                Intent intent;
                // Any URL that contains ".mp4" counts as live. Both branches open
                // LiveWallpaperActivity and differ only in the type extra.
                if (mData.get(position).getUrl().contains(".mp4")) {
                    //显示动态壁纸详情页
                    LogUtil.d("是动态壁纸");
                    intent = new Intent(getActivity(), LiveWallpaperActivity.class);
                    intent.putExtra("type", "live");
                } else {
                    //显示图片详情
                    LogUtil.d("非动态壁纸");
                    intent = new Intent(getActivity(), LiveWallpaperActivity.class);
                    intent.putExtra("type", "img");
                }
                // mData is only ever assigned an ArrayList in addImages, so the cast holds; the
                // whole list is sent with the tapped index.
                intent.putExtra("data", (Serializable) mData);
                intent.putExtra("position", position);
                intent.putExtra("imgKindId", kindId);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // pageIndex is reset first, so a load-more reply still in flight fails the equality check
        // in onSuccess and is dropped.
        pageIndex = "0";
        if (mData != null) {
            mData.clear();
        }
        // A freshly created view has no adapter attached yet, so this only notifies an existing
        // list.
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        loadData(pageIndex);
    }

    private void loadData(String pageIndexId) {

        // The callback captures the page index it asked for, and onSuccess compares it with the
        // current pageIndex.
        OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object json) {
                // A load-more reply that comes after a pull-to-refresh belongs to the old list: it
                // only ends the load-more.
                if (!pageIndexId.equals(pageIndex)) {
                    mRecyclerView.onLoadComplete();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(String.valueOf(json));
                    // A missing ret defaults to "0" and is handled as a failure.
                    String ret = object.optString("ret", "0");
                    String msg = object.optString("msg", "");
                    if (ret.equals("1")) {
                        JSONObject content = object.getJSONObject("content");
                        // offset becomes pageIndex once the images have been added.
                        String offset = content.optString("offset");
                        JSONArray arr = content.optJSONArray("images");
                        List<Imges> imgses = new ArrayList<>();
                        Gson gson = new Gson();
                        // If "images" is absent, arr is null and this throws; the catch only logs
                        // it, and the spinner is still stopped below.
                        for (int j = 0; j < arr.length(); j++) {
                            imgses.add(gson.fromJson(arr.getJSONObject(j).toString(), Imges.class));
                        }
                        addImages(imgses, offset);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        mRecyclerView.onLoadFail();
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Runs after a success, a non-1 ret or a parse error, so the pull-to-refresh
                // spinner ends in each case.
                mSwipeReFreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, Call call, String errorMsg) {
                // The fragment may have left its activity by now; showText skips a null context.
                MyCommon.showText(getActivity(), errorMsg);
                mSwipeReFreshLayout.setRefreshing(false);
                // Load-more is marked failed on transport failure, as on a non-"1" ret.
                mRecyclerView.onLoadFail();
            }
        };

        // "my" uses the liked-image request, without isFirst. Any other tag goes to getImageList
        // with the activity, the type and isFirst.
        if ("my".equals(tagType)) {
            RequestApiManager.getInstance().getUserLikeImageList(kindId, pageIndexId, limit, callBack);
        } else {
            RequestApiManager.getInstance().getImageList(getActivity(), kindId, tagType, pageIndexId, limit, isFirst, callBack);
        }

        isFirst = "0";
    }

    private void addImages(List<Imges> subList, String offset) {
        //保存数据
        if (mData == null) {
            mData = new ArrayList<>();
        }
        // Appends in request order; a refresh has already cleared the list before its own request.
        mData.addAll(subList);
        // Tells the recycler view how many items this page brought.
        mRecyclerView.setLoadListSize(subList.size());
        // pageIndex still holds the index this reply was requested with, because it changes only
        // at the end. "0" means the first page, which builds the grid or notifies it; later pages
        // end the load-more first.
        if (pageIndex.equals("0")) {
            updataList();
        } else {
            mRecyclerView.onLoadComplete();
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        //处理刷新或者加载更多之后没有数据的显示
        if (subList.size() < limit) {
            mRecyclerView.noMoreData(mData.size() > 0 ? false : true);
        }
        // Example: page "0" replying with offset "10" makes the next load-more send "10".
        pageIndex = offset;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    RefreshRecyclerView.OnLoadMore loadMore = new RefreshRecyclerView.OnLoadMore() {
        @Override
        public void loadMore() {
            // Requests the page at the stored offset; the reply passes the stale check in
            // onSuccess as long as no refresh comes in between.
            loadData(pageIndex);
        }
    };
}
