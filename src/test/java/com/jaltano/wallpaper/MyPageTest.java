/*
 * Opens the My tab and works through it as a user would. The tests cover WeChat login and logout,
 * the favourites, downloads and about screens, and clearing Glide's disk cache. openMy is every
 * test's entry point and reaches the tab through MainTabsTest's helpers, while page finds the
 * tab's view for each lookup. Logins are answered by calling WeChatManager.onResp directly with a
 * response the test builds, so the server receives a code the test knows.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.login.model.WeChatManager;
import com.jaltano.wallpaper.my.widget.MyAboutAcitivity;
import com.jaltano.wallpaper.my.widget.MyListActivity;
import com.jaltano.wallpaper.my.widget.MyPageFragment;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wallp.dczt.nearme.gamecenter.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The My tab: WeChat login and logout, favourites and downloads, about page, cache clearing. */
// the WeChat SDK's classes carry no stack map frames; instrumenting them has Robolectric compute the frames
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class MyPageTest extends AppTestCase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar's pixels are read
    public void weChatLoginFromUserRowThenLogoutAndAgain() {
        MainActivity a = openMy();
        View page = page(a);
        assertEquals("请登录", text(page, R.id.tv_wallpaper_my_user_name));
        // Tapping the user row while logged out opens the login dialog.
        page.findViewById(R.id.rl_user_info).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_wallpaper_dialog_wx_login_layout).performClick();
        // The agreement box starts unchecked, so this first login tap only shows a toast.
        waitFor(() -> "必须勾选同意后才能进行登录".equals(ShadowToast.getTextOfLatestToast()));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm lets the app find WeChat, so the next tap
        // starts an activity in that package.
        shadowOf(app().getPackageManager()).installPackage(weChat); // the WeChat app is on the phone
        dialog.findViewById(R.id.cb_wallpaper_agreement_check).performClick();
        dialog.findViewById(R.id.ll_wallpaper_dialog_wx_login_layout).performClick();
        assertEquals("com.tencent.mm", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());

        // WeChat answers the app with an authorisation code
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // nanoTime makes the code differ on every run, so the server's last wx_code can only match
        // this response.
        resp.code = "code-" + System.nanoTime();
        WeChatManager.getInstance().onResp(resp);
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // The app forwards the received code to the login endpoint as wx_code.
        assertEquals(resp.code, server.lastParams("/wallp/user/login").get("wx_code"));
        assertFalse(dialog.isShowing());
        assertTrue(text(page, R.id.tv_wallpaper_my_user_name).startsWith("微信用户"));
        // The avatar loads asynchronously, so the test polls its pixel instead of checking once.
        waitFor(() -> avatarShown(page));
        View logout = page.findViewById(R.id.bn_btn_wallpaper_my_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        waitFor(() -> "账号退出成功".equals(ShadowToast.getTextOfLatestToast()));
        // Logging out calls user/init again, this time with an empty uid.
        assertEquals("", server.lastParams("/wallp/user/init").get("uid"));
        assertEquals("请登录", text(page, R.id.tv_wallpaper_my_user_name));
        assertEquals(View.GONE, logout.getVisibility());

        // the same account again: its avatar shows once more
        page.findViewById(R.id.rl_user_info).performClick();
        idle();
        // This is a new dialog, so its agreement box must be checked again.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cb_wallpaper_agreement_check).performClick();
        dialog.findViewById(R.id.ll_wallpaper_dialog_wx_login_layout).performClick();
        // Reusing the first response logs in to the same account, which is why the same avatar
        // must return.
        WeChatManager.getInstance().onResp(resp);
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> avatarShown(page));
    }

    /** The round avatar shows the account's picture: each of the stand-in's avatars is one colour, named in its URL. */
    private static boolean avatarShown(View page) {
        // The URL comes from the logged-in user, and an empty URL or a drawable that is not a
        // bitmap counts as not shown.
        String url = UserInfo.getUserInfo().getAvatar_url();
        Drawable shown = ((ImageView) page.findViewById(R.id.iv_wallpaper_user_icon)).getDrawable();
        if (!(shown instanceof BitmapDrawable) || url.isEmpty()) return false;
        Bitmap b = ((BitmapDrawable) shown).getBitmap();
        // The hex colour sits between the URL's last hyphen and last dot, so a URL ending in
        // -00ff00.png gives 0x00FF00.
        int colour = Integer.parseInt(url.substring(url.lastIndexOf('-') + 1, url.lastIndexOf('.')), 16);
        // The centre pixel is masked to its red, green and blue bits, so alpha does not affect the
        // comparison.
        return (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF) == colour;
    }

    @Test
    public void collectionAndDownloadsOpenTheirListsAndAboutShowsVersion() {
        MainActivity a = openMy();
        // Each row starts MyListActivity, and the type extra selects which list it shows.
        page(a).findViewById(R.id.re_wallpaper_my_page_collection).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MyListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("my_like", intent.getStringExtra("type"));
        // The recorded intent is built into an activity here to check the title shown for my_like.
        MyListActivity list = Robolectric.buildActivity(MyListActivity.class, intent).setup().get();
        assertEquals("我的收藏", text(list.getWindow().getDecorView(), R.id.tv_wallpaper_my_list_titile_text));
        page(a).findViewById(R.id.re_wallpaper_my_page_download).performClick();
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MyListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("my_download", intent.getStringExtra("type"));

        page(a).findViewById(R.id.re_wallpaper_my_page_about).performClick();
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MyAboutAcitivity.class.getName(), intent.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(MyAboutAcitivity.class, intent).setup().get();
        assertEquals("版本号: v1.0.0", text(about.getWindow().getDecorView(), R.id.tv_version));
        // getCreatedFromResId is 0 for a drawable not made from a resource, so the nonzero check
        // stops two missing icons from matching.
        int icon = shadowOf(((ImageView) about.findViewById(R.id.iv_app_icon)).getDrawable()).getCreatedFromResId();
        assertTrue(icon != 0 && icon == app().getApplicationInfo().icon);
    }

    @Test
    public void clearCacheEmptiesTheImageCache() throws Exception {
        Glide.tearDown(); // Glide outlives the test's application: let it use this test's cache directory
        // This is Glide's default disk cache folder under the app's cache directory: the test
        // fills it and expects clearing to empty it.
        File dir = new File(app().getCacheDir(), InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR);
        dir.mkdirs();
        // 1 << 20 is 1,048,576 bytes, enough to make the cache size label end in MB.
        Files.write(new File(dir, "cached.0").toPath(), new byte[1 << 20]);
        MainActivity a = openMy();
        TextView size = page(a).findViewById(R.id.tv_wallpaper_my_cache_text);
        assertTrue(size.getText().toString().endsWith("MB"));
        page(a).findViewById(R.id.re_wallpaper_my_page_clear).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否需要清理缓存", text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        // The button labelled 是 is the dialog's negative button, so the test fetches it by that
        // constant.
        Button yes = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("是", yes.getText().toString());
        yes.performClick();
        // cleared: the big file is gone (the pages may have cached a few small images again since)
        waitFor(() -> !size.getText().toString().endsWith("MB"));
        // The file the test wrote must be deleted, even if the label now shows a small size again.
        assertFalse(new File(dir, "cached.0").exists());
    }

    private static MainActivity openMy() {
        final MainActivity a = MainTabsTest.started();
        waitFor(() -> page(a) != null); // the tab pages are laid out before the user taps a tab
        // Tab 3 is the My tab's position in the bottom bar.
        MainTabsTest.tapTab(a, 3);
        return a;
    }

    static View page(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Returns the first MyPageFragment's view, or null before the fragment is added, which
            // openMy waits past.
            if (f instanceof MyPageFragment) return f.getView();
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
