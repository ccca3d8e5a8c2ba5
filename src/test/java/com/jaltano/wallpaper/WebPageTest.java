/*
 * Checks that the app's web entry points load the expected URLs: popups on three main tabs, the
 * second welfare banner and the two start-dialog links, plus the web page's refresh, close and
 * back buttons. Each test clicks real views. Then page finds the full-screen WebViewFragment by
 * the tag fsWebView in the platform fragment manager, webViewIn walks down to its WebView, and
 * Robolectric's ShadowWebView gives the last loaded URL. forUser rebuilds the expected URLs from
 * what server recorded for /wallp/user/init, so that call must already have been made.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltano.wallpaper.home.widget.HomePageFragment;
import com.jaltano.wallpaper.my.widget.MyPageFragment;
import com.jaltano.wallpaper.video.widget.VideoPageFragment;
import com.jaltano.wallpaper.view.webview.WebViewFragment;
import com.wallp.dczt.nearme.gamecenter.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

public class WebPageTest extends AppTestCase {

    /**
     * Calls idle() before the lookup so that a page opened or closed by the click just before is
     * seen. It gives null when no fragment tagged fsWebView is added, and the close checks rely on
     * that.
     */
    private static WebViewFragment page(Activity activity) {
        idle();
        return (WebViewFragment) activity.getFragmentManager().findFragmentByTag("fsWebView");
    }

    /**
     * Depth-first search that returns the first WebView found, the view itself included. The loop
     * runs only for a ViewGroup, and null comes back when no WebView lies below.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String loadedUrl(Activity activity) {
        return shadowOf(webViewIn(page(activity).getView())).getLastLoadedUrl();
    }

    /** An activity page as the user's: the page URL plus the app's and the user's fields the stand-in knows. */
    private static String forUser(String url, String actid) throws Exception {
        // did and appv come from the request the app sent, and uid and token from the content of
        // its reply. The fields are joined in a fixed order because the tests compare whole
        // strings.
        Map<String, String> sent = server.lastParams("/wallp/user/init");
        JSONObject user = new JSONObject(server.lastReply("/wallp/user/init")).getJSONObject("content");
        // The url must carry no query of its own, since "?" is appended. For actid tiantianred the
        // result runs appid=1001, did, appv, uid, token, then "&actid=tiantianred&webv=1".
        return url + "?appid=1001&did=" + sent.get("did") + "&appv=" + sent.get("appv") + "&uid="
                + user.getString("uid") + "&token=" + user.getString("token") + "&actid=" + actid + "&webv=1";
    }

    /**
     * Tabs 0, 1 and 3 each show a popup whose URL comes from the popups object of the init reply
     * (hot, find, my). The my popup takes a different actid from the other two.
     */
    @Test
    public void tabPopupsOpenTheirPagesAndClose() throws Exception {
        final MainActivity activity = MainTabsTest.started();
        JSONObject popups = new JSONObject(server.lastReply("/wallp/user/init")).getJSONObject("content")
                .getJSONObject("popups");
        tabPopupOpensPageAndCloses(activity, 0, VideoPageFragment.class,
                forUser(popups.getJSONObject("hot").getString("url"), "luckturntable"));
        tabPopupOpensPageAndCloses(activity, 1, HomePageFragment.class,
                forUser(popups.getJSONObject("find").getString("url"), "luckturntable"));
        tabPopupOpensPageAndCloses(activity, 3, MyPageFragment.class,
                forUser(popups.getJSONObject("my").getString("url"), "tiantianred"));
    }

    private static void tabPopupOpensPageAndCloses(MainActivity activity, int tab, Class<?> type, String url) {
        MainTabsTest.tapTab(activity, tab);
        // A one-element array lets the lambda hand the found view out, since it may only capture
        // effectively final locals.
        final View[] root = new View[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) root[0] = f.getView();
            return root[0] != null && root[0].findViewById(R.id.rl_popup_container).getVisibility() == View.VISIBLE;
        });
        root[0].findViewById(R.id.iv_popup_view).performClick();
        assertEquals(url, loadedUrl(activity));
        root[0].findViewById(R.id.btn_popup_close).performClick();
        assertEquals(View.GONE, root[0].findViewById(R.id.rl_popup_container).getVisibility());
    }

    @Test
    public void welfareBannerOpensRedPage() throws Exception {
        final MainActivity activity = MainTabsTest.started();
        MainTabsTest.tapTab(activity, 2);
        // The listener is awaited as well as the view, because a click before it is set would do
        // nothing and no page would open.
        waitFor(() -> activity.findViewById(R.id.iv_welfre_activity2) != null
                && activity.findViewById(R.id.iv_welfre_activity2).hasOnClickListeners());
        activity.findViewById(R.id.iv_welfre_activity2).performClick();
        String red = new JSONObject(server.lastReply("/wallp/welfare/init")).getJSONObject("content")
                .getJSONArray("img_info").getJSONObject(1).getString("url");
        assertEquals(forUser(red, "tiantianred"), loadedUrl(activity));
    }

    /**
     * Calls onClick on the ClickableSpan in the start dialog's contact text whose covered text
     * equals text exactly, brackets included. performClick on the TextView would not reach a span.
     * When no span matches, nothing happens and the next URL check fails.
     */
    private static void tapLink(Activity activity, String text) {
        TextView tv = activity.getFragmentManager().findFragmentByTag("start_protocol").getView().findViewById(R.id.bn_tv_contact);
        Spanned s = (Spanned) tv.getText();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(text)) span.onClick(tv);
        }
    }

    @Test
    public void startDialogLinksOpenPagesWithNavBar() {
        Activity activity = launch().get();
        tapLink(activity, "《隐私政策》");
        assertEquals("https://api.wallpaper.example/index/privacy/index/1001", loadedUrl(activity));
        ShadowWebView web = shadowOf(webViewIn(page(activity).getView()));
        page(activity).getView().findViewById(R.id.bn_btn_refresh).performClick();
        assertEquals(1, web.getReloadInvocations());
        page(activity).getView().findViewById(R.id.bn_btn_close).performClick();
        assertNull(page(activity));
        // back to the start dialog
        assertNotNull(activity.getFragmentManager().findFragmentByTag("start_protocol"));

        tapLink(activity, "《用户协议》");
        assertEquals("https://api.wallpaper.example/index/privacy/user/1001", loadedUrl(activity));
        // The second link opens a new page with its own WebView, so its shadow is fetched again
        // and its counts start from zero.
        web = shadowOf(webViewIn(page(activity).getView()));
        // With history the back button goes back inside the WebView and the page stays. With none,
        // the second click closes the page.
        web.setCanGoBack(true);
        page(activity).getView().findViewById(R.id.bn_btn_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        page(activity).getView().findViewById(R.id.bn_btn_back).performClick();
        assertNull(page(activity));
        assertTrue(activity.getFragmentManager().findFragmentByTag("start_protocol").isAdded());
    }
}
