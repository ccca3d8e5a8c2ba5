/*
 * Tests the first launch. The privacy dialog appears before any permission is requested. Agreeing
 * stores the agreement, asks for phone state and storage permission and, once both are granted,
 * opens the main screen as a guest. Declining finishes the activity and kills the process without
 * storing the agreement.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.video.widget.VideoPageFragment;
import com.jaltano.wallpaper.view.fragment.StartProtocolFragment;
import com.wallp.dczt.nearme.gamecenter.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;

public class FirstStartTest extends AppTestCase {

    private static StartProtocolFragment protocolDialog(MainActivity activity) {
        // Idling first lets pending fragment transactions commit, so a dismissed dialog is gone
        // from the tag lookup and a newly shown one is found.
        idle();
        return (StartProtocolFragment) activity.getFragmentManager().findFragmentByTag("start_protocol");
    }

    private static boolean agreed() {
        return SpUtil.getInstance().getBoolean(app(), StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW);
    }

    @Test
    public void firstStartAgreeAskPermissionsThenHotPageAndTabs() throws Exception {
        final MainActivity activity = launch().get();
        StartProtocolFragment dialog = protocolDialog(activity);
        assertTrue(dialog.getDialog().isShowing());
        // No permission request may come before the user has agreed.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        dialog.getView().findViewById(R.id.bn_btn_right).performClick();
        assertNull(protocolDialog(activity));
        assertTrue(agreed());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        // the user allows both; the host then delivers the answer
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        // The result is delivered by the test, because the recorded request is not answered on its
        // own.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertHotPageInFourTabs(activity);
        // a guest: sent no uid, stored the one the stand-in gave
        assertEquals("", server.lastParams("/wallp/user/init").get("uid"));
        String uid = SpUtil.getInstance().getSpData(app(), "wallpaper_app", "uid");
        assertEquals(new JSONObject(server.lastReply("/wallp/user/init")).getJSONObject("content").getString("uid"), uid);
    }

    /** Tab 0 got the first page of hot videos: 10 of the 13 kind-1 "hot" items (no other type has 10). */
    private static void assertHotPageInFourTabs(final MainActivity activity) {
        // waitFor keeps the looper running until the navigation bar and then the video list exist.
        waitFor(() -> activity.getNavigationBar() != null);
        assertEquals(4, activity.getNavigationBar().getViewPager().getAdapter().getCount());
        waitFor(() -> activity.findViewById(R.id.rv_wallpaper_live_list) != null);
        List<Imges> videos = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Reads the list given to the VideoPageFragment as its data argument; if several are
            // present, the last one found is checked.
            if (f instanceof VideoPageFragment) videos = (List<Imges>) f.getArguments().getSerializable("data");
        }
        assertEquals(10, videos.size());
        for (Imges img : videos) assertTrue(img.getUrl().contains(".mp4"));
    }

    @Test
    public void declineClosesTheApp() {
        // A fixed pid lets wasKilled confirm that declining killed this process.
        ShadowProcess.setPid(4242);
        MainActivity activity = launch().get();
        protocolDialog(activity).getView().findViewById(R.id.bn_btn_left).performClick();
        assertNull(protocolDialog(activity));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4242));
        assertFalse(agreed());
    }
}
