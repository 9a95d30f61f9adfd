/*
 * Pages through images whose paths arrive as a string list in the KEY_IMAGE_PATHS extra, using a
 * ViewPager fed by ImagePagerAdapter.
 */
package com.tordavan.office.action;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.tordavan.office.R;
import com.tordavan.office.adapter.ImagePagerAdapter;
import com.tordavan.office.util.ActivityStack;

import java.util.ArrayList;

public class ImageBrowseActivity extends BaseActivity {

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_imagebrowse_layout);
        ActivityStack.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void setupViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.paintings_view_pager);
        ArrayList<String> images = getIntent().getStringArrayListExtra("com.tordavan.office.KEY_IMAGE_PATHS");
        // A missing or empty list leaves the pager without an adapter, so the screen stays blank.
        if (images != null && !images.isEmpty()) {
            ImagePagerAdapter adapter = new ImagePagerAdapter(this, images);
            viewPager.setAdapter(adapter);
        }
    }
}
