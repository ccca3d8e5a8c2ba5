/*
 * Drives the actions on a wallpaper page. Like and unlike go to /wallp/image/like, with the result
 * checked in MyListActivity. A like with a token the server rejects must leave everything as it
 * was. A download must land in app external storage and appear in the downloads list under its
 * kind. Set-as-wallpaper goes through a list dialog. The tests reuse VideoTabTest's launch and
 * player hooks, so setUp resets its static players. Wallpapers records bitmaps per flag in a
 * static map that each round clears.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.home.widget.HomePageFragment;
import com.jaltano.wallpaper.home.widget.LiveWallpaperActivity;
import com.jaltano.wallpaper.home.widget.WallpaperListFragment;
import com.jaltano.wallpaper.my.widget.MyListActivity;
import com.jaltano.wallpaper.my.widget.MyPhotoListFragment;
import com.jaltano.wallpaper.video.widget.VideoPageFragment;
import com.wallp.dczt.nearme.gamecenter.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Like, download and set-as-wallpaper on a wallpaper page (LiveWallpaperAdapter). */
public class WallpaperActionsTest extends AppTestCase {

    @Before
    public void setUp() {
        // players is static and shared with VideoTabTest, so it is reset before each test here
        // too.
        VideoTabTest.watchPlayers();
    }

    /** Picks an entry of the list dialog the page opened. */
    static void choose(int which) {
        // Idles first so the dialog opened by the click is the latest one shown.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The view is null; position and id are both which, so 0, 1 and 2 are the entries in list
        // order.
        dialog.getListView().performItemClick(null, which, which);
        // Idles again so the chosen action runs and its toast is posted before the caller asserts.
        idle();
    }

