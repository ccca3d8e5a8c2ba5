/*
 * Tests the home tab against the server's prepared lists. Kind tabs and type tabs come from the
 * init reply, and each grid pages 10 items at a time with a footer row. Opening an item starts the
 * live wallpaper pager, and a reload that fails after the user has left is covered too. Helpers
 * start the app on the home tab, pick tabs by clicking their views, find the resumed page of a
 * pager and read the footer text. They idle the main looper after each step, since frames run only
 * when the test lets time pass.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaltano.wallpaper.home.widget.HomePageFragment;
import com.jaltano.wallpaper.home.widget.LiveWallpaperActivity;
import com.jaltano.wallpaper.home.widget.WallpaperListFragment;
import com.jaltano.wallpaper.home.widget.WallpaperTagFragment;
import com.jaltano.wallpaper.view.adpter.MyImagePagerAdapter;
import com.wallp.dczt.nearme.gamecenter.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeTest extends AppTestCase {

    @Test
    public void homeTabShowsKindsTypesAndPagesTheGridThenOpensThePager() {
        HomePageFragment home = startOnHomeTab();
        assertEquals("动态壁纸 静态壁纸 精选头像", tabTexts(home.getView().findViewById(R.id.bn_fragment_home_tablayout)));
        WallpaperTagFragment tag = current(home, WallpaperTagFragment.class);
        assertEquals("热门 最新 动漫", tabTexts(tag.getView().findViewById(R.id.bn_wallpaper_tag_tab_layout)));

        // kind 1, type hot: 13 wallpapers, a page of 10 then scrolling near the end asks the rest
        final RecyclerView grid = grid(current(tag, WallpaperListFragment.class));
        // 10 items plus the footer row; loading the second page grows the count to 13 plus the
        // footer.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10 + 1);
        // Scrolling towards item 9 triggers the load-more request, whose recorded parameters must
        // read kind 1, type hot, offset 10, limit 10.
        grid.smoothScrollToPosition(9);
        waitFor(() -> grid.getAdapter().getItemCount() == 13 + 1);
        Map<String, String> asked = server.lastParams("/wallp/image/list");
        assertEquals("1/hot/10/10", asked.get("imgkind") + "/" + asked.get("imgtype") + "/" + asked.get("offset")
                + "/" + asked.get("limit"));
        assertEquals("已无更多数据!", footerText(grid));

        // Item 12 is the last of the 13 loaded, so the opened pager must receive all 13 and start
        // at position 12.
        grid.findViewHolderForAdapterPosition(12).itemView.performClick();
        Intent open = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(LiveWallpaperActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("live", open.getStringExtra("type"));
        assertEquals(12, open.getIntExtra("position", -1));
        assertEquals("1", open.getStringExtra("imgKindId"));
        assertEquals(13, ((List<?>) open.getSerializableExtra("data")).size());

        // 动漫 is two tabs away: once there, the pager has dropped 热门's view; shown again, 热门 lists its items
        pick(tag, R.id.bn_wallpaper_tag_tab_layout, 2);
        // Waits until page 0's fragment has lost its view, which proves that returning to it below
        // rebuilds it.
        dropped(tag.getView().findViewById(R.id.bn_wallpaper_tag_viewpager), 0);
        pick(tag, R.id.bn_wallpaper_tag_tab_layout, 0);
        final RecyclerView again = grid(current(tag, WallpaperListFragment.class));
        // The rebuilt page shows a first page of 10 plus the footer, not the 13 it held before.
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 10 + 1);
    }

    @Test
    public void aPageShorterThanTheLimitEndsLoadingMore() {
        HomePageFragment home = startOnHomeTab();
        WallpaperTagFragment tag = current(home, WallpaperTagFragment.class);
        // kind 1, type new: one page of 6; scrolling to its end asks nothing more
        pick(tag, R.id.bn_wallpaper_tag_tab_layout, 1);
        final RecyclerView grid = grid(current(tag, WallpaperListFragment.class));
        // 6 items are fewer than the limit of 10, and the footer already shows the end-of-list
        // text.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6 + 1);
        assertEquals("已无更多数据!", footerText(grid));
        // Returns to the top and then scrolls to the footer so any load-more trigger would fire;
        // waitFor holds until that scroll has stopped.
        grid.scrollToPosition(0);
        idle();
        grid.smoothScrollToPosition(6);
        waitFor(() -> grid.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        // a load-more would show "正在加载..." until its reply
        assertEquals("已无更多数据!", footerText(grid));
    }

    @Test
    public void aNewUserHasNoLikesUnderTypeMy() {
        HomePageFragment home = startOnHomeTab();
        // kind 2, type my: a new user has liked nothing yet
        pick(home, R.id.bn_fragment_home_tablayout, 1);
        WallpaperTagFragment kind2 = current(home, WallpaperTagFragment.class);
        // Tab 3 of kind 2 is the my type, which lists what the user liked.
        pick(kind2, R.id.bn_wallpaper_tag_tab_layout, 3);
        final RecyclerView mine = grid(current(kind2, WallpaperListFragment.class));
        waitFor(() -> mine.getAdapter() != null);
        // Only the footer row is present, and it shows the no-data text rather than the
        // end-of-list text.
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals("暂无数据!", footerText(mine));
    }

    @Test
    public void aKindWithNoTypesShowsNoTypeTabs() {
        // editNext changes only the next init reply: the third kind's types become an empty list
        // before the app reads them.
        server.editNext("/wallp/user/init", r -> at(r, "content", "kinds", 2).put("types", new ArrayList<>()));
        HomePageFragment home = startOnHomeTab();
        pick(home, R.id.bn_fragment_home_tablayout, 2);
        assertEquals("", tabTexts(current(home, WallpaperTagFragment.class).getView().findViewById(R.id.bn_wallpaper_tag_tab_layout)));
    }

    @Test
    public void aReloadThatFailsAfterTheUserLeftIsDropped() throws Exception {
        agreedBefore();
        ActivityController<MainActivity> main = launch();
        WallpaperListFragment list = current(current(onHomeTab(main.get()), WallpaperTagFragment.class), WallpaperListFragment.class);
        SwipeRefreshLayout swipe = list.getView().findViewById(R.id.bn_wallpaper_list_swiperefreshlayout);
        // Stopping the shared server makes the reload fail; finally restarts it so later tests
        // still reach it.
        server.stop();
        try {
            // the user pulls the grid down and leaves the app before the reload fails
            swipe.setRefreshing(true);
            list.onRefresh();
            // The activity is destroyed while the request is pending. An exception on the main
            // looper or a spinner left running fails the test.
            main.pause().stop().destroy();
            waitFor(() -> !swipe.isRefreshing());
        } finally {
            server.start();
        }
    }

    static void pick(Fragment f, int tabLayout, int index) {
        ((TabLayout) f.getView().findViewById(tabLayout)).getTabAt(index).view.performClick();
        // One idle lets the selection's posted work and fragment changes run before the caller
        // looks for the new page.
        idle();
    }

    /** Lets a pager's scroll run to its end, as drawing its frames would (the host draws none), until it drops a page. */
    static void dropped(ViewPager pager, int page) {
        Fragment f = ((MyImagePagerAdapter) pager.getAdapter()).getItem(page);
        waitFor(() -> {
            // computeScroll advances the pager's scroller one step, as a drawn frame would. Each
            // waitFor round also lets 16 ms of looper time and 20 ms of real time pass.
            pager.computeScroll();
            return f.getView() == null;
        });
    }

    /** Starts the app on the home tab; returns the home page. */
    static HomePageFragment startOnHomeTab() {
        agreedBefore();
        return onHomeTab(launch().get());
    }

    /** Taps the home tab of the bottom bar once the app has started; returns the home page. */
    static HomePageFragment onHomeTab(final MainActivity main) {
        waitFor(() -> main.getNavigationBar() != null && main.getNavigationBar().getViewPager() != null);
        // the bar's bottom row: line, then the tabs video, home, welfare, my
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.getNavigationBar().getChildAt(1)).getChildAt(1);
        // Child 1 of that row is the home tab.
        tabs.getChildAt(1).performClick();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the first HomePageFragment the activity holds, or null when the tap created
            // none.
            if (f instanceof HomePageFragment) return (HomePageFragment) f;
        }
        return null;
    }

    /** The page a pager of the fragment shows now (its pagers resume only the current page). */
    static <T extends Fragment> T current(final Fragment parent, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                // found.add returns true, which ends waitFor once a resumed page of the type with
                // a view exists. The list carries the result out of the lambda, which cannot
                // assign a local variable.
                if (type.isInstance(f) && f.isResumed() && f.getView() != null) return found.add(type.cast(f));
            }
            return false;
        });
        return found.get(0);
    }

    static RecyclerView grid(Fragment list) {
        return list.getView().findViewById(R.id.bn_wallpaper_list_recyclerview);
    }

    static String tabTexts(TabLayout tabs) {
        StringBuilder sb = new StringBuilder();
        // Joins tab texts with single spaces; a layout with no tabs gives the empty string.
        for (int i = 0; i < tabs.getTabCount(); i++) sb.append(i > 0 ? " " : "").append(tabs.getTabAt(i).getText());
        return sb.toString();
    }

    /** The text of the grid's footer row (progress, then text), shown by scrolling to it. */
    static String footerText(RecyclerView grid) {
        // The footer is always the adapter's last row.
        int last = grid.getAdapter().getItemCount() - 1;
        grid.scrollToPosition(last);
        idle();
        // A second frame lets work posted during the first layout run before the holder is looked
        // up.
        idle();
        RecyclerView.ViewHolder footer = grid.findViewHolderForAdapterPosition(last);
        // findViewHolderForAdapterPosition returns null when the footer was not laid out, and the
        // test then fails here with NullPointerException.
        return ((TextView) ((ViewGroup) footer.itemView).getChildAt(1)).getText().toString();
    }
}
