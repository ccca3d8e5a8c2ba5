/*
 * Adds fixed pixel spacing around each item of a RecyclerView laid out by a
 * StaggeredGridLayoutManager. In vertical orientation every item gets top, left and right spacing,
 * and only the last adapter item also gets bottom spacing. In horizontal orientation every item
 * gets top, left and bottom spacing, and only the last also gets right spacing.
 */
package com.jaltano.wallpaper.view.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int leftRight;
    private int topBottom;

    public SpaceItemDecoration(int leftRight, int topBottom) {
        this.leftRight = leftRight;//  px
        this.topBottom = topBottom;//  px
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The cast requires a StaggeredGridLayoutManager; any other manager type throws
        // ClassCastException here.
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
        if (layoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
            // Only the last adapter position gets the trailing gap, so the list also ends with
            // spacing; for example, with 10 items, position 9 gets bottom = topBottom.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.bottom = topBottom;
            }
            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.right = leftRight;
        } else {
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.right = leftRight;
            }
            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.bottom = topBottom;
        }
    }
}
