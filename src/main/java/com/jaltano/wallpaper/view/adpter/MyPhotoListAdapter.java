/*
 * RecyclerView adapter that shows a list of Imges as thumbnails loaded from each item's small URL.
 * Each item is framed by a grey rounded border and sized to a 9:16 portrait ratio for half the
 * screen width. Clicks on an item view are passed with the adapter position to the optional
 * listener given to setOnItemClickListener. The constructor stores the list reference it is given,
 * and getItemCount reads that list's size.
 */
package com.jaltano.wallpaper.view.adpter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

/**
 * 类型item适配器
 *
 */
public class MyPhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<Imges> data;
    /**
     * Receives the clicked item view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int pos);
    }

    /**
     * 各UI元素点击事件Listener
     */
    private OnItemClickListener mOnItemClickListener;

    public MyPhotoListAdapter(Context context, List<Imges> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_mywallpaper_type_adapter_item, parent, false);
        return new ItemViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any Throwable while binding is printed and ignored, so one failing item does not stop
        // the rest of the list from binding.
        try {
            final Imges item = data.get(position);
            if (holder instanceof ItemViewHolder) {

                // Only ItemViewHolder instances get an image; the 15 and true are passed through
                // to ImageLoadUtils as they stand.
                ImageLoadUtils.displayImg(context, ((ItemViewHolder) holder).iv, item.getUrl_small(), 15, true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取条目个数
     * @return 条目个数
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 图片条目ViewHolder
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView iv;

        public RelativeLayout rlLine;

        public ItemViewHolder(View v) {
            super(v);
            iv = v.findViewById(R.id.img_active);

            // Background frame: 1dp grey stroke with 5dp corners, plus 2dp of horizontal padding
            // so the image sits inside the border.
            GradientDrawable activitiveDrawable = new GradientDrawable();
            activitiveDrawable.setStroke(DensityUtil.dip2px(context, 1), Color.parseColor("#A1A1A1"));
            activitiveDrawable.setCornerRadius(DensityUtil.dip2px(context,5));
            int padding = DensityUtil.dip2px(context, 2);
            iv.setBackground(activitiveDrawable);
            iv.setPadding(padding,0,padding,0);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            v.setOnClickListener(this);

            // 按 9:16 的比例计算条目高度
            int ratioUnit = (DensityUtil.getScreenWidth(context) / 2 - DensityUtil.dip2px(context, 10))/ 9;
            int ivHeight = ratioUnit * 16;
            iv.getLayoutParams().height = ivHeight;

            // The item root gets the same height as the image. Its params exist because the layout
            // was inflated against the parent with attachToRoot false.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = ivHeight;

        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item's removal
                // is pending layout, so the listener may receive -1.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
