/*
 * Drives the welfare tab of a started MainActivity through clicks and checks what the user sees:
 * toasts, button and countdown texts, the gold count, and the parameters server recorded. Every
 * check polls with waitFor, since answers arrive asynchronously. Views are looked up again through
 * the helpers each time, because a refresh or notifyDataSetChanged can rebind rows. openWelfare
 * must run first; it waits for the tab fragment and its sign-in button.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.entity.WelfareInfo;
import com.jaltano.wallpaper.welfare.widget.WallpaperWelfareFragment;
import com.wallp.dczt.nearme.gamecenter.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The welfare tab: sign-in and its doubled reward, ad rewards with their countdown, tasks. */
public class WelfareTest extends AppTestCase {

    @Test
    public void signInThenDoubledRewardThenNoMoreSignIn() {
        MainActivity a = openWelfare();
        View page = page(a);
        TextView btn = page.findViewById(R.id.btn_signin);
        // The button reads 签到 only once the welfare data has been bound, so clicking earlier would
        // not sign in.
        waitFor(() -> "签到".contentEquals(btn.getText()));
        btn.performClick();
        waitFor(() -> "签到成功, 获得金币: 100".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "再领第1天签到翻倍奖励".contentEquals(btn.getText()));
        assertEquals("已签", text(cell(page, R.id.rv_signin_list, 0), R.id.tv_signin_text));
        assertEquals("100", text(page, R.id.tv_gold_num));

        btn.performClick();
        waitFor(() -> "签到成功, 获得金币: 200".equals(ShadowToast.getTextOfLatestToast()));
        // left_reward_num went from 1 to 0: the day offers the lucky wheel instead of a sign-in
        waitFor(() -> "免费抽1000万金币".contentEquals(btn.getText()));
        // 100 from the sign-in plus 200 from the doubled reward.
        assertEquals("300", text(page, R.id.tv_gold_num));

        // the signed day stays signed after a reload, and its button opens the lucky wheel page
        welfare(a).onRefresh();
        waitFor(() -> "已连续签到 1 天".equals(text(page(a), R.id.tv_signin_info)));
        assertEquals("免费抽1000万金币", text(page(a), R.id.btn_signin));
        page(a).findViewById(R.id.btn_signin).performClick();
        idle();
        assertNotNull(a.getFragmentManager().findFragmentByTag("fsWebView"));
    }

    @Test
    public void adRewardStartsCountdownThatGoesDownASecondASecond() {
        MainActivity a = openWelfare();
        ad(a, 0).performClick();
        waitFor(() -> "领取奖励成功, 金币: 300".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(ad(a, 0), R.id.tv_signin_text).matches("\\d\\d:\\d\\d"));
        assertEquals("300", text(page(a), R.id.tv_gold_num));
        String before = text(ad(a, 0), R.id.tv_signin_text);
        ad(a, 0).performClick();
        waitFor(() -> "还未到时间, 不能重复观看".equals(ShadowToast.getTextOfLatestToast()));

        // the reward rebound the card: one countdown runs, 5 s take 5 s off (one more or less as frames fall)
        for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String after = text(ad(a, 0), R.id.tv_signin_text);
        assertTrue(before + " -> " + after, Math.abs(seconds(before) - seconds(after) - 5) <= 1);
        assertEquals("看视频领金币", text(ad(a, 1), R.id.tv_signin_text)); // the other ads are ready
    }

    @Test
    public void anAdWithNoWaitTimeStaysReadyWhileTheCountdownRuns() {
        MainActivity a = openWelfare();
        // Only the next reply is edited, so ad 1 comes back with an empty wait_time. The wait on
        // WelfareInfo below shows that reply has been applied before time is advanced.
        server.editNext("/wallp/welfare/init", r -> at(r, "content", "task_info", "ad", 1).put("wait_time", ""));
        welfare(a).onRefresh();
        waitFor(() -> "".equals(WelfareInfo.getWelfareInfo().getTask_info().getAd().get(1).getWait_time()));
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("看视频领金币", text(ad(a, 1), R.id.tv_signin_text));
    }

