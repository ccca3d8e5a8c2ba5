/*
 * Wraps one MediaPlayer in its own state machine, so calls made in the wrong state are ignored
 * instead of making MediaPlayer throw IllegalStateException. The expected order is setTextureView,
 * setDataSource, prepare, then start or pause. A Surface is created from the texture when it
 * becomes available and released when it is destroyed, so the same player can be bound to a
 * TextureView again after it is reattached. The listener hears of reset, pause, stop, completion
 * and the first rendered frame.
 */
package com.jaltano.wallpaper.home.widget;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.jaltano.wallpaper.utils.LogUtil;

/**
 * 视频播放器: 一个MediaPlayer, 画面输出到TextureView(TextureView可在页面间移动).
 * prepare()为异步, 准备完成后自动开始播放(除非期间调用了pause()).
 * release()之后所有调用都不再生效.
 */
public class VideoPlayer implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private static final String TAG = "[VideoPlayer]";

    /**
     * These mirror MediaPlayer's own state diagram, which MediaPlayer gives no getter for, so
     * every public method checks them first.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_STOPPED = 7;
    private static final int STATE_ERROR = 8;
    private static final int STATE_RELEASED = 9;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int state = STATE_IDLE;
    //准备完成后是否播放, pause()后为false, start()后为true
    private boolean playWhenReady = true;
    private OnStateChangeListener onStateChangeListener;

    public VideoPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    /**
     * Calls the available handler directly when the texture already exists, because the listener
     * only fires for a texture created later. Without this call, a TextureView already on screen
     * would never get a Surface.
     */
    public void setTextureView(TextureView textureView) {
        textureView.setSurfaceTextureListener(this);
        if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * The only way from STATE_ERROR back to a playable state. Afterwards setDataSource and prepare
     * are needed again, and playWhenReady is left unchanged, so an earlier pause still holds.
     */
    public void reset() {
        if (state == STATE_RELEASED) return;
        mediaPlayer.reset();
        state = STATE_IDLE;
        if (onStateChangeListener != null) onStateChangeListener.onReset();
    }

    /**
     * @param path 本地文件路径或网络地址
     */
    public void setDataSource(String path) {
        // Ignored unless the player is idle: a second call without reset keeps the first path.
        if (state != STATE_IDLE) return;
        try {
            mediaPlayer.setDataSource(path);
            state = STATE_INITIALIZED;
        } catch (Exception e) {
            LogUtil.e(TAG + "setDataSource err: " + e.getMessage());
            state = STATE_ERROR;
        }
    }

    public void prepare() {
        // Also accepted from STATE_STOPPED, since a stopped MediaPlayer must be prepared again
        // before it can start.
        if (state != STATE_INITIALIZED && state != STATE_STOPPED) return;
        try {
            // With no surface yet, preparing still goes ahead, and onSurfaceTextureAvailable binds
            // the surface later.
            if (surface != null) mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            state = STATE_PREPARING;
        } catch (Exception e) {
            LogUtil.e(TAG + "prepare err: " + e.getMessage());
            state = STATE_ERROR;
        }
    }

    /**
     * Records the wish to play even before playback is possible: a start during preparing lets
     * onPrepared begin playback, and in STATE_IDLE or STATE_STOPPED the call only sets the flag.
     */
    public void start() {
        if (state == STATE_RELEASED) return;
        playWhenReady = true;
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED) {
            mediaPlayer.start();
            state = STATE_STARTED;
        }
    }

    /**
     * Clears the flag in any state, so a pause during preparing keeps the video from starting.
     * onPause fires only if playback was actually running.
     */
    public void pause() {
        if (state == STATE_RELEASED) return;
        playWhenReady = false;
        if (state == STATE_STARTED) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
            if (onStateChangeListener != null) onStateChangeListener.onPause();
        }
    }

    public void stop() {
        // MediaPlayer can't stop while preparing: reset it instead, which shows the cover again
        if (state == STATE_PREPARING) {
            // The listener therefore hears onReset, not onStop, and a new data source is needed.
            reset();
            return;
        }
        if (state == STATE_PREPARED || state == STATE_STARTED
                || state == STATE_PAUSED || state == STATE_COMPLETED) {
            mediaPlayer.stop();
            state = STATE_STOPPED;
            if (onStateChangeListener != null) onStateChangeListener.onStop();
        }
    }

    public void release() {
        if (state == STATE_RELEASED) return;
        mediaPlayer.release();
        state = STATE_RELEASED;
        onStateChangeListener = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Drops a prepared event that arrives after stop or reset has moved the state on.
        if (state != STATE_PREPARING) return;
        state = STATE_PREPARED;
        if (playWhenReady) start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only running playback can complete; any other state is left as it is.
        if (state != STATE_STARTED) return;
        state = STATE_COMPLETED;
        if (onStateChangeListener != null) onStateChangeListener.onComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.e(TAG + "onError what: " + what + ", extra: " + extra);
        // The listener is not told of errors, so recovery is reset, then setDataSource and
        // prepare.
        if (state != STATE_RELEASED) state = STATE_ERROR;
        // 已处理, 不再回调onCompletion
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && onStateChangeListener != null) {
            //第一帧画面已显示
            onStateChangeListener.onRenderingStart();
        }
        return false;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // In STATE_ERROR the Surface is kept but not bound. prepare binds it after reset and a new
        // data source.
        if (state == STATE_RELEASED) return;
        surface = new Surface(surfaceTexture);
        if (state != STATE_ERROR) mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // TextureView离开页面时画面输出断开, 加入新页面后重新绑定
        if (surface != null) {
            // Unbinds first so MediaPlayer never draws into a released Surface. Returning true
            // lets the TextureView release its SurfaceTexture, since a new one arrives when the
            // view is reattached.
            if (state != STATE_RELEASED && state != STATE_ERROR) mediaPlayer.setSurface(null);
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * 播放状态回调
     */
    public interface OnStateChangeListener {
        void onReset();

        void onRenderingStart();

        void onStop();

        void onComplete();

        void onPause();

        void onProgressUpdate(float percent);
    }
}
