/*
 * Adapts BannerEntity items for the youth banner widget. Each item is a card with background
 * images, a title, a description, view and like counts, and a horizontal RecyclerView of
 * overlapping thumbnails supplied by the inner BannerListAdapter. setContext picks the mode:
 * "special" turns the banner into a plain list with identity positions, an exact item count,
 * margins and padding, while any other value keeps the base banner behaviour. Context is used when
 * binding, loading images and starting activities, so setContext must be called before items are
 * bound. The enter button opens SpecialActivity for request code 1001, and the go text opens
 * HotSpecialActivity.
 */
package com.jaltano.wallpaper.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.home.widget.HotSpecialActivity;
import com.jaltano.wallpaper.home.widget.SpecialActivity;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

public class BannerAdapter extends com.youth.banner.adapter.BannerAdapter {

    private List<BannerEntity> list;
    private Context context;
    /**
     * By default items fill the parent in both directions.
     */
    private int width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Only "special" changes behaviour; any other value acts like the default "banner".
     */
    private String type = "banner";

    public BannerAdapter(List<BannerEntity> list) {
        super(list);
        this.list = list;
    }

    public List<BannerEntity> getList() {
        return list;
    }

    public void setList(List<BannerEntity> list) {
        this.list = list;
    }

    /**
     * Shorthand that keeps items filling the parent.
     */
    public void setContext(Context context, String type) {
        setContext(context, type, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The width and height given here replace the inflated layout's own size in onCreateHolder.
     */
    public void setContext(Context context, String type, int width, int height) {
        this.context = context;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getRealPosition(int position) {
        // In special mode the adapter position is used directly as the list index, with no mapping
        // by the base class.
        if ("special".equals(type)) {
            return position;
        } else {
            return super.getRealPosition(position);
        }
    }

    @Override
    public int getItemCount() {
        if ("special".equals(type)) {
            // In special mode the count is exactly the list size.
            return list.size();
        } else {
            return super.getItemCount();
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rlContainer;
        public RelativeLayout llTopContainer;
        public LinearLayout llBottomcContainer;
        public RelativeLayout rlLine;
        public ImageView ivBannerBg;
        public ImageView ivBannerInfoBg;
        public TextView title;
        public TextView tvDesc;
        public TextView tvViewCount;
        public TextView tvLikeCount;
        public Button btnEnter;
        public TextView tvGo;
        public RecyclerView mRecyclerView;

        public BannerHolder(View itemView) {
            super(itemView);
            this.rlContainer = itemView.findViewById(com.next.easynavigation.R.id.rl_container);
            this.llTopContainer = itemView.findViewById(R.id.ll_top_container);
            this.llBottomcContainer = itemView.findViewById(R.id.ll_bottom_container);
            this.rlLine = itemView.findViewById(R.id.rl_line);
            this.ivBannerBg = itemView.findViewById(R.id.iv_banner_bg);
            this.ivBannerInfoBg = itemView.findViewById(R.id.iv_banner_info_bg);
            this.title = itemView.findViewById(R.id.tv_banner_title);
            this.tvDesc = itemView.findViewById(R.id.tv_banner_desc);
            this.tvViewCount = itemView.findViewById(R.id.tv_view_count);
            this.tvLikeCount = itemView.findViewById(R.id.tv_like_count);
            this.btnEnter = itemView.findViewById(R.id.btn_enter);
            this.tvGo = itemView.findViewById(R.id.bn_find_banner_go);
            this.mRecyclerView = itemView.findViewById(R.id.rv_banner_container);
        }
    }

    @Override
    public Object onCreateHolder(ViewGroup parent, int viewType) {
        View bannerItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bn_find_banner_list_item, parent, false);
        //修改宽高
        bannerItem.getLayoutParams().width = width;
        bannerItem.getLayoutParams().height = height;

        // Adds a 6dp bottom gap between stacked items; the cast assumes the parent gives
        // RecyclerView.LayoutParams.
        if ("special".equals(type)) {
            int padding = DensityUtil.dip2px(context, 6);
            RecyclerView.LayoutParams pl = (RecyclerView.LayoutParams) bannerItem.getLayoutParams();
            pl.setMargins(0, 0, 0, padding);
        }
        return new BannerHolder(bannerItem);
    }

    @Override
    public void onBindView(Object holder, Object data, int position, int size) {
        if (holder instanceof BannerHolder) {
            // The layout manager and the overlap decoration are added on a holder's first binding
            // only; the backgrounds and thumbnails are set on every binding.
            if (((BannerHolder) holder).mRecyclerView.getAdapter() == null) {
                LinearLayoutManager llm = new LinearLayoutManager(context);
                llm.setOrientation(RecyclerView.HORIZONTAL);
                ((BannerHolder) holder).mRecyclerView.setLayoutManager(llm);

                ((BannerHolder) holder).mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Each card is measured at its natural width; all cards but the last are
                        // pulled left so the whole row spans 60% of the screen. Example: screen
                        // 1080px gives a container of 648; card width 200 with 5 cards gives stack
                        // (648-200)/4 = 112 and overlap 88, so outRect.right = -88, and the row is
                        // 4*112+200 = 648 wide. With one card the divisor is zero, but that card
                        // is the last, so no offset is applied.
                        super.getItemOffsets(outRect, view, parent, state);
                        //每个item的重叠大小，要根据屏幕宽度来计算，不能写死
                        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        view.measure(widthMeasureSpec, heightMeasureSpec);

                        int width = view.getMeasuredWidth();//当前view宽度
                        double containerScreenWidth = DensityUtil.getScreenWidth(context) * 0.6;//布局容器宽度
                        //stackWidth,item重叠的宽度
                        double stackWidth = (containerScreenWidth - width) / (parent.getAdapter().getItemCount() - 1);
                        double overlapWidth = width - stackWidth;//当前view需要向右重叠的宽度
                        if (parent.getChildAdapterPosition(view)
                                != parent.getAdapter().getItemCount() - 1) {
                            outRect.right = -(int) overlapWidth;
                        }
                    }
                });
            }

            //底部背景图
            String bg = list.get(position).getBackground_url();
            //信息区背景图
            String angle_url = list.get(position).getAngle_url();

            // An empty URL skips loading for that image view.
            if (!TextUtils.isEmpty(bg)) {
                ImageLoadUtils.displayImg(context, ((BannerHolder) holder).ivBannerBg, bg, 0);
            }
            if (!TextUtils.isEmpty(angle_url)) {
                ImageLoadUtils.displayImg(context, ((BannerHolder) holder).ivBannerInfoBg, angle_url, 0);
            }

            int width;
            int height;
            //不限制尺寸测量底部容器
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            ((BannerHolder) holder).llBottomcContainer.measure(widthMeasureSpec, heightMeasureSpec);
            width = ((BannerHolder) holder).llBottomcContainer.getMeasuredWidth();
            height = ((BannerHolder) holder).llBottomcContainer.getMeasuredHeight();

            //动态修改背景图片宽高，保持一致
            ((BannerHolder) holder).ivBannerInfoBg.getLayoutParams().width = width;
            ((BannerHolder) holder).ivBannerInfoBg.getLayoutParams().height = height;

            // A new thumbnail adapter is created on every bind and replaces the previous one.
            BannerListAdapter adapter = new BannerListAdapter(context, list.get(position).getImage_list_url());
            ((BannerHolder) holder).mRecyclerView.setAdapter(adapter);

            //is special banner
            if ("special".equals(type)) {
                int padding = DensityUtil.dip2px(context, 4);
                ((BannerHolder) holder).rlContainer.setPadding(padding, padding, padding, padding);
                ((BannerHolder) holder).rlLine.setVisibility(View.VISIBLE);
                ((BannerHolder) holder).tvGo.setVisibility(View.GONE);
            }

            ((BannerHolder) holder).title.setText(list.get(position).getTitle());
            ((BannerHolder) holder).tvDesc.setText(list.get(position).getWords());
            ((BannerHolder) holder).tvViewCount.setText(ChangeUtils.numKeepDecimal(list.get(position).getView_count(),
                    "k"));
            ((BannerHolder) holder).tvLikeCount.setText(ChangeUtils.numKeepDecimal(list.get(position).getLike_count(),
                    "k"));
            ((BannerHolder) holder).btnEnter.setOnClickListener(new View.OnClickListener() {
                // Passes the entity as "banner" and its index as "position", then starts the
                // activity for result 1001 through context cast to Activity, so context must be an
                // Activity.
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SpecialActivity.class);
                    intent.putExtra("banner", list.get(position));
                    intent.putExtra("position", position);
                    ((Activity) context).startActivityForResult(intent, 1001);
                }
            });
            ((BannerHolder) holder).tvGo.setOnClickListener(new View.OnClickListener() {

                // Opens HotSpecialActivity with the entity under "data"; no result is requested.
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HotSpecialActivity.class);
                    intent.putExtra("data", list.get(position));
                    context.startActivity(intent);
                }
            });
        }
    }

    /*子布局显示适配器*/
    public class BannerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * One thumbnail per URL; the item count is this list's size.
         */
        private List<String> urls;
        private final Context context;

        public BannerListAdapter(Context context, List<String> urls) {
            this.context = context;
            this.urls = urls;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bn_find_banner_image_item, parent, false);
            return new BannerListAdapter.ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding errors are printed, so a bad index or load failure leaves the thumbnail
            // empty instead of crashing.
            try {
                String resouce = urls.get(position);
                if (holder instanceof BannerListAdapter.ItemViewHolder) {
                    ImageLoadUtils.displayImg(context, ((BannerListAdapter.ItemViewHolder) holder).iv,
                            resouce, 15);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv;

            public ItemViewHolder(View itemView) {
                super(itemView);
                iv = itemView.findViewById(R.id.img_active);
                // Gives each thumbnail a white rounded frame: 2dp white stroke, 5dp corners and a
                // white fill. It is set once per holder, using the enclosing adapter's context.
                GradientDrawable shape = new GradientDrawable();
                shape.setStroke(DensityUtil.dip2px(context, 2),
                        Color.WHITE);
                shape.setCornerRadius(DensityUtil.dip2px(context, 5));
                shape.setColor(Color.WHITE);
                iv.setBackground(shape);
            }
        }
    }
}