    @Test
    public void taskIsReceivedDoneAndClaimedOnce() {
        MainActivity a = openWelfare();
        // Read up front so the event push can be matched to this user.
        final String uid = UserInfo.getUserInfo().getUid();
        waitFor(() -> task(a) != null);
        assertEquals("领取任务", text(task(a), R.id.btn_task));
        task(a).findViewById(R.id.btn_task).performClick();
        waitFor(() -> "任务领取成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "去完成".equals(text(task(a), R.id.btn_task)));
        assertEquals("downd", server.lastParams("/wallp/welfare/taskrec").get("task_id"));
        task(a).findViewById(R.id.btn_task).performClick(); // to the video tab, where wallpapers are downloaded
        idle();
        assertEquals(0, a.getNavigationBar().getViewPager().getCurrentItem());

        // the user downloads the wallpaper shown, which is reported; back on the tab the reloaded task waits for its reward
        VideoTabTest.page(VideoTabTest.videoTab(a), 0).findViewById(R.id.ll_wallpaper_download).performClick();
        waitFor(() -> {
            Map<String, String> p = server.lastParams("/wallp/event/push");
            return p != null && "downd".equals(p.get("event")) && uid.equals(p.get("uid"));
        });
        MainTabsTest.tapTab(a, 2);
        waitFor(() -> task(a) != null && "领取奖励".equals(text(task(a), R.id.btn_task)));
        assertTrue(text(task(a), R.id.tv_task_title).endsWith("(1/1)"));
        task(a).findViewById(R.id.btn_task).performClick();
        waitFor(() -> "领取奖励成功, 金币: 100".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "已领取".equals(text(task(a), R.id.btn_task)));
        // 100 from this claim alone.
        assertEquals("100", text(page(a), R.id.tv_gold_num));
        task(a).findViewById(R.id.btn_task).performClick();
        waitFor(() -> "已经领取过该奖励, 不能重复领取".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static MainActivity openWelfare() {
        final MainActivity a = MainTabsTest.started();
        // Both the fragment and its view are awaited, because page(a) throws while welfare(a) is
        // still null; the && keeps page(a) from being called too early.
        waitFor(() -> welfare(a) != null && page(a) != null); // the tab pages are laid out before the user taps a tab
        MainTabsTest.tapTab(a, 2);
        waitFor(() -> page(a).findViewById(R.id.btn_signin) != null);
        return a;
    }

    /**
     * Null until the pager has added the welfare fragment.
     */
    private static WallpaperWelfareFragment welfare(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof WallpaperWelfareFragment) return (WallpaperWelfareFragment) f;
        }
        return null;
    }

    /** The single card that holds the whole welfare page. */
    private static View page(MainActivity a) {
        return welfare(a).getView();
    }

    private static View cell(View page, int listId, int position) {
        // findViewHolderForAdapterPosition gives null while the position is not laid out, which
        // ad() waits out.
        RecyclerView.ViewHolder h = ((RecyclerView) page.findViewById(listId)).findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** An ad row, waited for: after notifyDataSetChanged its holder is back only after the next layout. */
    private static View ad(MainActivity a, int position) {
        waitFor(() -> cell(page(a), R.id.rv_ad_gold_list, position) != null);
        return cell(page(a), R.id.rv_ad_gold_list, position);
    }

    /** The row of the daily task 下载壁纸 (downd). */
    private static View task(MainActivity a) {
        // Only attached children are scanned, so a task row scrolled off screen is not found. The
        // null check covers a page that has no list yet.
        RecyclerView list = page(a).findViewById(R.id.rv_task_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_task_title).startsWith("下载壁纸")) return list.getChildAt(i);
        }
        return null;
    }

    private static int seconds(String mmss) {
        // Expects two-digit minutes, a separator, then seconds: "04:35" gives 4 × 60 + 35 = 275.
        return Integer.parseInt(mmss.substring(0, 2)) * 60 + Integer.parseInt(mmss.substring(3));
    }

    private static String text(View v, int id) {
        // Throws when the id is missing or its view is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
