/*
 * Drives tab 0 of MainActivity, the paged list of live wallpapers, checking playback, load-more,
 * refresh and the info panel. players is filled through ShadowMediaPlayer's static create listener
 * and is shared with WallpaperActionsTest, so watchPlayers must run before each test to clear it
 * and reinstall the hooks. openVideoTab launches and waits for the VideoPageFragment's view. items
 * returns the fragment's argument list, whose size the tests poll as the tab appends to and clears
 * it. waitPlaying ties the adapter's current position to the first player reaching STARTED.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.adapter.LiveWallpaperAdapter;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.video.manager.MyVideoPlayRecyclerView;
import com.jaltano.wallpaper.video.widget.VideoPageFragment;
import com.wallp.dczt.nearme.gamecenter.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Tab 0: the pager of live wallpapers (VideoPageFragment over LiveWallpaperAdapter). */
public class VideoTabTest extends AppTestCase {
    /** Every MediaPlayer the app makes, newest last; any data source plays for one second. */
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Resets the shared hooks so that a player started in an earlier test cannot satisfy
        // waitPlaying here.
        watchPlayers();
    }

    static void watchPlayers() {
        players.clear();
        // Every data source reports a 1000 ms duration with no preparation delay, so any file the
        // app hands a player can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Runs on every MediaPlayer construction, so players.get(0) is the first one created;
        // waitPlaying treats that one as the pager's shared player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            player.setVolume(1f, 1f); // full volume until the app says otherwise, as on a device
            players.add(shadow);
        });
    }

    /** A fresh guest starts the app; returns once tab 0 shows its first page. */
    static ActivityController<MainActivity> openVideoTab() {
        agreedBefore();
        ActivityController<MainActivity> controller = launch();
        // Both checks are needed, since the fragment can be in the manager before its view exists,
        // and every lookup here goes through getView().
        waitFor(() -> videoTab(controller.get()) != null && videoTab(controller.get()).getView() != null);
        return controller;
    }

    static VideoPageFragment videoTab(MainActivity activity) {
        // Scans only the activity's top-level fragments and returns null until the tab has been
        // added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoPageFragment) return (VideoPageFragment) f;
        }
        return null;
    }

    static RecyclerView pages(VideoPageFragment tab) {
        // The layout id points to a MyVideoPlayRecyclerView wrapper, so the RecyclerView that
        // pages is taken from inside it.
        return ((MyVideoPlayRecyclerView) tab.getView().findViewById(R.id.rv_wallpaper_live_list)).getRecyclerView();
    }

    /** The wallpapers the tab shows (the list it was given and appends to). */
    @SuppressWarnings("unchecked")
    static List<Imges> items(VideoPageFragment tab) {
        // Tests keep this reference and poll its size, relying on the tab appending to and
        // clearing this same list object.
        return (List<Imges>) tab.getArguments().getSerializable("data");
    }

    static View page(VideoPageFragment tab, int position) {
        // A holder exists only once the pager has laid that position out, so this waits rather
        // than failing early.
        waitFor(() -> pages(tab).findViewHolderForAdapterPosition(position) != null);
        return pages(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the page at position is the current one and the shared player plays it. */
    static void waitPlaying(VideoPageFragment tab, int position) {
        LiveWallpaperAdapter adapter = (LiveWallpaperAdapter) pages(tab).getAdapter();
        // Both conditions are required, so a page that has become current but whose player has not
        // started does not count as playing.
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
        // The first page of the list holds 10 wallpapers.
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
        // 10 plus the 3 of the second page.
        waitFor(() -> items.size() == 13);
        // The offset sent equals the number of items already held.
        assertEquals("10", server.lastParams("/wallp/image/list").get("offset"));
        // Ids run on across pages: the first page starts at 1001, so index 10 is 1011.
        assertEquals("1011", items.get(10).getId());
        // Position 9 is the last item of the first page, now current and playing.
        waitPlaying(tab, 9);
        infoButton.performClick();
        assertEquals("视频信息：720*1280", text(tab, R.id.bn_tv_img_info));
        assertEquals("来源：用户 \"露营家\" 上传", text(tab, R.id.bn_tv_user_info));

        infoButton.performClick(); // hidden again

        // pull to refresh: the first page again, played from its start; the emptied list has no info to show
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.bn_wallpaper_fragment_video_swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        infoButton.performClick();
        assertEquals(View.GONE, info.getVisibility());
        waitFor(() -> items.size() == 10);
        // A refresh asks again from offset 0.
        assertEquals("0", server.lastParams("/wallp/image/list").get("offset"));
        assertEquals("1001", items.get(0).getId());
        waitPlaying(tab, 0);
    }

    /** The status line behind the pager (first child of the list's frame). */
    private static String tip(VideoPageFragment tab) {
        // The list's frame holds the status text as child 0, behind the pager.
        return ((TextView) ((ViewGroup) tab.getView().findViewById(R.id.rv_wallpaper_live_list)).getChildAt(0)).getText().toString();
    }

    @Test
    public void refusedNextPageIsAskedAgain() {
        VideoPageFragment tab = videoTab(openVideoTab().get());
        List<Imges> items = items(tab);
        waitPlaying(tab, 0);
        // Only the next list reply is refused; the repeated request gets normal data.
        server.editNext("/wallp/image/list", r -> r.put("ret", 0));
        pages(tab).smoothScrollToPosition(9);
        waitFor(() -> "数据加载失败, 松开重试".equals(tip(tab)));
        // The refused reply adds nothing to the list.
        assertEquals(10, items.size());
        // scrolling near the end again asks for the page again
        pages(tab).smoothScrollToPosition(8);
        waitFor(() -> items.size() == 13);
    }

    /** The user flicks to page 1 and straight back: page 1's file, arriving late, is not played on page 0. */
    @Test
    public void fileOfAPageLeftBeforeItArrivedIsNotPlayed() {
        VideoPageFragment tab = videoTab(openVideoTab().get());
        List<Imges> items = items(tab);
        waitPlaying(tab, 0);
        // The source page 0 played, used below as the only one allowed.
        DataSource first = players.get(0).getDataSource();
        List<DataSource> played = new ArrayList<>();
        // From here on every data source given to a player is recorded, so a late page-1 file
        // being prepared would show up in played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // both drags settle before the main thread runs any reply; the pager's layout manager selects each page
        RecyclerView pages = pages(tab);
        // Scrolls one page height down, then one up; telling the layout manager after each that
        // the scroll went idle makes it settle on that page as after a drag.
        for (int dy : new int[]{pages.getHeight(), -pages.getHeight()}) {
            pages.scrollBy(0, dy);
            pages.getLayoutManager().onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        }
        // a download of page 1's file asked now is answered after the pager's
        boolean[] second = {false};
        ImageLoadUtils.downloadImg(app(), items.get(1), true, new CallbackData() {
            @Override
            public void onVideoFile(String file) {
                second[0] = true;
            }
        });
        // second[0] is a fence: once it flips, the pager's own earlier callback for page 1 has run
        // as well.
        waitFor(() -> second[0]);
        waitPlaying(tab, 0);
        // Compared as a set, so page 0's file may be prepared again, but no other source may
        // appear.
        assertEquals(Collections.singleton(first), new HashSet<>(played));
    }
}
