/*
 * Binds a list of Imges to rows that show the wallpaper, a heart icon and a like count, and sends
 * like or unlike requests through WallpaperAppManager. setData swaps in a new list and redraws all
 * rows. onBindViewHolder loads the picture with Glide and wires the heart, whose click calls
 * addlike with status "1" to like or "2" to unlike. On success, addlike changes the Imges' liked
 * flag and count in place, so a later rebind shows the new state even when the holder's views were
 * not touched. Taps on the whole row go to the optional mOnItemClickListener with the holder's
 * adapter position.
 */
package com.jaltano.wallpaper.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.utils.MyCommon;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

public class WallpaperDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OnItemClickListener mOnItemClickListener;
    private List<Imges> imgs;
    private Context context;
    /**
     * Passed unchanged as the first argument of each likeImage call.
     */
    private String imgKindId;

    /**
     * @param context 上下文
     * @param imgKindId 分类id
     */
    public WallpaperDetailAdapter(Context context,String imgKindId){
        this.context =context;
        this.imgKindId =imgKindId;
    }

    /**
     * Keeps the caller's list itself, so addlike edits the same Imges objects the caller holds. A
     * null list gives zero rows through getItemCount.
     */
    public void setData(List<Imges> imgs) {
        this.imgs =imgs;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_detail_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
        try {
            // Any exception while binding, including a position outside imgs, is caught below and
            // only printed, so the row keeps what it showed before.
            final Imges img = imgs.get(position);
            if (holder instanceof ItemViewHolder){
                Glide.with(context).load(img.getUrl()).into(((ItemViewHolder)holder).iv_wallpaper);

                // Both branches set the icon on every bind, because a recycled holder still
                // carries the heart of the row it showed last.
                if(img.isLiked()){
                    ((ItemViewHolder)holder).ivLike.setImageResource(R.mipmap.bn_hot_red_heart);
                }else {
                    ((ItemViewHolder)holder).ivLike.setImageResource(R.mipmap.bn_hot_white_heart);
                }

                ((ItemViewHolder)holder).tvLikeCount.setText(""+img.getLike_count());

                ((ItemViewHolder)holder).ivLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The status is chosen from the liked flag at click time, so each click
                        // toggles. For example, liked=true sends "2".
                        String like_status = "1";
                        if (img.isLiked()){
                            like_status ="2";
                        }
                        // The reply updates this holder's views only while the holder still shows
                        // this image.
                        addlike(img,like_status,holder);
                    }
                });

                //预览
                ((ItemViewHolder)holder).ivPerview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                //下载
                ((ItemViewHolder)holder).ivDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }

                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void addlike(final Imges img, final String likeOp, final RecyclerView.ViewHolder holder) {
        WallpaperAppManager.getInstance().likeImage(imgKindId,img.getId(), likeOp, new CallbackData() {
            @Override
            public void onSuccess() {
                // A holder recycled for another row before the reply came keeps that row's views.
                boolean shown = holder.getAdapterPosition() == imgs.indexOf(img);
                // Only "1" counts as a like. Any other op, here "2", takes the unlike branch.
                if(likeOp.equals("1")){
                    if (shown) ((ItemViewHolder)holder).ivLike.setImageResource(R.mipmap.bn_hot_red_heart);
                    img.setLiked(true);
                    img.setLike_count(img.getLike_count()+1);
                }else {
                    if (shown) ((ItemViewHolder)holder).ivLike.setImageResource(R.mipmap.bn_hot_white_heart);
                    img.setLiked(false);
                    // Clamps at zero: a count of 3 becomes 2, and a count of 0 stays 0.
                    int likeCount = img.getLike_count()!=0?img.getLike_count()-1:0;
                    img.setLike_count(likeCount);
                }
                if (shown) ((ItemViewHolder)holder).tvLikeCount.setText(""+img.getLike_count());

            }

            @Override
            public void onFail(String errorMsg) {
                // On failure the Imges is left unchanged, so the icon and count still match the
                // state before the click.
                MyCommon.showText(context,errorMsg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imgs == null ? 0 : imgs.size();
    }


    /**
     * ItemView
     */

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView iv_wallpaper;
        public ImageView ivLike;
        public TextView tvLikeCount;
        public ImageView ivPerview;
        public ImageView ivDownload;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iv_wallpaper =itemView.findViewById(R.id.bn_iv_wallpaper_detail);
            ivLike =itemView.findViewById(R.id.iv_wallpaper_like);
            tvLikeCount=itemView.findViewById(R.id.tv_wallpaper_like_count);
            ivPerview =itemView.findViewById(R.id.iv_wallpaper_perview);
            ivDownload=itemView.findViewById(R.id.iv_wallpaper_download);
            // The whole row is clickable. The heart and other child views have their own listeners
            // set in onBindViewHolder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // 如果设置了回调，则设置点击事件
            if (mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or the data has just changed, and the listener receives that value as
                // is.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }
    interface OnItemClickListener{
        void onItemClick(View view, int position);
    }


}
