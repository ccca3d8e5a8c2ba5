/*
 * Grid adapter of wallpaper thumbnails with an optional trailing footer row. getItemCount adds one
 * slot for the footer while mShowFooter is on, and getItemViewType marks the last slot as the
 * footer. The layout hooks make that footer span the full width in grid or staggered layouts.
 * setData replaces the list and refreshes; taps on thumbnails pass their adapter position to the
 * listener, and getItem maps a position back to its Imges.
 */
package com.jaltano.wallpaper.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

public class MyWallpaperListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;//普通Item View
    private static final int TYPE_FOOTER = 1;//底部FootView
    private List<Imges> data;
    private final Context context;
    private OnItemClickListener mOnItemClickListener;

    public MyWallpaperListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Imges> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Defaults to true, so the footer shows until turned off.
     */
    private boolean mShowFooter = true;

    @Override
    public int getItemViewType(int position) {
        if (!mShowFooter) {
            return TYPE_ITEM;
        }
        // With 5 images and the footer on, getItemCount is 6, so position 5 is the footer and 0 to
        // 4 are items.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Does not notify the adapter; the caller must refresh for the change to show.
     */
    public void setShowFooter(boolean showFooter) {
        this.mShowFooter = showFooter;
    }

    public boolean isShowFooter() {
        return this.mShowFooter;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        // In a staggered grid the footer is stretched across all columns.
        if (type != TYPE_ITEM) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, the footer takes all 3 spans and each image takes 1.
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_mywallpaper_type_adapter_item, parent, false);
            return new ItemViewHolder(view);
        } else {
            // Inflated without a parent, so layout params are set here explicitly to fill the
            // width.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            Imges item = data.get(position);
            if (holder instanceof ItemViewHolder) {
                ImageLoadUtils.displayImg(context, ((ItemViewHolder) holder).iv, item.getUrl_small(), 15);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // With null data and the footer on, the count is 1: only the footer.
        return (mShowFooter ? 1 : 0) + (data == null ? 0 : data.size());
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.img_active);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be -1 while the holder is being removed.
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns null when no data is set; otherwise pos must be below data.size(), so the footer
     * position is not valid here.
     */
    public Imges getItem(int pos) {
        if (data == null) {
            return null;
        }
        return data.get(pos);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
