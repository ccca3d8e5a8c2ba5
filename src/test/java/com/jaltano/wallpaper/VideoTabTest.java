package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.adapter.LiveWallpaperAdapter;
import com.jaltano.wallpaper.video.manager.MyVideoPlayRecyclerView;
import com.jaltano.wallpaper.video.widget.VideoPageFragment;
import com.wallp.dczt.nearme.gamecenter.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Tab 0: the pager of live wallpapers (VideoPageFragment over LiveWallpaperAdapter). */
public class VideoTabTest extends AppTestCase {
    /** Every MediaPlayer the app makes, newest last; any data source plays for one second. */
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        watchPlayers();
    }

    static void watchPlayers() {
        players.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            player.setVolume(1f, 1f); // full volume until the app says otherwise, as on a device
            players.add(shadow);
        });
    }

    /** A fresh guest starts the app; returns once tab 0 shows its first page. */
    static ActivityController<MainActivity> openVideoTab() {
        agreedBefore();
        ActivityController<MainActivity> controller = launch();
        waitFor(() -> videoTab(controller.get()) != null && videoTab(controller.get()).getView() != null);
        return controller;
    }

    static VideoPageFragment videoTab(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoPageFragment) return (VideoPageFragment) f;
        }
        return null;
    }

    static RecyclerView pages(VideoPageFragment tab) {
        return ((MyVideoPlayRecyclerView) tab.getView().findViewById(R.id.rv_wallpaper_live_list)).getRecyclerView();
    }

    /** The wallpapers the tab shows (the list it was given and appends to). */
    @SuppressWarnings("unchecked")
    static List<Imges> items(VideoPageFragment tab) {
        return (List<Imges>) tab.getArguments().getSerializable("data");
    }

    static View page(VideoPageFragment tab, int position) {
        waitFor(() -> pages(tab).findViewHolderForAdapterPosition(position) != null);
        return pages(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the page at position is the current one and the shared player plays it. */
    static void waitPlaying(VideoPageFragment tab, int position) {
        LiveWallpaperAdapter adapter = (LiveWallpaperAdapter) pages(tab).getAdapter();
        waitFor(() -> adapter.getPosition() == position && !players.isEmpty()
                && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
    }

    private static String text(VideoPageFragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void pagerPlaysPageInViewLoadsMoreRefreshesAndShowsInfo() {
        VideoPageFragment tab = videoTab(openVideoTab().get());
        List<Imges> items = items(tab);
        assertEquals(10, items.size());
        waitPlaying(tab, 0);

        View info = tab.getView().findViewById(R.id.bn_rl_img_info);
        View infoButton = tab.getView().findViewById(R.id.bn_btn_info);
        infoButton.performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("视频信息：1080*1920", text(tab, R.id.bn_tv_img_info));
        assertEquals("来源：用户 \"夜行者\" 上传", text(tab, R.id.bn_tv_user_info));
        infoButton.performClick();
        assertEquals(View.GONE, info.getVisibility());

        // the user flings to the last page: the next page of the list comes from the server's offset
        pages(tab).smoothScrollToPosition(9);
        waitFor(() -> items.size() == 13);
        assertEquals("10", server.lastParams("/wallp/image/list").get("offset"));
        assertEquals("1011", items.get(10).getId());
        waitPlaying(tab, 9);
        infoButton.performClick();
        assertEquals("视频信息：720*1280", text(tab, R.id.bn_tv_img_info));
        assertEquals("来源：用户 \"露营家\" 上传", text(tab, R.id.bn_tv_user_info));

        // pull to refresh: the first page again, played from its start
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.bn_wallpaper_fragment_video_swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> items.size() == 10);
        assertEquals("0", server.lastParams("/wallp/image/list").get("offset"));
        assertEquals("1001", items.get(0).getId());
        waitPlaying(tab, 0);
    }
}
