/*
 * Lists the pending manifests returned by ManifestLoadPresenter and lets the user open one,
 * continue adding products, check it out or delete it. onCreate binds the load presenter and
 * ManifestOperateHelper, builds the views and the swipe menu, then calls presenter.load().
 * onManifestsLoaded copies the result into manifests, and refreshList shows either the list or the
 * empty view. A tap, or the continue or checkout action, first selects the manifest through
 * operateHelper and then opens the matching screen, while delete goes straight to the helper. When
 * the operate service becomes ready it is attached to the helper, and an empty load result closes
 * the screen.
 */
package com.melvaren.app.ui.manifest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ManifestLoadPresenter;
import com.melvaren.app.presenter.ManifestOperateHelper;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.DensityUtil;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.listener.ManifestChangeListener;
import com.melvaren.app.listener.ManifestListener;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.manifest.adapter.ManifestListAdapter;
import com.melvaren.app.ui.product.ChooseProductActivity;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂单列表页。
 */
public class ManifestPendingActivity extends BaseActivity implements ManifestChangeListener, ManifestListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, ManifestPendingActivity.class);
        context.startActivity(intent);
    }

    private ManifestLoadPresenter presenter;
    ManifestOperateHelper operateHelper;

    SwipeMenuListView listView;
    private View emptyView;

    private ManifestListAdapter adapter;

    // 加载的数据源
    List<Manifest> manifests;

    /**
     * Swipe actions are told apart by item id, not by place in the menu: 0 is continue adding, 1
     * is checkout and 2 is delete, matching the ids set in setupListeners.
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Position indexes manifests directly, so manifests must hold the same rows, in the
            // same order, as the adapter shows.
            String manifestId = manifests.get(position).getId();
            switch (menu.getMenuItem(index).getId()) {
                case 0: {
                    // 继续添加
                    operateHelper.select(manifestId);
                    ChooseProductActivity.launch(context);
                }
                break;
                case 1: {
                    // 结账
                    operateHelper.select(manifestId);
                    CheckoutActivity.start(context);
                }
                break;
                case 2: {
                    // 删除
                    operateHelper.delete(manifestId);
                    ToastUtils.showToast(ManifestPendingActivity.this, "删除成功");
                }
                break;
                default:
                    break;
            }
            // The open menu is closed explicitly after any action, including unknown ids.
            listView.smoothCloseMenu();
            return true;
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 获得选中挂单的id
            String manifestId = manifests.get(position).getId();
            // 选中该挂单
            operateHelper.select(manifestId);
            // 跳转到列表详情页面
            SaleManifestActivity.launch(context);
        }
    };

    private void setupListeners() {
        listView.setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Only rows of view type 1 get a menu; other types get none. Items are added as
                // delete, continue adding and checkout, each 70 dp wide, so an open menu spans 210
                // dp.
                switch (menu.getViewType()) {
                    case 1: {
                        // 删除item
                        SwipeMenuItem item = new SwipeMenuItem(ManifestPendingActivity.this);
                        item.setBackground(R.color.x_dark_gray);
                        // set item width
                        item.setWidth(DensityUtil.dpToPx(ManifestPendingActivity.this, 70));
                        item.setIcon(R.drawable.pending_more_open_delete); // 图标
                        // Id 2 maps to delete in menuItemListener.
                        item.setId(2);
                        menu.addMenuItem(item);

                        // 继续添加
                        SwipeMenuItem item2 = new SwipeMenuItem(ManifestPendingActivity.this);
                        item2.setBackground(R.color.x_dark_gray);
                        // set item width
                        item2.setWidth(DensityUtil.dpToPx(ManifestPendingActivity.this, 70));
                        // set item title
                        item2.setTitle("继续添加");
                        item2.setIcon(R.drawable.pending_more_open_add); // 图标
                        item2.setId(0);
                        menu.addMenuItem(item2);

                        // 结账
                        SwipeMenuItem item3 = new SwipeMenuItem(ManifestPendingActivity.this);
                        item3.setBackground(R.color.x_dark_gray);
                        // set item width
                        item3.setWidth(DensityUtil.dpToPx(ManifestPendingActivity.this, 70));
                        // set item title
                        item3.setTitle("结账");
                        item3.setIcon(R.drawable.pending_more_open_checkout); // 图标
                        item3.setId(1);
                        menu.addMenuItem(item3);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        listView.setOnMenuItemClickListener(menuItemListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 刷新页面
     */
    private void refreshList() {
        // A null or empty list hides the list and shows the empty view.
        if (manifests != null && manifests.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // 刷新listView
            if (adapter == null) {
                // The first build gives the adapter a copy of the list; later refreshes pass the
                // activity's own list and notify, so the same adapter is reused.
                adapter = new ManifestListAdapter(this, new ArrayList<>(manifests), listView);
                listView.setAdapter(adapter);
            } else {
                adapter.setManifests(manifests);
                adapter.notifyDataSetChanged();
            }
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This list shows neither totals nor single-manifest changes, so these two callbacks do
     * nothing.
     */
    @Override
    public void onTotalsChanged(double totalCost, double discount, double finalCost, double paid) {

    }

    @Override
    public void onManifestChanged(int type, String manifestId, long manifestTimeInSecond, String remark, List<Manifest.ManifestTransaction> transactions) {

    }

    @Override
    public void bindPresenter(BasePresenter presenter) {
        super.bindPresenter(presenter);
        if (presenter instanceof ManifestLoadPresenter) {
            this.presenter = (ManifestLoadPresenter) presenter;
        } else if (presenter instanceof ManifestOperateHelper) {
            operateHelper = (ManifestOperateHelper) presenter;
        }
    }

    @Override
    public void onOperateServiceReady(ManifestOperateService service) {
        // Hands the service to the helper that select and delete go through.
        operateHelper.attach(service);
    }

    @Override
    public void onManifestsLoaded(List<Manifest> manifests) {
        // An empty result closes the screen instead of showing the empty view.
        if (manifests.isEmpty()) {
            finish();
        } else {
            // The existing list is cleared and refilled rather than replaced, so the field keeps
            // the same object that the click listeners read.
            if (this.manifests == null) {
                this.manifests = new ArrayList<>();
            } else {
                this.manifests.clear();
            }
            this.manifests.addAll(manifests);
            refreshList();
        }
    }

    @Override
    protected String getTitleText() {
        return "挂单列表";
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (SwipeMenuListView) findViewById(R.id.activity_manifest_pending_lv);
        emptyView = findViewById(R.id.activity_manifest_empty_view);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitleText("挂单管理");
        setupListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both presenters are bound before super.onCreate; bindPresenter sorts them into presenter
        // and operateHelper by type.
        PresenterBinder.bind(this, ManifestLoadPresenter.class, ManifestOperateHelper.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest_pending);
        initViews();
        initData();

        // Loading starts only after the views and listeners exist, since the result path reaches
        // listView and emptyView through refreshList.
        presenter.load();
    }

}
