// Stand-in for com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems (SmartTabLayout utils-v4): the
// pages of a FragmentPagerItemAdapter, each a title resource, a fragment class and its arguments.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerItems {

    final Context context;
    final List<Item> items = new ArrayList<>();

    private FragmentPagerItems(Context context) {
        this.context = context;
    }

    public static Creator with(Context context) {
        return new Creator(context);
    }

    static class Item {
        final CharSequence title;
        final String className;
        final Bundle args;

        Item(CharSequence title, String className, Bundle args) {
            this.title = title;
            this.className = className;
            this.args = args;
        }
    }

    public static class Creator {
        private final FragmentPagerItems pages;

        Creator(Context context) {
            pages = new FragmentPagerItems(context);
        }

        public Creator add(int title, Class<? extends Fragment> clazz) {
            return add(title, clazz, new Bundle());
        }

        public Creator add(int title, Class<? extends Fragment> clazz, Bundle args) {
            pages.items.add(new Item(pages.context.getText(title), clazz.getName(), args));
            return this;
        }

        public FragmentPagerItems create() {
            return pages;
        }
    }
}
