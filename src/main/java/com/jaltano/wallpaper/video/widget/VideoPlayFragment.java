/*
 * Plays one video wallpaper, passed in as a serialized Imges under the "type" argument, in a
 * VideoView stretched over its RelativeLayout parent, with rows beneath for like, preview,
 * download and set-wallpaper. Playback starts in onResume only when the host MainActivity's view
 * pager shows item 0, pauses in onPause and is released in onDestroy. The completion listener
 * calls startPlay again, so the clip loops. A playback error stops the player and is marked as
 * handled. Of the four rows, only the like row checks login; the other three show a short toast
 * naming their action.
 */
package com.jaltano.wallpaper.video.widget;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaltano.wallpaper.MainActivity;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.wallp.dczt.nearme.gamecenter.R;

/**
 * 播放器
 */

public class VideoPlayFragment extends Fragment {
    private String TAG = "[VideoPlayFragment]";

    private VideoView mVideoView;
    private View root;
    private ImageView ivLike;
    private TextView tvLikeCount;
    private ImageView ivDownload;
    private TextView tvDownload;
    private LinearLayout llLike;
    private LinearLayout llPerview;
    private LinearLayout llDownload;
    private LinearLayout llSetting;

    /**
     * Stores the Imges under the key "type", which onCreateView reads back with getSerializable,
     * so onCreateView expects arguments carrying that key.
     */
    public static VideoPlayFragment getInstants(Imges imges) {
        VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", imges);
        videoPlayFragment.setArguments(bundle);
        return videoPlayFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d(TAG + "onCreateView");
        final Bundle arguments = getArguments();

        // Inflated with a null parent, so no container supplies layout params to the root at this
        // point.
        root = inflater.inflate(R.layout.bn_wallpaper_fragment_video_play, null);
        final Imges img = (Imges) arguments.getSerializable("type");
        mCurrentPosition = 0;
        mVideoView = root.findViewById(R.id.videoPlayer);


        //喜欢
        llLike = root.findViewById(R.id.ll_wallpaper_hot_like);
        ivLike = root.findViewById(R.id.iv_wallpaper_hot_like);
        tvLikeCount = root.findViewById(R.id.tv_wallpaper_hot_like_count);
        //预览
        llPerview = root.findViewById(R.id.ll_wallpaper_hot_perview);
        //下载
        llDownload = root.findViewById(R.id.ll_wallpaper_hot_download);
        ivDownload = root.findViewById(R.id.iv_wallpaper_hot_download);
        tvDownload = root.findViewById(R.id.tv_wallpaper_hot_download);
        //设置
        llSetting = root.findViewById(R.id.ll_wallpaper_hot_setting);
        // A user who is not logged in gets the login dialog from MyCommon and the click stops
        // there.
        llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!LoginManager.getInstance().isLogin()) {
                    MyCommon.showLoginDialog(getActivity());
                    return;
                }


            }
        });
        llPerview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "预览", Toast.LENGTH_SHORT).show();
            }
        });

        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "下载", Toast.LENGTH_SHORT).show();
            }
        });

        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "设置壁纸", Toast.LENGTH_SHORT).show();
            }
        });


        // MATCH_PARENT plus all four ALIGN_PARENT rules pin the VideoView to every edge of its
        // parent, so it covers the whole area; these params only take effect when that parent is a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mVideoView.setLayoutParams(params);


        Uri uri = Uri.parse(img.getUrl());


        // Only sets the source; nothing plays until startPlay runs, which happens in onResume or
        // on completion.
        mVideoView.setVideoURI(uri);

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting after completion makes the clip repeat; any Throwable is printed so
                // it never escapes the media callback.
                try {
                    startPlay();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.d(TAG + "setOnErrorListener " + img.getUrl());
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not call the completion listener.
                mVideoView.stopPlayback();
                return true;
            }
        });

        return root;
    }


    /**
     * The null check covers calls made before onCreateView has assigned mVideoView.
     */
    public void startPlay() {
        if (mVideoView != null) {
            mVideoView.start();
        }

    }

    public void stopPlay() {
        if (mVideoView != null) {
            // Pausing keeps the playback position, so a later startPlay continues from where it
            // stopped.
            mVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG + "onResume");
        // The host must be MainActivity. Playback starts only when its pager is on item 0; with
        // the pager on item 2, for example, resuming leaves the video paused.
        int currentItem = ((MainActivity) getActivity()).getNavigationBar().getViewPager().getCurrentItem();
        LogUtil.d(TAG + "currentItem:" + currentItem);
        if (currentItem == 0) {
            startPlay();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG + "onPause");
        stopPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG + "onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG + "onStart");

    }

    private long mCurrentPosition = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the VideoView's media player when the fragment is destroyed.
        mVideoView.stopPlayback();
    }
}
