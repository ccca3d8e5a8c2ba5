/*
 * Shows the image list from the "data" extra in a vertical RecyclerView that snaps to one item at
 * a time, opened at the "position" extra. The imgKindId extra is handed to WallpaperDetailAdapter
 * when it is built. initViews creates the adapter and finds the list, and setViews then wires the
 * layout, data, first scroll and snapping, so the two must run in that order.
 */
package com.jaltano.wallpaper.home.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.adapter.WallpaperDetailAdapter;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

public class WallpaperActivity extends Activity {
    private String TAG = "[WallpaperActivity]";
    private List<Imges> mData;
    private int position;
    private String imgKindId;
    private WallpaperDetailAdapter adapter;
    private RecyclerView rvImgList;
    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_wallpaper_detail);

        Intent intent = getIntent();
        // Unchecked cast: the extra is expected to be a serialized List of Imges. position
        // defaults to 0 when it is absent.
        mData = (List<Imges>) intent.getSerializableExtra("data");
        position = intent.getIntExtra("position", 0);
        imgKindId = intent.getStringExtra("imgKindId");
        initViews();
        setViews();
    }

    private void setViews() {
        mLayoutManager = new LinearLayoutManager(this);
        rvImgList.setLayoutManager(mLayoutManager);
        rvImgList.setItemAnimator(new DefaultItemAnimator());
        rvImgList.setAdapter(adapter);
        adapter.setData(mData);
        // Scrolls to the tapped item only after setData, so the index exists in the adapter.
        rvImgList.scrollToPosition(position);
        // PagerSnapHelper settles every scroll on a single item, so the list moves page by page.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvImgList);

    }


    private void initViews() {
        adapter = new WallpaperDetailAdapter(this, imgKindId);
        rvImgList = findViewById(R.id.bn_wallpaper_list_recyclerview);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
