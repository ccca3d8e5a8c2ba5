/*
 * Base class of the app's Robolectric tests, which run on a 360 by 640 dp xhdpi screen. One
 * ApiServer is started when the class is first loaded, and SdkUrlApi.BASE_URL is pointed at it.
 * All test classes therefore share one server and its recorded requests and replies. Tests set up
 * state with agreedBefore, start the app with launch, and then advance the paused main looper with
 * idle or waitFor until the state they assert on has appeared.
 */
package com.jaltano.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.jaltano.wallpaper.network.SdkUrlApi;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.view.fragment.StartProtocolFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * Base of the app's tests: one API stand-in for the test JVM, SdkUrlApi.BASE_URL pointed at it before the first
 * request, and the host's part in starting the app (launcher intent, permission answers, main looper).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {
    protected static final ApiServer server = new ApiServer(0, ApiServer.DEFAULT_APP_KEY);

    static {
        try {
            server.start();
        } catch (Exception e) {
            // A server that cannot start fails class initialisation, so every test of these
            // classes fails rather than running without a server.
            throw new IllegalStateException(e);
        }
        // Assigned in the static block so the new base URL is in place before any test starts the
        // app and its first request.
        SdkUrlApi.BASE_URL = server.getBaseUrl();
    }

    /**
     * Frames run only as the tests let time pass: the app's endless animations (banner loop, popup wobble) would
     * otherwise keep the main looper busy for ever.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    protected static WallpaperApplication app() {
        return (WallpaperApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets one frame (16 ms) pass on the main thread, running what was posted to it. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Runs the main looper until the condition holds, as replies of the stand-in arrive; fails after 10 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        // The 10 s limit is wall-clock time because replies come from the server on other threads.
        // Each round advances the looper by one 16 ms frame and then sleeps 20 ms of real time.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // An AssertionError, including the timeout, is rethrown unchanged; any other exception
            // from the condition becomes an AssertionError with it as the cause.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The user agreed to the privacy text before, and allows what the permission prompt asks. */
    protected static void agreedBefore() {
        // Writes the same flag that FirstStartTest reads as agreement, and grants both permissions
        // the first start asks for.
        SpUtil.getInstance().saveSp(app(), StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW, true);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** In a stand-in reply given to ApiServer.editNext: the map at a path of keys and list indexes ("content", "kinds", 2). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> at(Map<String, Object> reply, Object... path) {
        Object o = reply;
        // Each Integer step indexes a list and any other step is a map key. For ("content",
        // "kinds", 2) the loop reads reply.get("content"), then its "kinds" list, then element 2.
        // A step of the wrong kind throws ClassCastException.
        for (Object step : path) o = step instanceof Integer ? ((List<?>) o).get((Integer) step) : ((Map<?, ?>) o).get(step);
        return (Map<String, Object>) o;
    }

    /** Starts the launcher activity as the host does. */
    protected static ActivityController<MainActivity> launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup takes the activity through create, start and resume until it is visible, using the
        // package's launcher intent.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
