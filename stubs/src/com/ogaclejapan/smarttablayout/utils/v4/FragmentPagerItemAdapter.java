// Stand-in for com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter (SmartTabLayout utils-v4):
// a FragmentPagerAdapter over FragmentPagerItems; getItem makes a new page fragment, getPage returns the live one.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pages;
    private final SparseArrayCompat<WeakReference<Fragment>> holder = new SparseArrayCompat<>();

    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.items.size();
    }

    @Override
    public Fragment getItem(int position) {
        FragmentPagerItems.Item item = pages.items.get(position);
        // This stub hands the item's arguments to the fragment unchanged, unlike the library,
        // which first stores the page position in them so the page can read it back through
        // FragmentPagerItem.getPosition.
        return Fragment.instantiate(pages.context, item.className, item.args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof Fragment) {
            holder.put(position, new WeakReference<>((Fragment) fragment));
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        holder.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.items.get(position).title;
    }

    public Fragment getPage(int position) {
        WeakReference<Fragment> ref = holder.get(position);
        return ref == null ? null : ref.get();
    }
}
