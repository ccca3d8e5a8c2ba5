/*
 * Builds a tab bar and pager for one wallpaper kind. Each type in the kind becomes a tab whose
 * page is a WallpaperListFragment keyed by the type id and the kind id. Tabs use a custom view, so
 * the selected one shows white text and the others gray. onCreate reads the kind from the
 * arguments and onCreateView then runs initData, so the type list is ready before pages and tabs
 * are built.
 */
package com.jaltano.wallpaper.home.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.view.adpter.MyImagePagerAdapter;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

public class WallpaperTagFragment extends Fragment {

    private View root;
    private ViewPager mViewPager;
    private TabLayout mTablayout;
    private MyImagePagerAdapter adapter;
    /**
     * Taken from imgKind in onCreate; one tab and one page per entry, in list order.
     */
    private List<InitInfo.Content.Kinds.TypesBean> types;
    private InitInfo.Content.Kinds imgKind;

    public static WallpaperTagFragment newInstance(InitInfo.Content.Kinds imgKind) {
        Bundle args = new Bundle();
        args.putSerializable("type", imgKind);
        WallpaperTagFragment fragment = new WallpaperTagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgKind = (InitInfo.Content.Kinds) getArguments().getSerializable("type");
        types = imgKind.getTypes();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.bn_wallpaper_fragment_wallpaper_tag, null);
        mTablayout = root.findViewById(R.id.bn_wallpaper_tag_tab_layout);
        mViewPager = root.findViewById(R.id.bn_wallpaper_tag_viewpager);
        initData();
        return root;
    }

    public void initData() {
        // Pages live in the child fragment manager because they are nested inside this fragment;
        // only the visible page is resumed.
        adapter = new MyImagePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Each type's id is passed as the list's tagType, and the kind id, made into a string, as
        // its kindId, together with the type name.
        for (int i = 0; i < types.size(); i++) {
            //加载圖的种类的fragment
            adapter.addFragment(WallpaperListFragment.newInstance(types.get(i).getId(),"" + imgKind.getId()), types.get(i).getName());
        }
        mViewPager.setAdapter(adapter);
        // Creates the tabs from the adapter's pages, so tab i lines up with types.get(i) in the
        // loop below.
        mTablayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < mTablayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTablayout.getTabAt(i);
            if (tab != null) {
                // The custom view replaces the default label, and updateTabText depends on it
                // being set.
                tab.setCustomView(getTabView(types.get(i).getName()));
            }
        }
        // The listener is added afterwards and does not fire for the initial selection, so the
        // first tab is styled by hand. A kind with no types has no tab to style.
        if (mTablayout.getTabAt(0) != null) {
            updateTabText(mTablayout.getTabAt(0), true);
        }
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabText(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabText(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private View getTabView(String tag) {
        // Builds the tab label view from bn_tag_item, with the given text.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bn_tag_item, null);
        TextView textView = view.findViewById(R.id.tv_top_item);
        textView.setText(tag);
        return view;
    }

    private void updateTabText(TabLayout.Tab tab, boolean isSelected) {
        // Reads the label from the custom view set in initData, so it must only be called on tabs
        // that have one.
        TextView textView = tab.getCustomView().findViewById(R.id.tv_top_item);
        if (isSelected) {
            textView.setTextColor(Color.WHITE);
        } else {
            // Unselected tabs use a fixed gray.
            textView.setTextColor(Color.parseColor("#737373"));
        }
        // Re-applies the tab's own text, which setupWithViewPager took from the page title.
        textView.setText(tab.getText());
    }
}
