/*
 * Binds a list of BannerEntity items to cards that show a title, a line of view and like counts,
 * and an image. Tapping the image opens SpecialActivity with the entity as the "banner" extra.
 * Errors while binding an item are caught and printed per item.
 */
package com.jaltano.wallpaper.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.home.widget.SpecialActivity;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

public class HotSpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<BannerEntity> list;

    public HotSpecialAdapter(Context mContext, List<BannerEntity> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bn_find_banner_list_item, parent, false);
        return new HotSpecialAdapter.ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An exception while binding one item only affects that item.
        try {
            BannerEntity banner = list.get(position);
            if (holder instanceof ItemViewHolder) {
                //图片加载等操作
                ((ItemViewHolder) holder).title.setText(banner.getTitle());//标题
                ((ItemViewHolder) holder).readCount.setText("阅读:" + banner.getView_count() + "   点赞：" +
                        banner.getLike_count());
                Glide.with(mContext)
                        .load(banner.getImg_url())
                        .into(((ItemViewHolder) holder).img);
                ImageLoadUtils.displayImg(mContext, ((ItemViewHolder) holder).img, banner.getImg_url(), 15);
                ((ItemViewHolder) holder).img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Started with startActivity, so no result comes back and no position is
                        // passed, unlike BannerAdapter's enter button.
                        Intent mIntent = new Intent(mContext, SpecialActivity.class);
                        mIntent.putExtra("banner", banner);
                        mContext.startActivity(mIntent);
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The item count is the size of the list given to the constructor.
        return list.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView readCount;

        public ItemViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.iv_hot_special_adapter_img);
            title = itemView.findViewById(R.id.tv_hot_special_adapter_title_text);
            readCount = itemView.findViewById(R.id.tv_hot_special_adapter_read_count_text);
        }
    }
}
