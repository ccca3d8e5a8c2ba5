/*
 * Captures two screenshots of a real start-up and writes them as PNG files under target/start.
 * When a dialog is showing, save draws its window on top of the activity's window.
 */
package com.jaltano.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.wallp.dczt.nearme.gamecenter.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric is the app's host. It launches MainActivity from the launcher intent against the API
 * stand-in, saves the first screen (on a first start, the privacy dialog over the main window), then agrees as a user
 * would, answers the permission prompt with "allow", lets the main looper run until the first page has loaded, and
 * saves that screen too. It asserts nothing. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in answering on " + server.getBaseUrl());
        MainActivity activity = launch().get();
        // An always-true condition makes waitFor return at its first check; it is used here only
        // for the settling waitFor does before checking.
        waitFor(() -> true);
        // The privacy dialog is a framework DialogFragment found by tag. It is null when agreement
        // was given earlier, and then the agreeing steps are skipped.
        DialogFragment protocol = (DialogFragment) activity.getFragmentManager().findFragmentByTag("start_protocol");
        save(activity, protocol == null ? null : protocol.getDialog(), "first-start.png");
        if (protocol != null) {
            protocol.getDialog().findViewById(R.id.bn_btn_right).performClick();
            waitFor(() -> true);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
            // requested permission is answered as allowed.
            int[] allowed = new int[asked.requestedPermissions.length];
            // The shadow grant makes later permission checks agree with the result passed to the
            // activity.
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, allowed);
        }
        waitFor(() -> activity.getNavigationBar() != null && activity.getNavigationBar().getViewPager() != null);
        // Sixty 50 ms pauses give about three seconds of wall time for background loading to post
        // its results.
        for (int i = 0; i < 60; i++) {
            waitFor(() -> true);
            Thread.sleep(50);
        }
        save(activity, null, "main.png");
    }

    private static void save(Activity activity, Dialog dialog, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out, since
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Alpha 128 of 255 dims the main window by about half before the dialog is drawn over
            // it.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            // Centres the dialog: a 900-wide dialog on a 1080-wide window is shifted right by 90.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/start", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
