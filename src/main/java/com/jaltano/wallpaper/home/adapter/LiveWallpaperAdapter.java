/*
 * Shows a list of Imges entries as full-screen pages, each with a cover image and like, download
 * and set-as-wallpaper buttons, and plays the selected page's media through one shared VideoPlayer
 * and TextureView. onBindViewHolder fills each page and wires its buttons, while onPageSelected
 * records the current position, resets the player, picks type from the item URL and fetches the
 * file, handing it to playVideo. playVideo moves the single TextureView into that page's frame and
 * starts preparing the source. The fields type, filePath, mCurrentPosition and mCurrentHolder are
 * shared by these paths, so the set-wallpaper button acts on the last selected page. playStart,
 * playPause, playStop and release let the host drive the shared player.
 */
package com.jaltano.wallpaper.home.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.widget.VideoPlayer;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.utils.Constant;
import com.jaltano.wallpaper.utils.DevicesInfoUtil;
import com.jaltano.wallpaper.utils.FileUtils;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.WallpaperUtils;
import com.lmx.library.media.VideoPlayAdapter;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

/**
 * 视频壁纸Pager Adapter
 */
public class LiveWallpaperAdapter extends VideoPlayAdapter {

    /**
     * Held by reference, not copied: download flags, like state and like counts are written back
     * into these Imges objects.
     */
    List<Imges> list;
    /**
     * One player for the whole adapter; only the selected page ever shows video.
     */
    private VideoPlayer videoPlayer;
    /**
     * The single render surface; playVideo re-parents it into whichever page is current.
     */
    private TextureView textureView;
    Activity activity;
    /**
     * Starts as the constructor argument but is overwritten in onPageSelected for each selected
     * page. Bind code and click handlers read it at the moment they run, not the value from when
     * the page was bound.
     */
    private String type = "";
    private String imgKindId;
    /**
     * Empty until the selected page's file arrives; onPageSelected clears it again so the live
     * set-wallpaper path cannot use a previous page's file.
     */
    private String filePath = "";//当前播放的壁纸的路径

    public LiveWallpaperAdapter(Activity context, List<Imges> list, String imgKindId, String type) {
        this.activity = context;
        this.list = list;
        // The texture view is created here but stays detached until the first playVideo call.
        videoPlayer = new VideoPlayer();
        textureView = new TextureView(context);
        videoPlayer.setTextureView(textureView);
        this.imgKindId = imgKindId;
        this.type = type;
    }

    /**
     * Last position passed to onPageSelected; the download callback compares against it to drop
     * results for pages already left.
     */
    private int mCurrentPosition;
    /**
     * Overwritten on every bind, so it follows the last page bound, not necessarily the one on
     * screen.
     */
    private int mPosition;
    /**
     * Holder of the selected page; player callbacks read this field when they fire, not a copy
     * taken earlier.
     */
    private LiveWallpaperHolder mCurrentHolder;

