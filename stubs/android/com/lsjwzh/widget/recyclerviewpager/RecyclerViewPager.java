package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

// Stand-in for RecyclerViewPager (com.lsjwzh.widget.recyclerviewpager, a paging RecyclerView library
// that no package registry here serves), written from this app's calls: a RecyclerView that, after
// a drag or a fling, settles with one whole item (page) in view, by the support library's
// PagerSnapHelper.
public class RecyclerViewPager extends RecyclerView {

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new PagerSnapHelper().attachToRecyclerView(this);
    }
}
