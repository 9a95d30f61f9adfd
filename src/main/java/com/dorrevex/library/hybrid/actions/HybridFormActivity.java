package com.dorrevex.library.hybrid.actions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dorrevex.library.hybrid.R;
import com.dorrevex.library.hybrid.actions.tabs.TabWebFragment;

/**
 * 网页表单：标题和地址来自KEY_TOOLBAR_TITLE、KEY_TOOLBAR_URL，页面由TabWebFragment显示
 */
public class HybridFormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid_form_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("com.dorrevex.hybrid.KEY_TOOLBAR_TITLE"));
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("com.dorrevex.hybrid.KEY_TAB_URL", getIntent().getStringExtra("com.dorrevex.hybrid.KEY_TOOLBAR_URL"));
            Fragment fragment = new TabWebFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.hybrid_form_content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
