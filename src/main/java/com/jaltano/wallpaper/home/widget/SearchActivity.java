/*
 * Search screen: hot words fetched from SearchManager are shown as chips, and stored history is
 * shown in a list. Every search, whether from a chip tap, a history tap, the search button or the
 * keyboard's search action, goes through startSearch. startSearch records the keyword in history,
 * swaps the history panel for the results area, and builds three result tabs of
 * MyPhotoListFragment for that keyword. historyList is the same object the history adapter was
 * built with, so it is changed in place and then notifyDataSetChanged is called.
 * upDataHistoryView, which the adapter can also call back through OnUpDataHistoryView, switches
 * between the empty-history prompt and the list. Back first returns from results to history before
 * leaving the screen.
 */
package com.jaltano.wallpaper.home.widget;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.tabs.TabLayout;
import com.jaltano.wallpaper.home.adapter.SearchHistoryItemAdapter;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.find.SearchManager;
import com.jaltano.wallpaper.my.widget.MyPhotoListFragment;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.InputUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.adpter.MyImagePagerAdapter;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

import org.json.JSONArray;

public class SearchActivity extends FragmentActivity implements SearchHistoryItemAdapter.OnUpDataHistoryView {

    private ChipGroup cgHotView;
    private ViewPager vpSearchPager;
    private TabLayout tlTypeList;
    private RelativeLayout rlSearchContent;
    private ListView lvHistoryList;
    private Button btnClose, btnClear;
    private LinearLayout llBack, llHotContainer, llHistoryContainer;
    private TextView tvHistoryPrompt, tvSearch;
    private EditText edtSearch;
    private ScrollView svHistoryInfo;
    /**
     * Assigned only in initData and afterwards changed only through clear and addAll, so the
     * adapter keeps rendering this same list.
     */
    private List<String> historyList;//历史记录
    private Activity mActivity;
    private String searchText;
    private SearchHistoryItemAdapter adapter;
    /**
     * Replaced by a new pager adapter on every search.
     */
    private MyImagePagerAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_fragment_find_search);

        mActivity = this;

        initView();
        initData();
        onClick();
    }

    public void initView() {

        llBack = findViewById(R.id.ll_back);
        llHotContainer = findViewById(R.id.ll_s_hot_container);
        llHistoryContainer = findViewById(R.id.ll_s_history_container);
        svHistoryInfo = findViewById(R.id.sv_history_info);

        cgHotView = findViewById(R.id.cg_hot_view);
        edtSearch = findViewById(R.id.edt_search);
        tvSearch = findViewById(R.id.tv_search);

        btnClose = findViewById(R.id.btn_close);
        btnClear = findViewById(R.id.btn_clear);

        tvHistoryPrompt = findViewById(R.id.tv_history_prompt);

        //搜索历史记录
        lvHistoryList = findViewById(R.id.lv_s_history_list);

        //搜索的列表
        rlSearchContent = findViewById(R.id.rl_search_content);
        tlTypeList = findViewById(R.id.tl_tablist);
        vpSearchPager = findViewById(R.id.vp_search_pager);

        // The hot-word section stays hidden until a non-empty array of hot words is received in
        // initData.
        llHotContainer.setVisibility(View.GONE);

        ImmersionUtils.show(SearchActivity.this, "#FFFFFF");
    }

    public void initData() {
        // data is parsed as a JSON array of strings. A parse error is caught and onFail does
        // nothing, so in both cases the hot section stays hidden.
        SearchManager.getInstance().getHotWords(new CallbackData() {
            @Override
            public void onSuccess(String data) {

                try {
                    final JSONArray array = new JSONArray(data);
                    // The container is shown once the array is non-empty, even if each entry is
                    // skipped as empty.
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            String hotWord = array.optString(i);

                            if (!TextUtils.isEmpty(hotWord)) {
                                final Chip chip = new Chip(mActivity);
                                // The 20dp corner radius is converted to pixels for the chip
                                // shape.
                                ShapeAppearanceModel shape = new ShapeAppearanceModel().withCornerSize(DensityUtil.dip2px(mActivity, 20));
                                chip.setShapeAppearanceModel(shape);
                                // Both state rows use identical colours, so the chip background
                                // and ripple look the same whether or not the chip is pressed.
                                int[][] states = new int[][]{
                                        new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_enabled},
                                };
                                int[] colors = new int[]{
                                        Color.parseColor("#E4F6FF"),
                                        Color.parseColor("#E4F6FF"),
                                };
                                int[] colorsRipple = new int[]{
                                        Color.parseColor("#CCCCCC"),
                                        Color.parseColor("#CCCCCC"),
                                };
                                ColorStateList mColorStateList = new ColorStateList(states, colors);
                                ColorStateList mColorStateListRipple = new ColorStateList(states, colorsRipple);

                                chip.setChipBackgroundColor(mColorStateList);
                                chip.setRippleColor(mColorStateListRipple);
                                chip.setText(hotWord);
                                chip.setTextEndPadding(0);
                                chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                chip.setTextColor(Color.parseColor("#55B4E4"));
                                chip.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping a chip reads the chip's own text back and
                                        // searches for it.
                                        String searchWords = chip.getText().toString();
                                        startSearch(searchWords);
                                    }
                                });
                                cgHotView.addView(chip);
                            }
                        }

                        llHotContainer.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
        //历史搜索内容
        historyList = SearchManager.getInstance().getHistoryList(mActivity);
        adapter = new SearchHistoryItemAdapter(mActivity, historyList);
        // This lets the adapter ask the activity to refresh the prompt and list visibility through
        // upDataHistoryView.
        adapter.setUpDataHistoryView(this);
        lvHistoryList.setAdapter(adapter);
        // Sets the initial state: the prompt is shown when there is no stored history, otherwise
        // the list.
        upDataHistoryView();
    }

    public void onClick() {
        adapter.setOnItemClickListener(new SearchHistoryItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String searchText) {
                //直接搜索对应的内容
                historyList.clear();
                // The history is refreshed here with the tapped text, and startSearch then
                // refreshes it again with the same keyword.
                historyList.addAll(SearchManager.getInstance().upDataHistoryInfo(mActivity, searchText));
                adapter.notifyDataSetChanged();
                startSearch(searchText);
            }
        });
        //搜索
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(edtSearch.getText().toString());
            }
        });
        //键盘
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning false for the search action leaves it to default handling, while
                // returning true consumes every other editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(edtSearch.getText().toString());
                    return false;
                } else {
                    return true;
                }
            }
        });
        //清空历史记录
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored history is cleared first. Then the in-memory list is emptied so the
                // adapter shows nothing, and upDataHistoryView switches to the prompt.
                SearchManager.getInstance().clearHistory(mActivity);
                //界面先隐藏
                historyList.clear();
                adapter.notifyDataSetChanged();
                upDataHistoryView();
            }
        });
        //关闭
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only clears the input text; any results on screen stay visible.
                edtSearch.setText("");
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * An empty or null keyword shows a toast and returns before history or views are touched.
     */
    public void startSearch(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            MyCommon.showText(mActivity, "请输入搜索内容");
            return;
        }

        searchText = keyword;

        historyList.clear();
        // The list is refilled from what SearchManager returns after recording the keyword, and
        // the adapter is then notified.
        historyList.addAll(SearchManager.getInstance().upDataHistoryInfo(mActivity, keyword));
        adapter.notifyDataSetChanged();

        upDataHistoryView();

        svHistoryInfo.setVisibility(View.GONE);
        rlSearchContent.setVisibility(View.VISIBLE);
        // The box is filled with the keyword, so searches started from a chip or a history item
        // also show the word being searched.
        edtSearch.setText(keyword);
        InputUtils.hideSoftInput(mActivity, edtSearch);

        //搜索结果
        searchAdapter = new MyImagePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        searchAdapter.addFragment(MyPhotoListFragment.newInstance("search", "1", keyword), "动态壁纸");
        searchAdapter.addFragment(MyPhotoListFragment.newInstance("search", "2", keyword), "静态壁纸");
        searchAdapter.addFragment(MyPhotoListFragment.newInstance("search", "3", keyword), "精选头像");
        vpSearchPager.setAdapter(searchAdapter);
        // The tabs are filled from the adapter's page titles, so this must follow setAdapter.
        tlTypeList.setupWithViewPager(vpSearchPager);
    }

    @Override
    public void upDataHistoryView() {

        if (historyList != null && historyList.size() > 0) {
            tvHistoryPrompt.setVisibility(View.GONE);
            llHistoryContainer.setVisibility(View.VISIBLE);
        } else {
            tvHistoryPrompt.setVisibility(View.VISIBLE);
            llHistoryContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {

        // While results are shown, back returns to the history panel; only a second back press
        // leaves the activity.
        if (rlSearchContent.getVisibility() == View.VISIBLE) {
            svHistoryInfo.setVisibility(View.VISIBLE);
            rlSearchContent.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionUtils.destroy(SearchActivity.this);
    }

    @Override
    public void finish() {
        super.finish();
        // The fade transition is applied on every finish, including the one triggered by the
        // default back handling.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
