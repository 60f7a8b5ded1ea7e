/*
 * Search screen: a layout holding a search view, with the action bar's up arrow turned off and a
 * cancel menu item that acts as the back button.
 */
package com.melvaren.app.ui.product;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;

public class SearchProductActivity extends BaseActivity {

    private SearchView searchView;

    @Override
    protected String getPageName() {
        return "SearchProductActivity";
    }

    @Override
    protected void initViews() {
        super.initViews();
        searchView = (SearchView) findViewById(R.id.search_product_searchview);
    }

    @Override
    protected void initData() {
        super.initData();
        // The action bar can be null, so the up arrow is turned off only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product);
        initViews();
        initActionBar();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cancel, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Cancel behaves like the back button.
            case R.id.menu_item_cancel:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
