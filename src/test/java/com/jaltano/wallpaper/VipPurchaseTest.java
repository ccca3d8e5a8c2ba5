/*
 * Walks the VIP purchase from the home tab's button into OpenVipActivity, then into
 * PaymentActivity, which is built from the recorded for-result intent. For WeChat, the order made
 * at /wallp/fu/init must go out as an ACTION_VIEW of its data URL. When the activity comes back to
 * the front, the app asks /wallp/fu/state: an unpaid order gives a toast and the page stays, while
 * a paid one finishes with RESULT_PAID, which makes OpenVipActivity finish once handed back. For
 * Alipay, the same URL is loaded in a WebView inside a DialogFragment tagged buyView, and back
 * cancels. field() pulls values straight out of the raw init reply.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltano.wallpaper.home.widget.HomePageFragment;
import com.jaltano.wallpaper.my.widget.OpenVipActivity;
import com.jaltano.wallpaper.my.widget.PaymentActivity;
import com.wallp.dczt.nearme.gamecenter.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Opening VIP: the packages from init, paying by WeChat (external app) or Alipay (web page); orders stay unpaid. */
public class VipPurchaseTest extends AppTestCase {

    @Test
    public void weChatOrderStaysUnpaidUntilTheServerMarksItPaid() {
        Activity vip = openVip();
        GridView packages = vip.findViewById(R.id.gv_wallpaper_open_vip_amount_list);
        // The three packages are laid out in the grid order the init data gives.
        assertEquals("￥18/月", text(packages.getChildAt(0), R.id.tv_vip_amount));
        assertEquals("￥98/年", text(packages.getChildAt(1), R.id.tv_vip_amount));
        assertEquals("￥198元", text(packages.getChildAt(2), R.id.tv_vip_amount));
        // Selects the first package, the monthly one.
        packages.getChildAt(0).performClick();
        ActivityController<PaymentActivity> pay = pay(vip);
        // The payment screen repeats the chosen package's amount.
        assertEquals("￥18元", text(pay.get().getWindow().getDecorView(), R.id.tv_paytment_amount));

        String sn = payByWeChat(pay);
        // total is sent in hundredths: ￥18 becomes 1800.
        assertEquals("1800", server.lastParams("/wallp/fu/init").get("total")); // vip.1month
        // Pause through resume stands for leaving to the pay app and coming back; after this cycle
        // the app must ask about the order by its sn.
        pay.pause().stop().restart().start().resume(); // back from the pay app without paying
        waitFor(() -> "取消付款, 订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sn, server.lastParams("/wallp/fu/state").get("sn"));
        assertFalse(pay.get().isFinishing());

        // A second tap makes a new order, and only that sn is marked paid.
        String paid = payByWeChat(pay);
        server.markPaid(paid);
        pay.pause().stop().restart().start().resume();
        waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.get().isFinishing());
        assertEquals(PaymentActivity.RESULT_PAID, shadowOf(pay.get()).getResultCode());
        // The for-result intent is taken off the queue only now, because pay() merely peeked at
        // it; receiveResult needs it to pair the request code.
        shadowOf(vip).receiveResult(shadowOf(vip).getNextStartedActivityForResult().intent,
                shadowOf(pay.get()).getResultCode(), shadowOf(pay.get()).getResultIntent());
        assertTrue(vip.isFinishing());
    }

    @Test
    public void alipayOpensThePayPageAndBackCancels() {
        Activity vip = openVip();
        ActivityController<PaymentActivity> pay = pay(vip); // the preselected lifetime package
        pay.get().findViewById(R.id.btn_wallpaper_payment_alipay).performClick();
        // The dialog is added only after the init reply arrives.
        waitFor(() -> pay.get().getFragmentManager().findFragmentByTag("buyView") != null);
        // kind 2 is sent for Alipay, as kind 1 is for WeChat in payByWeChat.
        assertEquals("2 vip.lifetime", server.lastParams("/wallp/fu/init").get("kind") + " "
                + server.lastParams("/wallp/fu/init").get("product_id"));
        DialogFragment page = (DialogFragment) pay.get().getFragmentManager().findFragmentByTag("buyView");
        // The WebView is added at run time as the frame's first child.
        WebView web = (WebView) ((ViewGroup) page.getView().findViewById(R.id.bn_frameLayout)).getChildAt(0);
        assertEquals(field("data"), shadowOf(web).getLastLoadedUrl());

        // Back reaches the dialog as an ACTION_UP key event, which is what brings up the cancel
        // toast.
        page.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> "取消购买".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Home tab, 免广告 button, as the user goes. */
    private static Activity openVip() {
        final MainActivity a = MainTabsTest.started();
        waitFor(() -> home(a) != null);
        MainTabsTest.tapTab(a, 1);
        home(a).findViewById(R.id.btn_exempt_ad).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(OpenVipActivity.class.getName(), intent.getComponent().getClassName());
        Activity vip = Robolectric.buildActivity(OpenVipActivity.class, intent).setup().get();
        GridView packages = vip.findViewById(R.id.gv_wallpaper_open_vip_amount_list);
        // The packages come from init data, so this waits until all three are laid out.
        waitFor(() -> packages.getChildCount() == 3);
        return vip;
    }

    private static ActivityController<PaymentActivity> pay(Activity vip) {
        vip.findViewById(R.id.btn_wallpaper_open_vip_charge).performClick();
        // Peeked, not taken, so the intent stays queued for receiveResult at the end of the paid
        // flow.
        Intent intent = shadowOf(vip).peekNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup();
    }

    /** Taps WeChat pay: the order is made and its pay URL goes to the pay app; returns its sn. */
    private static String payByWeChat(ActivityController<PaymentActivity> pay) {
        // Cleared so that the wait below can only see the intent started by this tap.
        shadowOf(pay.get()).clearNextStartedActivities();
        pay.get().findViewById(R.id.btn_wallpaper_payment_wx).performClick();
        waitFor(() -> shadowOf(pay.get()).peekNextStartedActivity() != null);
        Intent view = shadowOf(pay.get()).getNextStartedActivity();
        // Action and kind are joined so that one assertion reports both.
        assertEquals(Intent.ACTION_VIEW + " 1", view.getAction() + " " + server.lastParams("/wallp/fu/init").get("kind"));
        assertEquals(field("data"), view.getDataString());
        return field("sn");
    }

    /** A field of the order /wallp/fu/init made last. */
    private static String field(String name) {
        // The greedy leading .* makes the match take the last "name":"…" pair in the reply; if the
        // name is absent, the reply comes back unchanged.
        return server.lastReply("/wallp/fu/init").replaceAll(".*\"" + name + "\":\"([^\"]*)\".*", "$1");
    }

    private static View home(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment) return f.getView();
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
