/*
 * Serves a list of existing views as ViewPager pages. Each page's key object is the view itself:
 * the view is added to the container when the pager asks for it and removed when the pager drops
 * it.
 */
package com.k99k5.aurora.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Pages of a ViewPager taken from a list of views. */
public class ViewListAdapter<T extends View> extends PagerAdapter {
    /**
     * getCount reads this list's size on every call, so the pager sees whatever the list holds at
     * that moment.
     */
    List<T> views;

    public ViewListAdapter(List<T> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check is enough here, because instantiateItem returns the same view it
        // added as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
