/*
 * Goes from the home tab's search box to SearchActivity and checks its hot words, the three result
 * tabs and the request each tab sends. It also checks the search history, which survives the
 * screen being destroyed and can be edited one entry at a time or cleared. The helpers type and
 * submit text, leave the results, and read the history list. Each helper idles the main looper so
 * the views reflect the last click.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.jaltano.wallpaper.home.widget.HomePageFragment;
import com.jaltano.wallpaper.home.widget.SearchActivity;
import com.jaltano.wallpaper.manager.find.SearchManager;
import com.jaltano.wallpaper.my.widget.MyPhotoListFragment;
import com.wallp.dczt.nearme.gamecenter.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class SearchTest extends AppTestCase {

    @Test
    public void searchByHotWordAndTextInThreeKindsWithHistory() {
        HomePageFragment home = HomeTest.startOnHomeTab();
        home.getView().findViewById(R.id.rl_search_view).performClick();
        Intent sent = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), sent.getComponent().getClassName());
        // Robolectric records started activities without starting them, so the intent from the
        // home tab is launched by hand.
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, sent).setup();
        SearchActivity s = screen.get();
        final ChipGroup chips = s.findViewById(R.id.cg_hot_view);
        // The hot words come from the server, so the test waits for all eight chips.
        waitFor(() -> chips.getChildCount() == 8);

        // An empty query only shows a toast and leaves the results hidden.
        search(s, "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, s.findViewById(R.id.rl_search_content).getVisibility());

        // hot word 城市: 1 live wallpaper in the first tab (kind 1), none in the third (kind 3)
        assertEquals("城市", ((Chip) chips.getChildAt(5)).getText().toString());
        chips.getChildAt(5).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.rl_search_content).getVisibility());
        assertEquals("动态壁纸 静态壁纸 精选头像", HomeTest.tabTexts(s.findViewById(R.id.tl_tablist)));
        // One result means the first tab's grid holds two rows, counting the footer.
        results(s, 1);
        ((TabLayout) s.findViewById(R.id.tl_tablist)).getTabAt(2).view.performClick();
        results(s, 0);
        // The last search request came from the third tab, and its keyword, kind and offset are
        // joined into one string so a single check covers them.
        Map<String, String> asked = server.lastParams("/wallp/search/results");
        assertEquals("城市/3/0", asked.get("kw") + "/" + asked.get("imgkind") + "/" + asked.get("offset"));
        // the first tab, which the pager dropped two tabs away, searches again and lists its result
        HomeTest.dropped(s.findViewById(R.id.vp_search_pager), 0);
        ((TabLayout) s.findViewById(R.id.tl_tablist)).getTabAt(0).view.performClick();
        results(s, 1);

        search(s, "猫咪");
        // Leaving the results shows the history, newest first.
        back(s);
        assertEquals("猫咪 城市", history(s));
        // pick 城市 from the history: searched again and moved to the front
        lv(s).getChildAt(1).performClick();
        assertEquals("城市", ((EditText) s.findViewById(R.id.edt_search)).getText().toString());
        back(s);
        assertEquals("城市 猫咪", history(s));
        // the history outlives the screen
        screen.pause().stop().destroy();
        s = Robolectric.buildActivity(SearchActivity.class, new Intent(app(), SearchActivity.class)).setup().get();
        assertEquals("城市 猫咪", history(s));
        // The close button removes only its own entry.
        lv(s).getChildAt(0).findViewById(R.id.btn_close).performClick();
        assertEquals("猫咪", history(s));
        s.findViewById(R.id.btn_clear).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_history_prompt).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ll_s_history_container).getVisibility());
        // Clearing empties the stored list as well as the view.
        assertTrue(SearchManager.getInstance().getHistoryList(s).isEmpty());
    }

    private static void search(SearchActivity s, String text) {
        ((EditText) s.findViewById(R.id.edt_search)).setText(text);
        s.findViewById(R.id.tv_search).performClick();
        idle();
    }

    private static void back(SearchActivity s) {
        s.findViewById(R.id.ll_back).performClick();
        idle();
        // The second idle lets work posted during the first round run too.
        idle();
    }

    private static ListView lv(SearchActivity s) {
        return s.findViewById(R.id.lv_s_history_list);
    }

    private static String history(SearchActivity s) {
        // Idles first so the list shows the latest change.
        idle();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv(s).getChildCount(); i++) {
            // Entries are joined with single spaces in list order, as in 猫咪 城市.
            sb.append(i > 0 ? " " : "").append(((TextView) lv(s).getChildAt(i).findViewById(R.id.tv_history_text)).getText());
        }
        return sb.toString();
    }

    /** Waits until the result tab shown now lists n wallpapers (plus the footer row). */
    private static void results(SearchActivity s, final int n) {
        waitFor(() -> {
            for (Fragment f : s.getSupportFragmentManager().getFragments()) {
                // The resumed result fragment is the tab shown now, and any other tabs the pager
                // keeps are skipped.
                if (f instanceof MyPhotoListFragment && f.isResumed()) {
                    RecyclerView grid = HomeTest.grid(f);
                    // The count includes the footer row, hence n + 1.
                    return grid.getAdapter() != null && grid.getAdapter().getItemCount() == n + 1;
                }
            }
            // No result tab is resumed yet, so keep waiting.
            return false;
        });
    }
}