    /**
     * In "live" mode returns the selected page; otherwise the last bound position, which need not
     * be the visible page if a neighbour was bound afterwards.
     */
    public int getPosition() {
        if ("live".equals(type)) {
            return mCurrentPosition;
        }
        return mPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.bn_wallpaper_live_item, parent, false);
        return new LiveWallpaperHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof LiveWallpaperHolder) {
                this.mPosition = position;
                final Imges img = list.get(position);
                String imgUrl = img.getUrl_small();

                if ("img".equals(type)) {
                    //是图片, 请求原尺寸图片用于显示
                    imgUrl = img.getUrl();
                }

                // Images use the full-size URL chosen above; videos show the small URL as a cover
                // until rendering starts.
                ImageLoadUtils.displayImg(activity, ((LiveWallpaperHolder) holder).ivCover, imgUrl, 1);

                // Like state is reapplied on every bind so a recycled holder does not keep the
                // previous page's heart.
                if (img.isLiked()) {
                    ((LiveWallpaperHolder) holder).ivLike.setImageResource(R.mipmap.bn_hot_red_heart);
                    ((LiveWallpaperHolder) holder).tvLikeCount.setTextColor(Color.RED);
                    ((LiveWallpaperHolder) holder).tvLikeCount.setText("已收藏");
                } else {
                    ((LiveWallpaperHolder) holder).ivLike.setImageResource(R.mipmap.bn_hot_white_heart);
                    ((LiveWallpaperHolder) holder).tvLikeCount.setTextColor(Color.WHITE);
                    ((LiveWallpaperHolder) holder).tvLikeCount.setText("收藏");
                }

                //判断壁纸是否已经下载
                if (FileUtils.getWallpaperDownloadInfo(activity, type, img.getId()) != null) {
                    // The download state comes from local file info and is also written into the
                    // list item via upDateDownloadStatus.
                    upDateDownloadStatus(position, holder, true);
                } else {
                    upDateDownloadStatus(position, holder, false);
                }

                ((LiveWallpaperHolder) holder).llLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "1" asks to mark as liked and "2" to remove the like; addlike applies
                        // the matching UI change only after the server call succeeds.
                        String likeOp = "1";
                        if (img.isLiked()) {
                            likeOp = "2";
                        }


                        addlike(img, likeOp, holder);
                    }
                });

                ((LiveWallpaperHolder) holder).llDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the item at the position captured at bind time, and starts a
                        // download only while its download flag is false.
                        if (!list.get(position).isDownload()) {
                            // Stamps the item with the adapter's current type so the download code
                            // knows what kind of file to fetch.
                            list.get(position).setImg_type(type);
                            //当前还未下载任何信息
                            ImageLoadUtils.downloadImg(activity, list.get(position), false, new CallbackData() {
                                @Override
                                public void onVideoFile(String filePath) {
                                    // An empty path counts as failure and keeps the label at "下载".
                                    if (!TextUtils.isEmpty(filePath)) {
                                        //下载成功
                                        upDateDownloadStatus(position, holder, true);
                                    } else {
                                        upDateDownloadStatus(position, holder, false);
                                    }
                                }
                            });
                        }
                    }
                });

                ((LiveWallpaperHolder) holder).llSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // type reflects the last selected page, so this branch follows that page
                        // rather than the holder the button belongs to.
                        if ("live".equals(type)) {
                            // filePath is only filled once playVideo has run for the selected
                            // page.
                            if (TextUtils.isEmpty(filePath)) {
                                MyCommon.showText(activity, "壁纸还未加载完成, 请稍候再试");
                                return;
                            }

                            new AlertDialog.Builder(activity)
                                    .setTitle("请选择设置的壁纸类型")
                                    .setItems(new String[]{"静音模式", "有声模式"}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Index 0 is the silent option and 1 the sound option,
                                            // so choosing "有声模式" passes true.
                                            WallpaperUtils.getInstance().setLiveWallpaper(activity, filePath, which == 1);
                                        }
                                    })
                                    .show();
                        } else if ("img".equals(type)) {
                            new AlertDialog.Builder(activity)
                                    .setTitle("请选择设置的壁纸类型")
                                    .setItems(new String[]{"桌面壁纸", "锁屏壁纸", "桌面壁纸+锁屏壁纸"}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, final int which) {
                                            // On MIUI, desktop-only (0) sets the wallpaper from
                                            // the cover ImageView, while lock screen (1) or both
                                            // (2) re-fetch the original file and pass its path;
                                            // elsewhere every choice uses the ImageView. which is
                                            // passed through unchanged as the target.
                                            if (DevicesInfoUtil.isMIUI()) {
                                                if (which == 0) {
                                                    WallpaperUtils.getInstance().setWallpaper(activity, ((LiveWallpaperHolder) holder).ivCover, which);
                                                } else {
                                                    //其他图片类型，重新下载原图
                                                    ImageLoadUtils.downloadImg(activity, list.get(position), true,
                                                            new CallbackData() {
                                                                @Override
                                                                public void onVideoFile(String imgFilePath) {
                                                                    WallpaperUtils.getInstance().setWallpaper(activity, imgFilePath, which);
                                                                }
                                                            });
                                                }
                                            } else {
                                                WallpaperUtils.getInstance().setWallpaper(activity, ((LiveWallpaperHolder) holder).ivCover, which);
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }
        } catch (Throwable tr) {
            // Any failure during binding is only printed, leaving the page partly bound.
            tr.printStackTrace();
        }
    }

    /**
     * Stores the flag in the model and updates the label; icon and colour are identical for both
     * states, only the text changes.
     */
    private void upDateDownloadStatus(int position, RecyclerView.ViewHolder holder, boolean isDownloaded) {
        list.get(position).setDownload(isDownloaded);
        LiveWallpaperHolder mHolder = (LiveWallpaperHolder) holder;
        mHolder.ivDownload.setImageResource(R.mipmap.bn_hot_download);
        mHolder.tvDownload.setTextColor(Color.WHITE);
        mHolder.tvDownload.setText(isDownloaded ? "已下载" : "下载");
    }

    /**
     * Sends the like or unlike request for this image under imgKindId; model and views are updated
     * only in onSuccess, so a failed call leaves both unchanged.
     */
    private void addlike(final Imges img, String likeOp, final RecyclerView.ViewHolder holder) {

        WallpaperAppManager.getInstance().likeImage(imgKindId, img.getId(), likeOp, new CallbackData() {
            @Override
            public void onSuccess() {
                if (likeOp.equals("1")) {
                    ((LiveWallpaperHolder) holder).ivLike.setImageResource(R.mipmap.bn_hot_red_heart);
                    img.setLiked(true);
                    // The count is kept locally in step with the server change.
                    img.setLike_count(img.getLike_count()+1);
                    ((LiveWallpaperHolder) holder).tvLikeCount.setTextColor(Color.RED);
                    ((LiveWallpaperHolder) holder).tvLikeCount.setText("已收藏");
                } else {
                    ((LiveWallpaperHolder) holder).ivLike.setImageResource(R.mipmap.bn_hot_white_heart);
                    img.setLiked(false);
                    // Decrement never goes below zero: a count of 3 becomes 2, a count of 0 stays
                    // 0.
                    img.setLike_count(img.getLike_count() == 0 ? 0 : img.getLike_count()-1);
                    ((LiveWallpaperHolder) holder).tvLikeCount.setTextColor(Color.WHITE);
                    ((LiveWallpaperHolder) holder).tvLikeCount.setText("收藏");
                }
            }

            @Override
            public void onFail(String error) {
                // The server's error text is shown to the user as is.
                MyCommon.showText(activity, error);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Holds the page's child views; a tap anywhere on the page is forwarded with its adapter
     * position.
     */
    private class LiveWallpaperHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout flVideo;
        private ImageView ivCover;

        private LinearLayout llLike;
        private ImageView ivLike;
        private TextView tvLikeCount;

        public ImageView ivPerview;

        private LinearLayout llDownload;
        private ImageView ivDownload;
        private TextView tvDownload;

        private LinearLayout llSetting;

        public LiveWallpaperHolder(View itemView) {
            super(itemView);
            flVideo = itemView.findViewById(R.id.flVideo);
            ivCover = itemView.findViewById(R.id.ivCover);

            llLike = itemView.findViewById(R.id.ll_wallpaper_like);
            ivLike = itemView.findViewById(R.id.iv_wallpaper_like);
            tvLikeCount = itemView.findViewById(R.id.tv_wallpaper_like_count);

            ivPerview = itemView.findViewById(R.id.iv_wallpaper_perview);

            llDownload = itemView.findViewById(R.id.ll_wallpaper_download);
            ivDownload = itemView.findViewById(R.id.iv_wallpaper_download);
            tvDownload = itemView.findViewById(R.id.tv_download_text);

            llSetting = itemView.findViewById(R.id.ll_wallpaper_setting);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) while the holder is being removed; it is
            // passed on unchanged.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }


    @Override
    public void onPageSelected(final int itemPosition, View itemView) {
        // Set before the download starts so the callback can tell whether this page is still
        // current.
        mCurrentPosition = itemPosition;
        // Reports a view event to WelfareManager once per selected page.
        WelfareManager.getInstance().welfareEvent(Constant.PushEvent.VIEWD);

        if (mOnItemClickListener != null) {
            mOnItemClickListener.onPageSelected(itemView, itemPosition);
        }

        // The page's own holder, used to reach its child views for the player callbacks.
        mCurrentHolder = (LiveWallpaperHolder) ((RecyclerView) itemView.getParent()).getChildViewHolder(itemView);
        // Stops the previous page's media before this page's file is fetched.
        videoPlayer.reset();


        // Chosen by substring: a URL ending in ".mp4" gives "live"; one ending in ".jpg" gives
        // "img".
        if (list.get(itemPosition).getUrl().contains(".mp4")) {
            type = "live";
        } else {
            type = "img";
        }

        this.filePath = "";

        // Image pages are fetched too, and their path also reaches playVideo, which stores it in
        // filePath.
        ImageLoadUtils.downloadImg(activity, list.get(itemPosition), true, new CallbackData() {
            @Override
            public void onVideoFile(String videoFile) {
                // A file that arrives after another page was selected is not played.
                if (itemPosition == mCurrentPosition) {
                    playVideo(itemPosition, videoFile);
                }
            }
        });

    }


    /**
     * Stores the path, resets the player, installs the state listener, attaches the texture to the
     * current page's frame, then sets the source and prepares it.
     */
    private void playVideo(int itemPosition, final String filePath) {
        try {
            LogUtil.d("滑动到了下一个, 视频");

            this.filePath = filePath;

            final Imges imges = list.get(itemPosition);
            videoPlayer.reset();
            // The cover is shown on reset and stop and hidden once frames render, so the page
            // never shows a blank surface.
            videoPlayer.setOnStateChangeListener(new VideoPlayer.OnStateChangeListener() {
                @Override
                public void onReset() {
                    mCurrentHolder.ivCover.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRenderingStart() {
                    mCurrentHolder.ivCover.setVisibility(View.GONE);
                }

                @Override
                public void onStop() {
                    mCurrentHolder.ivCover.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete() {
                    // Restarts on completion, so a video loops.
                    videoPlayer.start();
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onProgressUpdate(float percent) {

                }
            });

            // A view can have only one parent, so the texture is removed from its old frame before
            // being added; the cast holds because only flVideo frames ever receive it.
            if (textureView.getParent() != mCurrentHolder.flVideo) {
                if (textureView.getParent() != null) {
                    ((FrameLayout) textureView.getParent()).removeView(textureView);
                }
                mCurrentHolder.flVideo.addView(textureView);
            }
            // An empty path from the download falls back to the item's remote URL.
            if (!TextUtils.isEmpty(filePath)) {
                videoPlayer.setDataSource(filePath);
            } else {
                videoPlayer.setDataSource(imges.getUrl());
            }
            videoPlayer.prepare();
        } catch (Throwable tr) {
            // Errors while setting up playback are only printed.
            tr.printStackTrace();
        }
    }

    /**
     * Host controls for the shared player; they act on whichever page's media is loaded.
     */
    public void playStop() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    public void playStart() {
        if (videoPlayer != null) {
            videoPlayer.start();
        }
    }

    public void playPause() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void release() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    /**
     * onItemClick comes from taps on a page; onPageSelected is forwarded before the player is
     * reset for the new page.
     */
    public abstract static class OnItemClickListener {
        protected abstract void onItemClick(View view, int position);

        protected abstract void onPageSelected(View view, int position);
    }

}
