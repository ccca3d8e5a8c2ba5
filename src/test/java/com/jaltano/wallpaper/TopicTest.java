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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

public class TopicTest extends AppTestCase {
    private static final String FIRST = "春日限定";

    @Test
    public void bannerTopicIsLikedAndUnlikedAndTheCountGoesBackToTheBanner() {
        HomePageFragment home = HomeTest.startOnHomeTab();
        MainActivity main = (MainActivity) home.getActivity();
        final Banner banner = banner(home);
        card(banner).findViewById(R.id.btn_enter).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SpecialActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(1001, sent.requestCode);
        final BannerEntity topic = (BannerEntity) sent.intent.getSerializableExtra("banner");
        assertEquals(FIRST, topic.getTitle());
        final int likes = topic.getLike_count();

        SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class, sent.intent).setup().get();
        final TextView count = special.findViewById(R.id.tv_like_count);
        assertEquals("" + likes, count.getText().toString());
        View like = special.findViewById(R.id.iv_btn_like);
        String[] ops = {"1", "2", "1"};
        for (int i = 0; i < ops.length; i++) {
            final String expected = "" + (likes + (i % 2 == 0 ? 1 : 0));
            like.performClick();
            waitFor(() -> count.getText().toString().equals(expected));
            Map<String, String> asked = server.lastParams("/wallp/topic/like");
            assertEquals(topic.getId() + "/" + ops[i], asked.get("topicid") + "/" + asked.get("op"));
        }
        special.findViewById(R.id.btn_wallpaper_special_back).performClick();
        assertTrue(special.isFinishing());

        ShadowActivity done = shadowOf(special);
        shadowOf(main).receiveResult(sent.intent, done.getResultCode(), done.getResultIntent());
        waitFor(() -> card(banner) != null && ((TextView) card(banner).findViewById(R.id.tv_like_count)).getText()
                .toString().equals("" + (likes + 1)));
    }

    @Test
    public void hotTopicsOpenFromTheBannerAndEndAfterAShortPage() {
        HomePageFragment home = HomeTest.startOnHomeTab();
        card(banner(home)).findViewById(R.id.bn_find_banner_go).performClick();
        Intent sent = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(HotSpecialActivity.class.getName(), sent.getComponent().getClassName());

        HotSpecialActivity hot = Robolectric.buildActivity(HotSpecialActivity.class, sent).setup().get();
        final RecyclerView list = hot.findViewById(R.id.rv_wallpaper_hot_special_list);
        // all 5 topics (slides and others) in one page shorter than the limit of 10
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5 + 1);
        Map<String, String> asked = server.lastParams("/wallp/topic/list");
        assertEquals("0/10", asked.get("offset") + "/" + asked.get("limit"));
        idle();
        assertEquals(FIRST, ((TextView) list.getChildAt(0).findViewById(R.id.tv_banner_title)).getText().toString());
        assertEquals("已无更多数据!", HomeTest.footerText(list));
    }

    private static Banner banner(HomePageFragment home) {
        final Banner banner = home.getView().findViewById(R.id.bn_fragment_find_banner);
        waitFor(() -> card(banner) != null);
        return banner;
    }

    /** The banner's card of the first topic, among the cards its pager has laid out. */
    private static View card(Banner banner) {
        ViewGroup pages = (ViewGroup) banner.getViewPager2().getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            TextView title = pages.getChildAt(i).findViewById(R.id.tv_banner_title);
            if (FIRST.equals(title.getText().toString())) return pages.getChildAt(i);
        }
        return null;
    }
}
