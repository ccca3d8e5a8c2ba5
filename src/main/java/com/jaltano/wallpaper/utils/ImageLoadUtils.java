/*
 * Wraps Glide for the image loads shown here: still images with optional rounding and a loading
 * thumbnail, GIFs, a single frame of a video, circular avatars with a fallback icon, and downloads
 * into Glide's cache. The display methods build RequestOptions, start the load and catch any
 * Throwable, so a bad request is logged instead of crashing the caller. Results reach callers
 * through CallbackData: onSuccess or onFail for displayImg, and onVideoFile with a file path or an
 * empty string for downloads. Every listener returns false, so Glide still sets the loaded or
 * error drawable itself.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.view.GlideCircleWithBorder;
import com.wallp.dczt.nearme.gamecenter.R;

import java.io.File;

public class ImageLoadUtils {
    private static final String TAG = "[ImageLoadUtils]";
    public static void init(Context app){

    }

    /**
     * The displayImg overloads all end in the six-argument form, defaulting isRes to false and
     * callbackData to null.
     */
    public static void displayImg(final Context context, final ImageView imageView, String url,
                                  int radius) {
        displayImg(context, imageView, url, radius, false);
    }

    public static void displayImg(final Context context, final ImageView imageView, String url,
                                  int radius, boolean isRes) {
        displayImg(context, imageView, url, radius, isRes, null);
    }

    public static void displayImg(final Context context, final ImageView imageView, String url,
                                  int radius, CallbackData callbackData) {
        displayImg(context, imageView, url, radius, false, callbackData);
    }

    public static void displayImg(final Context context, final ImageView imageView, String url,
                                  int radius, boolean isRes, final CallbackData callbackData) {
        // A null view logs and returns without calling callbackData.
        if (imageView == null) {
            LogUtil.d(TAG + "displayRoundImg imageView is null");
            return;
        }

        try {
            // DATA caches only the fetched source bytes, not transformed results, and a failed
            // load shows the error mipmap.
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.bn_img_load_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
            ;
            RequestOptions options_round = options;
            // A radius of 0 skips RoundedCorners, so the image keeps square corners.
            if (radius != 0) {
                RoundedCorners roundedCorners = new RoundedCorners(radius);
                options_round = options.optionalTransform(roundedCorners);
            }
            // 加载中占位图
            RequestBuilder builder = null;
            // With isRes the loading mipmap is shown as a thumbnail until the real image arrives;
            // otherwise builder stays null and no thumbnail request is added.
            if (isRes) {
                builder = Glide.with(imageView)
                        .load(R.mipmap.bn_image_loading);
            }
            Glide.with(context)
                    .load(url)
                    .apply(options_round)
                    .thumbnail(builder)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (callbackData != null) {
                                callbackData.onFail("图片加载失败");
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Once the real image is in, the view's background and padding are
                            // cleared and it switches to CENTER_CROP so the picture fills the
                            // whole view.
                            if (isRes) {
                                imageView.setBackgroundColor(Color.TRANSPARENT);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setPadding(0, 0, 0, 0);
                            }
                            if (callbackData != null) {
                                callbackData.onSuccess();
                            }
                            return false;
                        }
                    })
                    .into(imageView)
            ;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "displayRoundImg 异常，msg:" + e.getMessage());
        }
    }

    public static void displayGif(final Context context, final ImageView imageView, String url,
                                  int radius) {
        // Unlike displayImg, the radius is applied through RoundedCorners even when it is 0, and
        // there is no callback.
        if (imageView == null) {
            LogUtil.d(TAG + "displayRoundImg imageView is null");
            return;
        }

        try {
            // CenterCrop runs before RoundedCorners, so the corners are cut from the already
            // cropped image.
            RoundedCorners roundedCorners = new RoundedCorners(radius);
            RequestOptions requestOptions = new RequestOptions()
                    .transforms(new CenterCrop(), roundedCorners)
                    .error(R.mipmap.bn_img_load_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
            ;
            // asGif decodes the source as an animated GIF rather than a still drawable.
            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView)
            ;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "displayRoundImg 异常，msg:" + e.getMessage());
        }
    }

    /**
     * Shows a toast on failure and saves the file on success, with no callback.
     */
    public static void downloadImg(final Context context, final Imges imges){
        downloadImg(context, imges, false, null);
    }

    /**
     * downloadOnly with preload fetches the file into Glide's cache without any view; the result
     * arrives only through the listener.
     */
    public static void downloadImg(final Context context, final Imges imges,
                                   final boolean isLoadVideo, final CallbackData callbackData){
        LogUtil.d("start download img, url: " + imges.getUrl());
        Glide.with(context)
                .downloadOnly()
                .load(imges.getUrl())
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        String msg = e != null ? ", msg: " + e.getMessage() : "";
                        LogUtil.d("download img fail" + msg);

                        // When isLoadVideo is set the download is silent: no toast, no saving
                        // through FileUtils, only the path or the empty string in onVideoFile.
                        if (!isLoadVideo) {
                            MyCommon.showText(context, "壁纸下载失败" + msg);
                        }

                        if (callbackData != null) {
                            // An empty path is the failure signal for the caller.
                            callbackData.onVideoFile("");
                        }

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.d("download img success, file: " + file.getAbsolutePath());
                        if (!isLoadVideo) {
                            // The file handed over is Glide's cache file, passed with imges to
                            // FileUtils.saveDownloadFile.
                            FileUtils.saveDownloadFile(context, file, imges);
                        }
                        if (callbackData != null) {
                            callbackData.onVideoFile(file.getAbsolutePath());
                        }

                        return false;
                    }
                })
                .preload()
        ;
    }

    public static void displayVideoFrame(final Context context, final ImageView imageView, String videoUrl,
                                    int radius, int thumbnailTimeU) {
        if (imageView == null) {
            LogUtil.d("[ImageLoadUtils] displayImg imageView is null");
            return;
        }

        try {
            RoundedCorners roundedCorners = new RoundedCorners(radius);
            // frame takes a time in microseconds and picks the video frame to decode; transforms
            // then replaces the centerCrop set here with CenterCrop followed by RoundedCorners.
            RequestOptions options = new RequestOptions()
                    .frame(thumbnailTimeU)
                    .centerCrop()
                    ;
            RequestOptions requestOptions = options.transforms(new CenterCrop(), roundedCorners);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The options apply to this load only, so later loads through Glide.with(context)
            // keep the RequestManager's defaults.
            Glide.with(context)
                    .load(videoUrl)
                    .apply(requestOptions)
                    .into(imageView);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d("[ImageLoadUtils]displayVideoFirstFrame 异常，msg:" + e.getMessage());
        }
    }

    public static void displayRoundImg(final Context context, final ImageView imageView,
                                       String url, int pIconId) {

        try {
            // bitmapTransform applies GlideCircleWithBorder, built with 1 and Color.WHITE, to the
            // decoded bitmap.
            RequestOptions requestOptions = RequestOptions
                    .bitmapTransform(new GlideCircleWithBorder(context, 1, Color.WHITE))
                    .diskCacheStrategy(DiskCacheStrategy.DATA);
            // An empty or null url loads the resource id pIconId instead.
            Glide.with(context)
                    .asBitmap()
                    .load(TextUtils.isEmpty(url) ? pIconId : url)
                    .apply(requestOptions)
                    .listener(new RequestListener<Bitmap>() {
                        // On failure a retry is posted rather than run directly, since Glide
                        // refuses to start a load into a target from inside its own request
                        // callbacks. The retry passes an empty url so pIconId is shown, and new
                        // Handler() binds to the main thread, where Glide delivers this callback.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            String msg = e != null ? ", msg: " + e.getMessage() : "";
                            LogUtil.d("头像加载失败" + msg);
                            // 加载失败时改用默认头像
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    displayRoundImg(context, imageView, "", pIconId);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtil.d("头像加载成功");
                            return false;
                        }
                    })
                    .into(imageView)
            ;
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.d(TAG + "displayRoundImg 异常，msg:" + e.getMessage());
        }
    }

    public static void getImgPath(final Context context, final String url){
        // submit().get() blocks until the file is ready, so the work runs on a new thread started
        // for each call; the resolved cache path is only logged and any failure only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FutureTarget<File> future = Glide.with(context)
                            .asFile()
                            .load(url)
                            .submit();
                    File cacheFile = future.get();
                    LogUtil.d("头像路径: " + cacheFile.getAbsolutePath());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
