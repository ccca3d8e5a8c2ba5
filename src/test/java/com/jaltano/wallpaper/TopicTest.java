/*
 * Runs the home banner's topic card end to end under Robolectric. The like flow opens
 * SpecialActivity for a result and taps its heart. It checks the request sent to
 * /wallp/topic/like, then hands the finished activity's result back to MainActivity and waits for
 * the banner card to show the same count. The hot-topic tests open HotSpecialActivity from the
 * banner's go link, wait for a first page of 10 plus a footer row, and drive load-more by
 * scrolling to that footer. All helpers share the `server` from AppTestCase, reading its last
 * reply and params per path, and they find the card by the title FIRST among whatever pages the
 * pager has laid out.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.home.widget.HomePageFragment;
import com.jaltano.wallpaper.home.widget.HotSpecialActivity;
import com.jaltano.wallpaper.home.widget.SpecialActivity;
import com.wallp.dczt.nearme.gamecenter.R;
import com.youth.banner.Banner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

public class TopicTest extends AppTestCase {
    /**
     * Title of the first topic in the server's list; card() matches on it, and the like flow
     * checks that the topic handed to SpecialActivity carries it.
     */
    private static final String FIRST = "春日限定";

    @Test
    public void bannerTopicIsLikedAndUnlikedAndTheCountGoesBackToTheBanner() {
        HomePageFragment home = HomeTest.startOnHomeTab();
        final Banner banner = banner(home);
        // The baseline is read from the card itself, so the test holds for whatever like count the
        // banner reply carries.
        int likes = Integer.parseInt(likeCount(card(banner)));
        // liked on the topic page: the card shows one more; unliked on a second visit: the count is back
        likeOnTopicPage(home, banner, "1", likes + 1);
        likeOnTopicPage(home, banner, "2", likes);
    }

    /** Enters the first topic from its banner card, taps the heart and goes back; the card shows the new count. */
    private static void likeOnTopicPage(HomePageFragment home, final Banner banner, String op, final int expected) {
        MainActivity main = (MainActivity) home.getActivity();
        card(banner).findViewById(R.id.btn_enter).performClick();
        // The next for-result start is taken off the queue, so each visit sees only its own
        // intent; receiveResult below pairs the result with request code 1001 through this same
        // intent.
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SpecialActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(1001, sent.requestCode);
        BannerEntity topic = (BannerEntity) sent.intent.getSerializableExtra("banner");
        assertEquals(FIRST, topic.getTitle());

        // setup() runs create, start and resume, so the views exist and the page's own load has
        // begun before the heart is tapped.
        SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class, sent.intent).setup().get();
        final TextView count = special.findViewById(R.id.tv_like_count);
        special.findViewById(R.id.iv_btn_like).performClick();
        // The count text is polled rather than read once, because the like reply reaches the view
        // asynchronously.
        waitFor(() -> count.getText().toString().equals("" + expected));
        Map<String, String> asked = server.lastParams("/wallp/topic/like");
        // Both params are joined so that one assertion reports both; for example, topic id 7 on
        // the first visit must give "7/1".
        assertEquals(topic.getId() + "/" + op, asked.get("topicid") + "/" + asked.get("op"));
        special.findViewById(R.id.btn_wallpaper_special_back).performClick();
        // Finishing proves the back button ended the page; the result code and intent read below
        // are whatever it set before that.
        assertTrue(special.isFinishing());

        ShadowActivity done = shadowOf(special);
        // Separately built activities don't get each other's results, so the result is passed to
        // MainActivity by hand; only after this is the banner card expected to show the new count.
        shadowOf(main).receiveResult(sent.intent, done.getResultCode(), done.getResultIntent());
        // card(banner) can be null while the pager lays its pages out again, so it is checked
        // before the count is read.
        waitFor(() -> card(banner) != null && likeCount(card(banner)).equals("" + expected));
    }

    @Test
    public void hotTopicsOpenFromTheBannerAndLoadASecondPage() throws Exception {
        // all 13 topics (slides and others): a page of 10, then scrolling to its end asks the other 3
        final RecyclerView list = hotTopics();
        // Read right after the first load, so this is the 10-topic reply; the second page is
        // appended to it below, and adapter positions then index one array.
        JSONArray topics = lastTopicPage();
        // Lets the list lay out its rows so that child 0 exists for the title check.
        idle();
        assertEquals(FIRST, title(list.getChildAt(0)));
        list.smoothScrollToPosition(10);
        // 13 topics plus the footer row the adapter adds.
        waitFor(() -> list.getAdapter().getItemCount() == 13 + 1);
        Map<String, String> asked = server.lastParams("/wallp/topic/list");
        // The second request starts at offset 10 with the same limit of 10; only 3 topics come
        // back, which ends the list.
        assertEquals("10/10", asked.get("offset") + "/" + asked.get("limit"));
        JSONArray more = lastTopicPage();
        // JSONArray.put appends, so topics covers positions 0 to 12 in adapter order.
        for (int i = 0; i < more.length(); i++) topics.put(more.get(i));
        assertEquals("已无更多数据!", HomeTest.footerText(list));

        // the cards at the end reuse earlier ones: each shows its own topic and thumbnails (雨天心情 has 2)
        assertEquals("雨天心情", topics.getJSONObject(10).getString("title"));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children are only the rows laid out now, so each one is mapped back to its adapter
            // position before it is compared with topics.
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            if (position >= topics.length()) continue; // the footer
            JSONObject topic = topics.getJSONObject(position);
            RecyclerView thumbs = list.getChildAt(i).findViewById(R.id.rv_banner_container);
            assertEquals(topic.getString("title"), title(list.getChildAt(i)));
            // The title is the failure message; the nested list must hold exactly that topic's
            // image_list_url count, which catches a reused card still bound to another topic's
            // thumbnails.
            assertEquals(topic.getString("title"), topic.getJSONArray("image_list_url").length(),
                    thumbs.getAdapter().getItemCount());
        }
    }

    @Test
    public void refusedSecondPageIsAskedAgainFromTheFooter() {
        final RecyclerView list = hotTopics();
        // Only the next reply on this path is edited: the second page comes back with ret 0, and
        // the retry gets the normal reply.
        server.editNext("/wallp/topic/list", r -> r.put("ret", 0));
        list.smoothScrollToPosition(10);
        // the footer is read once the refusal is sent (reading it scrolls the list, which would stop the load-more)
        waitFor(() -> server.lastReply("/wallp/topic/list").startsWith("{\"ret\":0"));
        waitFor(() -> "数据加载失败, 点击重试".equals(HomeTest.footerText(list)));
        // Position 10 is the footer row after the 10 topics; clicking it asks for the second page
        // again.
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        // The retried request brings the remaining 3 topics.
        waitFor(() -> list.getAdapter().getItemCount() == 13 + 1);
    }

    /** 热门专题 opened from the banner's "go" link, once its first page of 10 is shown. */
    private static RecyclerView hotTopics() {
        HomePageFragment home = HomeTest.startOnHomeTab();
        card(banner(home)).findViewById(R.id.bn_find_banner_go).performClick();
        // The go link opens the list with a plain start, not for a result, so the plain queue of
        // started activities is read.
        Intent sent = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(HotSpecialActivity.class.getName(), sent.getComponent().getClassName());

        HotSpecialActivity hot = Robolectric.buildActivity(HotSpecialActivity.class, sent).setup().get();
        final RecyclerView list = hot.findViewById(R.id.rv_wallpaper_hot_special_list);
        // The adapter is null until the first reply arrives; 10 + 1 counts the footer row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10 + 1);
        return list;
    }

    /** The topics of the last page the stand-in served. */
    private static JSONArray lastTopicPage() throws Exception {
        // Parses the raw reply text down to content.topics; a JSONException propagates if the last
        // reply lacks that path.
        return new JSONObject(server.lastReply("/wallp/topic/list")).getJSONObject("content").getJSONArray("topics");
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.tv_banner_title)).getText().toString();
    }

    private static String likeCount(View card) {
        return ((TextView) card.findViewById(R.id.tv_like_count)).getText().toString();
    }

    private static Banner banner(HomePageFragment home) {
        final Banner banner = home.getView().findViewById(R.id.bn_fragment_find_banner);
        // Callers get the banner only once the FIRST card has been laid out.
        waitFor(() -> card(banner) != null);
        return banner;
    }

    /** The banner's card of the first topic, among the cards its pager has laid out. */
    private static View card(Banner banner) {
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0; its children are the
        // pages laid out at this moment.
        ViewGroup pages = (ViewGroup) banner.getViewPager2().getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            TextView title = pages.getChildAt(i).findViewById(R.id.tv_banner_title);
            if (FIRST.equals(title.getText().toString())) return pages.getChildAt(i);
        }
        // Null when the first topic's page is not laid out; callers poll through that.
        return null;
    }
}
