/*
 * Drives the video tab to set a video as the live wallpaper, then acts as the system by creating
 * the wallpaper service's engine and toggling its visibility. It checks the media player the
 * engine makes through Robolectric's shadow players. The helpers build on one another:
 * firstVideoSet opens the tab and sets video 0 muted, secondVideoSet scrolls on and sets video 1,
 * and each test sets a video before it starts an engine. The tests always take the engine's player
 * as the last entry of the shared list, right after the step that creates it.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import com.jaltano.wallpaper.service.BnVideoWallpaper;
import com.jaltano.wallpaper.utils.WallpaperUtils;
import com.jaltano.wallpaper.video.widget.VideoPageFragment;
import com.wallp.dczt.nearme.gamecenter.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** Set as live wallpaper (mute or sound) from a video page, and the wallpaper service playing it. */
public class LiveWallpaperServiceTest extends AppTestCase {
    /**
     * The list is shared with VideoTabTest, which fills it once watchPlayers has run, and the
     * tests treat its last entry as the newest player.
     */
    private final List<ShadowMediaPlayer> players = VideoTabTest.players;

    @Before
    public void setUp() {
        // Must run before any player is created, or the engine's player would never appear in
        // players.
        VideoTabTest.watchPlayers();
    }

    /**
     * Taps the wallpaper-setting button on the page at position and passes which to
     * WallpaperActionsTest.choose. The tests use 0 for muted and 1 for sound.
     */
    private static void setLive(VideoPageFragment tab, int position, int which) {
        View page = VideoTabTest.page(tab, position);
        page.findViewById(R.id.ll_wallpaper_setting).performClick();
        WallpaperActionsTest.choose(which);
    }

    /** The system's part once the user confirmed in the picker: the service's engine and its surface. */
    private static WallpaperService.Engine startEngine() {
        // onCreateEngine only returns the engine, so the two calls below follow the system's
        // order, create first and then surface, so the engine has a surface before it is shown.
        WallpaperService.Engine engine = Robolectric.setupService(BnVideoWallpaper.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        return engine;
    }

    /** The video tab once its first video is set as the live wallpaper, muted. */
    private static VideoPageFragment firstVideoSet() {
        VideoPageFragment tab = VideoTabTest.videoTab(VideoTabTest.openVideoTab().get());
        VideoTabTest.waitPlaying(tab, 0);
        setLive(tab, 0, 0);
        return tab;
    }

    /** The user flings to the second video and sets it, muted; returns the path now stored. */
    private static String secondVideoSet(VideoPageFragment tab) {
        // The second page must be playing before its button is tapped, just as the first page was.
        VideoTabTest.pages(tab).smoothScrollToPosition(1);
        VideoTabTest.waitPlaying(tab, 1);
        setLive(tab, 1, 0);
        // Read back after setLive so callers can compare it with the path stored before.
        return WallpaperUtils.getInstance().getLiveWallpaperUrl(app());
    }

    @Test
    public void chosenVideoGoesToThePickerAndTheServicePlaysIt() {
        ActivityController<MainActivity> main = VideoTabTest.openVideoTab();
        VideoPageFragment tab = VideoTabTest.videoTab(main.get());
        VideoTabTest.waitPlaying(tab, 0);
        setLive(tab, 0, 1); // 有声模式
        // The stored path names a local file written by the setting step, and choosing 1 also
        // stores the sound flag.
        String path = WallpaperUtils.getInstance().getLiveWallpaperUrl(app());
        assertTrue(new File(path).isFile());
        assertTrue(WallpaperUtils.getInstance().isVolume(app()));
        // Setting does not apply the wallpaper itself: it starts the system live wallpaper picker
        // aimed at BnVideoWallpaper.
        Intent picker = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(app(), BnVideoWallpaper.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The success toast is only checked after this round trip and an idle.
        main.pause().resume(); // back from the picker
        idle();
        assertEquals("设置壁纸成功", ShadowToast.getTextOfLatestToast());

        WallpaperService.Engine engine = startEngine();
        // startEngine has just made the engine's player, so it is the newest one in the list.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(app(), Uri.fromFile(new File(path))), player.getDataSource());
        // Sound mode was chosen, so showing the engine starts playback at full volume. Hiding it
        // pauses the player rather than releasing it.
        engine.onVisibilityChanged(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(1f, player.getLeftVolume(), 0f);
        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());

        // the same video again, now muted: the wallpaper comes back silent
        setLive(tab, 0, 0); // 静音模式
        // Setting the same video again keeps the stored path, so the same player is started again,
        // now at volume 0 on both channels.
        assertEquals(path, WallpaperUtils.getInstance().getLiveWallpaperUrl(app()));
        engine.onVisibilityChanged(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertEquals(0f, player.getRightVolume(), 0f);
    }

    @Test
    public void otherVideoChosenWhileHiddenPlaysWhenShown() {
        VideoPageFragment tab = firstVideoSet();
        String before = WallpaperUtils.getInstance().getLiveWallpaperUrl(app());
        WallpaperService.Engine engine = startEngine();
        engine.onVisibilityChanged(true);
        // The first video's player is kept so the test can see it released once the stored video
        // changes.
        ShadowMediaPlayer first = players.get(players.size() - 1);
        engine.onVisibilityChanged(false);

        String path = secondVideoSet(tab);
        assertNotEquals(before, path);
        engine.onVisibilityChanged(true);
        // Showing the engine after the stored path changed makes a new player, which is now the
        // newest in the list.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // END is a released shadow player's state, so the old player no longer holds the first
        // file.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        // The expected source here is built with Uri.parse on the stored path, not with
        // Uri.fromFile as in the first test.
        assertEquals(DataSource.toDataSource(app(), Uri.parse(path)), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(0f, player.getLeftVolume(), 0f);
    }

    @Test
    public void videoThePlayerCannotOpenShowsNothing() {
        VideoPageFragment tab = firstVideoSet();
        WallpaperService.Engine engine = startEngine();
        File file = new File(secondVideoSet(tab));
        // Registers the failure for both URI forms, the bare path and the file URI, so opening
        // fails whichever form the engine builds.
        for (Uri uri : new Uri[]{Uri.parse(file.getPath()), Uri.fromFile(file)}) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(app(), uri), new IOException("unreadable"));
        }
        // Players made before this point belong to earlier steps, and only those created
        // afterwards are checked.
        int made = players.size();
        engine.onVisibilityChanged(true); // the engine of the first video, shown again
        startEngine().onVisibilityChanged(true); // a new engine
        // If no new player is made at all, the loop checks nothing and the test still passes.
        for (ShadowMediaPlayer player : players.subList(made, players.size())) {
            assertNotEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        }
    }
}
