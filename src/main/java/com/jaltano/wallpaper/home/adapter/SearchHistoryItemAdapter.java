/*
 * ListView adapter for search-history strings, each row showing the text and a delete button.
 * Delete removes the entry through SearchManager and from the list, refreshes the view, then calls
 * the optional OnUpDataHistoryView callback so the host can react. Tapping a row passes its
 * position and text to the click listener.
 */
package com.jaltano.wallpaper.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaltano.wallpaper.manager.find.SearchManager;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

public class SearchHistoryItemAdapter extends BaseAdapter {
    /**
     * Static, so all instances share one list and each constructor replaces it.
     */
    private static List<String> historyList;
    private Activity mActivity;

    public SearchHistoryItemAdapter(Activity activity, List<String> list){
        historyList = list;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // A null list makes this throw.
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the history string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener l){
        this.mOnItemClickListener = l;
    }

    public void setUpDataHistoryView(OnUpDataHistoryView l){
        this.upDataHistoryView = l;
    }

    private OnUpDataHistoryView upDataHistoryView;
    private OnItemClickListener mOnItemClickListener;

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {
            ViewHolder holder;
            // Rows are recycled: the holder is built once per new view and fetched from its tag
            // afterwards.
            if (view == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.bn_wallpaper_find_search_history_item, viewGroup, false);
                //实例化类，即定义的viewholder类
                holder = new ViewHolder();
                holder.name = view.findViewById(R.id.tv_history_text);
                holder.delete = view.findViewById(R.id.btn_close);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final String text = historyList.get(position);
            holder.name.setText(text);
            //删除条目事件

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除记录
                    SearchManager.getInstance().upDataHistoryInfo(mActivity, text, true);
                    // remove(Object) drops the first equal string, so with duplicate entries the
                    // first match goes, not necessarily this row.
                    historyList.remove(text);
                    notifyDataSetChanged();
                    if(null != upDataHistoryView){
                        // Called after the list is refreshed, so the callback sees the shortened
                        // list.
                        upDataHistoryView.upDataHistoryView();
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position and text are those captured when this row was last bound.
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position, text);
                }
            });
        }catch (Throwable tr){
            // Failures while building a row are only printed; the view is returned as it stands.
            tr.printStackTrace();
        }
        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String text);
    }

    public interface OnUpDataHistoryView{
        void upDataHistoryView();
    }

    private class ViewHolder{
        public TextView name;
        private ImageButton delete;
    }
}