    /** My likes / my downloads opened as the My tab opens it; the list of one kind tab once loaded. */
    private static RecyclerView myList(String type, String kindId) {
        // Built with the type extra the My tab sends.
        MyListActivity activity = Robolectric.buildActivity(MyListActivity.class,
                new Intent(app(), MyListActivity.class).putExtra("type", type)).setup().get();
        MyPhotoListFragment[] tab = new MyPhotoListFragment[1];
        // The scan runs again on every poll, since the kind tabs and their views appear over time;
        // it is done only when the matching tab's list has an adapter.
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MyPhotoListFragment && kindId.equals(f.getArguments().getString("kindId"))
                        && f.getView() != null) {
                    tab[0] = (MyPhotoListFragment) f;
                }
            }
            return tab[0] != null && ((RecyclerView) tab[0].getView().findViewById(R.id.bn_wallpaper_list_recyclerview)).getAdapter() != null;
        });
        return tab[0].getView().findViewById(R.id.bn_wallpaper_list_recyclerview);
    }

    /** Shown items of a list (its adapter adds a footer row). */
    private static int count(RecyclerView list) {
        // Zero when the list holds only its footer.
        return list.getAdapter().getItemCount() - 1;
    }

    private static String label(View page) {
        return ((TextView) page.findViewById(R.id.tv_wallpaper_like_count)).getText().toString();
    }

    @Test
    public void likeShowsInLikedListAndUnlikeTakesItBack() {
        VideoPageFragment tab = VideoTabTest.videoTab(VideoTabTest.openVideoTab().get());
        Imges first = VideoTabTest.items(tab).get(0);
        int count = first.getLike_count();
        View page = VideoTabTest.page(tab, 0);
        assertEquals("收藏", label(page));

        page.findViewById(R.id.ll_wallpaper_like).performClick();
        // The item object itself is updated in place, so its flag is polled.
        waitFor(first::isLiked);
        assertEquals("已收藏", label(page));
        // The item's count goes up by one, for example from 5 to 6.
        assertEquals(count + 1, first.getLike_count());
        assertEquals("1001", server.lastParams("/wallp/image/like").get("imgid"));
        assertEquals("1", server.lastParams("/wallp/image/like").get("op"));
        // Kind "1" is the tab that must list this live item.
        RecyclerView liked = myList("my_like", "1");
        // The list loads from the server, so its count is polled.
        waitFor(() -> count(liked) == 1);

        // the heart again unlikes: the count goes back and the list is empty again
        page.findViewById(R.id.ll_wallpaper_like).performClick();
        waitFor(() -> !first.isLiked());
        assertEquals("收藏", label(page));
        assertEquals(count, first.getLike_count());
        // op 2 is the unlike request.
        assertEquals("2", server.lastParams("/wallp/image/like").get("op"));
        // A fresh MyListActivity loads the list again, now empty.
        assertEquals(0, count(myList("my_like", "1")));
    }

    @Test
    public void refusedLikeKeepsStateAndSaysWhy() {
        VideoPageFragment tab = VideoTabTest.videoTab(VideoTabTest.openVideoTab().get());
        Imges first = VideoTabTest.items(tab).get(0);
        int count = first.getLike_count();
        View page = VideoTabTest.page(tab, 0);
        // The server refuses any request carrying this token.
        UserInfo.getUserInfo().setToken("stale-token"); // the server no longer knows the session
        page.findViewById(R.id.ll_wallpaper_like).performClick();
        waitFor(() -> "收藏失败, 用户验证失败, 请重新启动应用".equals(ShadowToast.getTextOfLatestToast()));
        // Confirms that the rejected token is the one the like request actually carried.
        assertEquals("stale-token", server.lastParams("/wallp/image/like").get("token"));
        assertFalse(first.isLiked());
        assertEquals(count, first.getLike_count());
        assertEquals("收藏", label(page));
    }

    @Test
    public void downloadIsKeptInAppStorageAndListedUnderItsKind() {
        VideoPageFragment tab = VideoTabTest.videoTab(VideoTabTest.openVideoTab().get());
        View page = VideoTabTest.page(tab, 0);
        page.findViewById(R.id.ll_wallpaper_download).performClick();
        // Kept under getExternalFilesDir("download") as live_<id>.mp4; item 1001 becomes
        // live_1001.mp4.
        File file = new File(app().getExternalFilesDir("download"), "live_1001.mp4");
        waitFor(file::exists);
        assertTrue(file.length() > 0);
        // the page now says so, and its item blocks a second download
        waitFor(() -> "已下载".equals(((TextView) page.findViewById(R.id.tv_download_text)).getText().toString()));
        assertTrue(VideoTabTest.items(tab).get(0).isDownload());

        RecyclerView live = myList("my_download", "1");
        // The download is listed under kind 1 only, not under kind 2.
        assertEquals(1, count(live));
        assertEquals(0, count(myList("my_download", "2")));
        // Waits for rows to be laid out before tapping child 0.
        waitFor(() -> live.getChildCount() > 1);
        live.getChildAt(0).performClick();
        // The list's context is the MyListActivity that opened the page.
        Intent open = shadowOf((Activity) live.getContext()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Imges saved = ((List<Imges>) open.getSerializableExtra("data")).get(0);
        assertEquals("1001", saved.getId());
        // The saved item's url is the local file path, not the remote one.
        assertEquals(file.getAbsolutePath(), saved.getUrl());
        assertEquals("live", open.getStringExtra("type"));
    }

    /**
     * The host's wallpaper store. Robolectric 4.18.1's own ShadowWallpaperManager can't load on SDK 35 (it names
     * android.app.wallpaper.WallpaperDescription, a class of SDK 36), so this records the bitmaps set per flag.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Static, so it outlives each shadow instance; the test clears it at the start of each
         * round.
         */
        static final Map<Integer, Bitmap> set = new HashMap<>();

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            // Each flag bit is checked on its own, so FLAG_SYSTEM | FLAG_LOCK stores the same
            // bitmap under both keys.
            if ((which & WallpaperManager.FLAG_SYSTEM) != 0) set.put(WallpaperManager.FLAG_SYSTEM, bitmap);
            if ((which & WallpaperManager.FLAG_LOCK) != 0) set.put(WallpaperManager.FLAG_LOCK, bitmap);
            // Returns how many flags are recorded so far, for example 2 after a both-screens call.
            return set.size();
        }
    }

    @Test
    @Config(shadows = Wallpapers.class)
    public void staticWallpaperGoesToTheChosenScreens() {
        MainActivity main = VideoTabTest.openVideoTab().get();
        // Switches straight to tab 1, where staticList finds the home fragment.
        main.getNavigationBar().selectTab(1, false);
        waitFor(() -> staticList(main) != null && staticList(main).getChildCount() > 1);
        staticList(main).getChildAt(0).performClick(); // the first static wallpaper in the home list
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("img", intent.getStringExtra("type"));
        LiveWallpaperActivity activity = Robolectric.buildActivity(LiveWallpaperActivity.class, intent).setup().get();
        RecyclerView pages = activity.findViewById(R.id.bn_wallpaper_list_recyclerview);
        // Waits until the cover is decoded into a BitmapDrawable, since its bitmap is what every
        // set call must pass.
        waitFor(() -> pages.getChildCount() > 0
                && ((ImageView) pages.getChildAt(0).findViewById(R.id.ivCover)).getDrawable() instanceof BitmapDrawable);
        View page = pages.getChildAt(0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.ivCover)).getDrawable()).getBitmap();

        boolean[][] expected = {{true, false}, {false, true}, {true, true}}; // desktop, lock, both: {system, lock}
        for (int which = 0; which < 3; which++) {
            // Map and toast are reset each round so that an earlier choice can't satisfy this one.
            Wallpapers.set.clear();
            ShadowToast.reset();
            page.findViewById(R.id.ll_wallpaper_setting).performClick();
            choose(which);
            assertEquals("壁纸设置成功", ShadowToast.getTextOfLatestToast());
            checkSet(expected[which][0], Wallpapers.set.get(WallpaperManager.FLAG_SYSTEM), shown);
            checkSet(expected[which][1], Wallpapers.set.get(WallpaperManager.FLAG_LOCK), shown);
        }
    }

    private static void checkSet(boolean set, Bitmap got, Bitmap shown) {
        if (set) {
            // sameAs compares size, config and pixels, so a copy of the shown bitmap passes.
            assertTrue(shown.sameAs(got));
        } else {
            assertNull(got);
        }
    }

    /** The home tab's hot list of static wallpapers (kind "2"). */
    private static RecyclerView staticList(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof HomePageFragment) || f.getView() == null) continue;
            ((ViewPager) f.getView().findViewById(R.id.bn_home_viewpager)).setCurrentItem(1);
            // The lists sit two fragment managers deep: home, then kind, then list.
            for (Fragment kind : f.getChildFragmentManager().getFragments()) {
                for (Fragment list : kind.getChildFragmentManager().getFragments()) {
                    // Only the list with kind "2" and type "hot" is taken, and only once its view
                    // exists.
                    if (list instanceof WallpaperListFragment && list.getView() != null
                            && "2".equals(list.getArguments().getString("kindId"))
                            && "hot".equals(list.getArguments().getString("type"))) {
                        return list.getView().findViewById(R.id.bn_wallpaper_list_recyclerview);
                    }
                }
            }
        }
        return null;
    }
}
