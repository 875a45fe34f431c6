/*
 * Pages through a fixed list of views, each page's key object being the view itself. A view is
 * added at index 0 of the container when created and removed when destroyed, and isViewFromObject
 * compares by identity.
 */
package com.quabelio.view;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
    private List views;

    public MyPagerAdapter(List views) {
        this.views = views;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewGroup) container).addView((View) views.get(position), 0);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * No state is saved or restored, so pages are rebuilt from the list.
     */
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
