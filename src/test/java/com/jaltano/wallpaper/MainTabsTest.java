/*
 * Starts the main activity as a returning user who already agreed, then checks the bottom
 * navigation bar. A tab tap moves the pager and toggles the line view together with the pager's
 * bottom padding. The welfare tab sends its first request only once it is shown, and back must be
 * pressed twice within 2500 ms to exit. started and tapTab are shared helpers that other tests use
 * to reach a tab.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.home.widget.HomePageFragment;
import com.jaltano.wallpaper.home.widget.WallpaperListFragment;
import com.jaltano.wallpaper.home.widget.WallpaperTagFragment;
import com.next.easynavigation.view.EasyNavigationBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class MainTabsTest extends AppTestCase {

    /**
     * Returns only once the navigation bar exists, which tapTab needs before any tap.
     */
    static MainActivity started() {
        agreedBefore();
        final MainActivity activity = launch().get();
        waitFor(() -> activity.getNavigationBar() != null);
        return activity;
    }

    /** Taps a tab of the bottom bar (its tab row lies under the line view). */
    static void tapTab(MainActivity activity, int position) {
        // The tab views are the children of the second child of the line view's parent, and
        // position picks one by index.
        ViewGroup bottom = (ViewGroup) activity.getNavigationBar().getLineView().getParent();
        ((ViewGroup) bottom.getChildAt(1)).getChildAt(position).performClick();
        idle();
    }

    private static boolean sentBy(String path, String uid) {
        // lastParams is null for a path never requested, so sentBy stays false until such a
        // request arrives carrying this uid.
        Map<String, String> p = server.lastParams(path);
        return p != null && uid.equals(p.get("uid"));
    }

    @Test
    public void switchTabsSetsPagerAndLineAndLoadsWelfareWhenShown() {
        MainActivity activity = started();
        EasyNavigationBar bar = activity.getNavigationBar();
        final String uid = UserInfo.getUserInfo().getUid();
        // the other tabs have made their start-up requests (home: the banner), the hidden welfare tab none
        waitFor(() -> sentBy("/wallp/topic/slide", uid));
        // ...and the home grid, asked after the banner, has its reply: a start-up welfare request would be in too
        Fragment home = null;
        // Keeps the last HomePageFragment among the activity's fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof HomePageFragment) home = f;
        final RecyclerView grid = HomeTest.grid(HomeTest.current(HomeTest.current(home, WallpaperTagFragment.class),
                WallpaperListFragment.class));
        // More than one item means the grid's reply has been applied, which gives any start-up
        // request time to reach the server.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        // Welfare has not been requested because its tab has never been shown.
        assertFalse(sentBy("/wallp/welfare/init", uid));

        tapTab(activity, 2);
        assertEquals(2, bar.getViewPager().getCurrentItem());
        assertEquals(View.VISIBLE, bar.getLineView().getVisibility());
        // With the line shown, the pager's bottom padding equals the bar height plus the line
        // height. On tab 0, both the line and the padding go away.
        assertEquals(bar.getNavigationHeight() + bar.getLineHeight(), bar.getViewPager().getPaddingBottom());
        waitFor(() -> sentBy("/wallp/welfare/init", uid));

        tapTab(activity, 0);
        assertEquals(0, bar.getViewPager().getCurrentItem());
        assertEquals(View.GONE, bar.getLineView().getVisibility());
        assertEquals(0, bar.getViewPager().getPaddingBottom());
    }

    @Test
    public void doubleBackExitsOnlyWithin2500ms() {
        // Sets a known pid so the test can check that exiting kills this process.
        ShadowProcess.setPid(4242);
        MainActivity activity = started();
        activity.onBackPressed();
        idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // too late: the first press has expired and this one only toasts again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // This press comes 2600 ms after the first, outside the 2500 ms window, so it only opens a
        // new window.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // 2000 ms after the second press is inside the window, so the third press finishes the
        // activity and kills the process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4242));
    }
}
