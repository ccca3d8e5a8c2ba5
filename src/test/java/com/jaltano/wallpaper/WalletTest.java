/*
 * Checks MyWalletActivity against /wallp/wallet/init. The coin total must include earnings made
 * through RequestApiManager before the wallet opens. The grid must show four withdraw amounts with
 * their limits, the selection must drive the description line, and withdrawing with nothing
 * selected must only show a toast. The second test empties withdraw_info through editNext and
 * expects an empty grid and a hidden description. openWallet reaches the wallet the way the user
 * does, from the My tab's coin area.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.my.widget.MyWalletActivity;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.wallp.dczt.nearme.gamecenter.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/** The wallet: coins and withdraw amounts from /wallp/wallet/init, picking an amount, withdraw without one. */
public class WalletTest extends AppTestCase {

    @Test
    public void walletShowsCoinsAndAmountsAndNeedsAnAmountToWithdraw() {
        final MainActivity a = MainTabsTest.started();
        waitFor(() -> MyPageTest.page(a) != null);
        // the user earned 100 + 300 coins on the welfare tab; the app has not shown them yet
        final int[] done = {0};
        // Only successes are counted, so the wait below needs both calls to succeed; a failure
        // leaves it waiting.
        OkHttpInterface.CallBack counted = new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int what, Call call, Response response, Object data) {
                done[0]++;
            }

            @Override
            public void onFailure(int what, Call call, String errorMsg) {
            }
        };
        RequestApiManager.getInstance().welfareSignin("1", false, counted);
        RequestApiManager.getInstance().welfareWatch("ad1", true, counted);
        waitFor(() -> done[0] == 2);

        Activity wallet = openWallet(a);
        GridView grid = wallet.findViewById(R.id.gv_wallet_amount_list);
        // Waits for both the adapter and all four laid-out amount cells.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        View screen = wallet.getWindow().getDecorView();
        // 100 + 300 coins.
        assertEquals("400", text(screen, R.id.tv_wallpaper_my_wallet_current_coin));
        assertEquals("未绑定", text(screen, R.id.tv_bind_text));
        View first = grid.getChildAt(0);
        // The first amount's three labels are joined so that one assertion covers them.
        assertEquals("0.3元 需3000金币 剩1次", text(first, R.id.tv_cash_amount_text) + " "
                + text(first, R.id.tv_cash_gold_text) + " " + text(first, R.id.tv_withdraw_num));
        // The second amount's remaining-count label is hidden.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.tv_withdraw_num).getVisibility());
        TextView desc = wallet.findViewById(R.id.tv_withdraw_desc);
        assertEquals("新人专享，限1次", desc.getText().toString()); // the first amount starts selected

        grid.getChildAt(1).performClick();
        // Tapping another amount selects it and shows its own description.
        assertEquals("满5元可提现", desc.getText().toString());
        grid.getChildAt(2).performClick(); // no description
        assertEquals(View.GONE, desc.getVisibility());
        grid.getChildAt(2).performClick(); // tapped again: nothing selected
        // With nothing selected, the withdraw button only shows the toast below.
        wallet.findViewById(R.id.btn_wallpaper_get_cash).performClick();
        waitFor(() -> "请选择提现的金额".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void walletWithNoWithdrawAmountsShowsNone() {
        final MainActivity a = MainTabsTest.started();
        waitFor(() -> MyPageTest.page(a) != null);
        // Only the next wallet reply is edited, to carry an empty withdraw_info list.
        server.editNext("/wallp/wallet/init", r -> at(r, "content").put("withdraw_info", new ArrayList<>()));
        Activity wallet = openWallet(a);
        GridView grid = wallet.findViewById(R.id.gv_wallet_amount_list);
        waitFor(() -> grid.getAdapter() != null);
        // The adapter is set even though it holds zero amounts.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.GONE, wallet.findViewById(R.id.tv_withdraw_desc).getVisibility());
    }

    /** The wallet, opened from the My tab's coin area. */
    private static Activity openWallet(MainActivity a) {
        MainTabsTest.tapTab(a, 3);
        MyPageTest.page(a).findViewById(R.id.rl_gold_info).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MyWalletActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent so that its extras reach the wallet.
        return Robolectric.buildActivity(MyWalletActivity.class, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
