/*
 * Shows one banner topic passed in the "banner" extra: its title, words, view and like counts and
 * header image, plus a pager holding a single MyPhotoListFragment opened with "special" and the
 * banner id. Tapping the heart sends likeTopic with likeOp. Only a reply with ret 1 flips the
 * banner's liked flag, changes its count by one and swaps the icon. likeOp and banner.isLiked()
 * are kept in step, so the next tap sends the opposite operation. On finish the current liked
 * state, like count and launch position are returned as RESULT_OK extras.
 */
package com.jaltano.wallpaper.home.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.my.widget.MyPhotoListFragment;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.adpter.MyImagePagerAdapter;
import com.wallp.dczt.nearme.gamecenter.R;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class SpecialActivity extends FragmentActivity {
    private ImageView ivBtnLike, titleImgView;
    private RelativeLayout rlTopContainer;
    private Button btnBack;
    /**
     * Operation sent to likeTopic: 1 while the banner is not liked and 2 once it is. It is set
     * from the incoming banner in initData and flipped only after a successful reply.
     */
    private int likeOp = 1;
    private TextView tvDesc, tvTitle, tvViewCount, tvLikeCount;
    private ViewPager mViewPager;
    private MyImagePagerAdapter adapter;
    private BannerEntity banner;
    /**
     * Index passed in by the launcher; it is not used here except to be sent back in finish.
     */
    private int position = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_special);
        // initView must run first, because initData and onClick write to the views it looks up and
        // attach listeners to them.
        initView();
        initData();
        onClick();
    }
    public void initView() {
        titleImgView = findViewById(R.id.iv_wallpaper_special_img);
        ivBtnLike = findViewById(R.id.iv_btn_like);
        rlTopContainer = findViewById(R.id.rl_top_container);
        btnBack = findViewById(R.id.btn_wallpaper_special_back);
        tvTitle = findViewById(R.id.tv_title);
        tvDesc = findViewById(R.id.tv_desc);
        tvViewCount = findViewById(R.id.tv_view_count);
        tvLikeCount = findViewById(R.id.tv_like_count);
        ImmersionUtils.setView(this, "", 0, false, rlTopContainer);

    }
    public void initData() {
        banner = (BannerEntity) getIntent().getSerializableExtra("banner");
        position = getIntent().getIntExtra("position", 0);
        if (banner != null) {
            tvTitle.setText(banner.getTitle());
            tvDesc.setText(banner.getWords());
            // Both view and like counts go through numKeepDecimal with the "k" suffix argument.
            tvViewCount.setText(
                    ChangeUtils.numKeepDecimal(banner.getView_count(), "k"));
            tvLikeCount.setText(
                    ChangeUtils.numKeepDecimal(banner.getLike_count(), "k"));
            ImageLoadUtils.displayImg(this, titleImgView, banner.getImg_url(), 0);
            // A banner that is already liked starts with likeOp 2 and the filled collection icon;
            // otherwise the layout's default icon and likeOp 1 stay.
            if (banner.isLiked()) {
                likeOp = 2;
                ivBtnLike.setImageResource(R.mipmap.bn_find_banner_iv_collection_icon);
            }
        }
        mViewPager = findViewById(R.id.vp_wallpaper_my_pager);
        // Under this behavior only the current page is resumed; this pager holds just one page.
        adapter = new MyImagePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list fragment is keyed by the "special" type and the banner id as a string, e.g. id
        // 17 gives "17".
        adapter.addFragment(MyPhotoListFragment.newInstance("special", "" + banner.getId()), "静态壁纸");
        mViewPager.setAdapter(adapter);
    }
    public void onClick() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivBtnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLike();
            }
        });
    }

    private void clickLike() {
        // The id is sent as a string and likeOp selects the operation; the UI does not change
        // until the reply arrives.
        RequestApiManager.getInstance().likeTopic(banner.getId() + "",
                likeOp, new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int code, Call call, Response response, Object data) {
                        try {
                            JSONObject json = new JSONObject(String.valueOf(data));
                            int ret = json.optInt("ret");
                            String msg = json.optString("msg");
                            // Only ret 1 counts as success. The branch follows the current local
                            // flag, not the reply, so every success toggles. Example: not liked
                            // with 41 likes becomes liked with 42 and likeOp 2, so the next tap
                            // sends 2.
                            if (ret == 1) {
                                if (!banner.isLiked()) {
                                    banner.setLiked(true);
                                    likeOp = 2;
                                    banner.setLike_count(banner.getLike_count() + 1);
                                    ivBtnLike.setImageResource(R.mipmap.bn_find_banner_iv_collection_icon);
                                    tvLikeCount.setText(ChangeUtils.numKeepDecimal(banner.getLike_count(), "k"));
                                } else {
                                    // Undoing a like restores likeOp 1 and the white heart, and
                                    // lowers the count by one.
                                    banner.setLiked(false);
                                    likeOp = 1;
                                    banner.setLike_count(banner.getLike_count() - 1);
                                    ivBtnLike.setImageResource(R.mipmap.bn_hot_white_heart);
                                    tvLikeCount.setText(ChangeUtils.numKeepDecimal(banner.getLike_count(), "k"));
                                }
                            } else {
                                // Any other ret leaves all state unchanged and shows the server's
                                // msg.
                                MyCommon.showText(SpecialActivity.this, "点赞失败, " + msg);
                            }
                        } catch (Throwable e) {
                            // Data that cannot be parsed also leaves the like state and count
                            // unchanged.
                            e.printStackTrace();
                            MyCommon.showText(SpecialActivity.this, "点赞失败, 数据解析异常");
                        }
                    }

                    @Override
                    public void onFailure(int code, Call call, String errorMsg) {
                        // On a transport failure the state is unchanged and only the error text is
                        // shown.
                        MyCommon.showText(SpecialActivity.this, "点赞失败, " + errorMsg);
                    }
                });
    }

    @Override
    public void finish() {
        // Overriding finish means the back button and any other finish path return the current
        // like state, the count and the original position as RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("liked", banner.isLiked());
        intent.putExtra("likeCount", banner.getLike_count());
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the ImmersionBar bound to this activity before the activity is torn down.
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }
}
