/*
 * Runs a live wallpaper that plays a local video file in a loop on the wallpaper surface. Each
 * engine builds its MediaPlayer in onCreate from the path WallpaperUtils reports, and gives it the
 * surface once onSurfaceCreated fires. Whenever the wallpaper is hidden the engine pauses the
 * player and records the position, then resumes from that position when it is shown again. If the
 * configured path has changed while hidden, the player is rebuilt for the new file instead. Volume
 * is muted whenever WallpaperUtils reports it off, and onDestroy releases the player.
 */
package com.jaltano.wallpaper.service;

import android.app.WallpaperColors;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.WallpaperUtils;

import java.io.File;

public class BnVideoWallpaper extends WallpaperService {
    private String TAG = "[BnVideoWallpaper]:";

    @Override
    public Engine onCreateEngine() {
        LogUtil.d(TAG + "onCreateEngine");
        return new BnVideoEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG + "onDestroy");
    }

    class BnVideoEngine extends Engine {
        private String TAG = "[BnVideoEngine]:";
        /**
         * Playback position in milliseconds, saved on hide and used by seekTo on the next resume.
         */
        private int progress = 0;
        private MediaPlayer mediaPlayer;
        /**
         * Path the current player was built from; compared with the stored setting on each resume
         * to detect a changed wallpaper.
         */
        private String path = "";

        BnVideoEngine() {
            super();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            LogUtil.d(TAG + "onCreate");

            setTouchEventsEnabled(true);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return ;
            }
            path = WallpaperUtils.getInstance().getLiveWallpaperUrl(getApplicationContext());
            File file = new File(path);
            mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(file));
            // A missing or unreadable file gives no player, and the engine shows nothing.
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setLooping(true);
            // Only mutes; when the setting is on, the player keeps its default volume.
            if (!WallpaperUtils.getInstance().isVolume(getApplicationContext())) {
                mediaPlayer.setVolume(0,0);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            LogUtil.d(TAG + "onSurfaceCreated");
            if (mediaPlayer != null) {
                // The player created in onCreate gets its output surface only here, since the
                // surface does not exist yet when onCreate runs.
                mediaPlayer.setSurface(holder.getSurface());
            }
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            super.onSurfaceRedrawNeeded(holder);
        }

        @Override
        public WallpaperColors onComputeColors() {
            return super.onComputeColors();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (mediaPlayer == null) {
                return;
            }

            if (!visible) {
                mediaPlayer.pause();
                // Read after pausing so the saved position matches where playback stopped.
                progress = mediaPlayer.getCurrentPosition();
            } else if (!mediaPlayer.isPlaying()) {
                if (mediaPlayer != null && path.equals(WallpaperUtils.getInstance().getLiveWallpaperUrl(getApplicationContext()))) {
                    // Re-applied on every resume so a volume setting turned off while hidden takes
                    // effect.
                    if (!WallpaperUtils.getInstance().isVolume(getApplicationContext())) {
                        mediaPlayer.setVolume(0,0);
                    }
                    mediaPlayer.seekTo(progress);
                    mediaPlayer.start();
                } else {
                    // 壁纸已更换，重建播放器
                    path = WallpaperUtils.getInstance().getLiveWallpaperUrl(getApplicationContext());
                    // The old player is freed before the new one is made; if create then returns
                    // null the field stays null and later visibility changes return early.
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(path));
                    if (mediaPlayer == null) {
                        return;
                    }
                    // onSurfaceCreated won't run again for the existing surface, so the new player
                    // is attached to it here.
                    mediaPlayer.setSurface(getSurfaceHolder().getSurface());
                    mediaPlayer.setLooping(true);
                    if (!WallpaperUtils.getInstance().isVolume(getApplicationContext())) {
                        mediaPlayer.setVolume(0,0);
                    }
                    mediaPlayer.start();
                }
            }
        }

        @Override
        public void onDestroy() {
            LogUtil.d(TAG + "onDestroy");
            // The player is released before the superclass tears down the engine.
            destroy();
            super.onDestroy();
        }

        public void destroy(){
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        }
    }
}
