/*
 * Checks that the test server, which checks each request's sign, accepts the app's start-up
 * requests. It also checks that an unreachable server shows a network error toast and leaves the
 * main screen unbuilt.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaltano.wallpaper.entity.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RequestRulesTest extends AppTestCase {

    @Test
    public void requestsCarryTheSignOfTheirFieldsWithTheManifestKey() throws Exception {
        MainTabsTest.started();
        final String uid = UserInfo.getUserInfo().getUid();
        // Waits until the banner has been requested with the current uid before reading the three
        // replies below.
        waitFor(() -> server.lastParams("/wallp/topic/slide") != null
                && uid.equals(server.lastParams("/wallp/topic/slide").get("uid")));
        // the stand-in checks each sign against its fields and the manifest's key, and refuses a wrong one
        for (String path : new String[]{"/wallp/user/init", "/wallp/image/list", "/wallp/topic/slide"}) {
            // A ret of 1 in each reply means the server accepted that request's sign.
            assertEquals(path, 1, new JSONObject(server.lastReply(path)).getInt("ret"));
        }
    }

    @Test
    public void unreachableServerIsShownAndNothingLoads() throws Exception {
        // Stopped before the launch so the app's first request already fails.
        server.stop();
        try {
            agreedBefore();
            MainActivity activity = launch().get();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("初始化失败, 网络连接失败, 请检查网络", ShadowToast.getTextOfLatestToast());
            // A null navigation bar means the main screen was never built after init failed.
            assertNull(activity.getNavigationBar());
        } finally {
            // Restarted in finally so later tests find the server up even when an assertion fails.
            server.start();
        }
    }
}
