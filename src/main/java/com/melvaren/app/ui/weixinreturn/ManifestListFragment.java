/*
 * Shows a searchable list of manifests grouped by date, reports the chosen manifest and the empty
 * state to host listeners, and shows progress and results for returns. onAttach binds a
 * ManifestBatchPresenter, which addListener keeps. onActivityCreated wires the listeners and then
 * calls hasChanges. The presenter delivers data through appendManifests, which filters and groups
 * it into manifestItems, the list the adapter shares. Search text goes to the presenter on every
 * edit, and a loading footer appears near the end of the list while hasChanges reports more.
 * showEmpty and onResult open and close a progress dialog around a return.
 */
package com.melvaren.app.ui.weixinreturn;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.res.gen.R;
import com.melvaren.app.manifest2.ManifestView;
import com.melvaren.app.presenter.ManifestBatchPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.MessageDispatcher;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.ui.weixinreturn.adapter.ManifestListAdapter;
import com.melvaren.lib.common.utils.KeyboardUtils;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * 货单列表fragment
 */

public class ManifestListFragment extends AnimatedFragment implements View.OnClickListener,
        ManifestView,
        ManifestListAdapter.OnManifestSelectListener {

    /**
     * Opened by showEmpty as non-cancelable and closed only in onResult.
     */
    private Dialog progressDialog;

    /**
     * The bundle is empty; no arguments are read back.
     */
    public static ManifestListFragment newInstance() {
        Bundle args = new Bundle();

        ManifestListFragment fragment = new ManifestListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private EditText searchEdit;
    private SwipeMenuListView listView;
    // footer view
    private TextView footerView;

    /**
     * Assigned in addListener and used from onActivityCreated on, including by the scroll and
     * search listeners.
     */
    private ManifestBatchPresenter presenter;

    /**
     * The last search text; showManifests uses it to decide whether the list counts as empty.
     */
    private String keyword;
    /**
     * Kept across reloads; appendManifests falls back to the first filtered manifest only while it
     * is null.
     */
    private Manifest selectedManifest;

    /**
     * Holds the grouped items as plain objects. The adapter gets this exact instance, so updates
     * must clear and refill it in place; assigning a new list would leave the adapter showing the
     * old one.
     */
    private List<Object> manifestItems = new ArrayList<>();
    private ManifestListAdapter adapter;

    private OnManifestSelectedListener selectListener;
    private OnEmptyStateListener emptyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manifest_list, container, false);
        searchEdit = (EditText) view.findViewById(R.id.manifest_list_search_et);
        listView = (SwipeMenuListView) view.findViewById(R.id.fragment_manifest_list_lv);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Asks PresenterBinder for a ManifestBatchPresenter; addListener keeps it when it arrives.
        PresenterBinder.attach(this, ManifestBatchPresenter.class);
        super.onAttach(context);
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        if (presenter instanceof ManifestBatchPresenter) {
            this.presenter = (ManifestBatchPresenter) presenter;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached before the presenter is called; the boolean that hasChanges
        // returns is discarded here.
        initListeners();
        initViews();
        presenter.hasChanges();
    }

    private void initViews() {
    }

    @Override
    public void activate() {
        super.activate();
        // Clearing focus goes through focusListener, which hides the keyboard on reactivation.
        searchEdit.clearFocus();
    }

    private void initListeners() {
        searchEdit.setOnFocusChangeListener(focusListener);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnClickListener(this);
        listView.setOnScrollListener(scrollListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manifest_list_search_et: {
                // A tap while the field already has focus clears it, so the keyboard is hidden
                // rather than shown again.
                if (searchEdit.hasFocus()) {
                    searchEdit.clearFocus();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSelected(Manifest manifest) {
        // The selection is stored first so that appendManifests keeps it on the next reload.
        selectedManifest = manifest;
        if (selectListener != null) {
            selectListener.onSelected(selectedManifest);
        }
    }


    @Override
    public void showManifests(List<Manifest> datas) {
        if (emptyListener != null) {
            // The flag is true only with no search keyword and no data, so a search that matches
            // nothing reports false.
            boolean hasResult = TextUtils.isEmpty(keyword) && (datas == null || datas.size() == 0);
            emptyListener.onEmptyStateChanged(hasResult);
        }
    }

    @Override
    public void appendManifests(List<Manifest> datas) {
        // A null list leaves the current items untouched, while an empty list clears them.
        if (datas == null) {
            return;
        }

        List<Manifest> filterResult = presenter.filterManifests(datas);
        manifestItems.clear();
        // The filtered manifests are grouped by the presenter with the date pattern passed here,
        // and those groups replace the shared items in place.
        manifestItems.addAll(presenter.groupManifests(filterResult, "yyyy\u5e74MM\u6708"));

        // The adapter is built once; later loads only notify it, because it already holds
        // manifestItems.
        if (adapter == null) {
            adapter = new ManifestListAdapter(getContext(), manifestItems);
            adapter.setOnSelectListener(this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (!filterResult.isEmpty()) {
            // Results have arrived, so the loading footer added by the scroll listener is removed.
            listView.removeFooterView(footerView);
            if (selectedManifest == null) {
                selectedManifest = filterResult.get(0);
            }
            adapter.setSelectedManifest(selectedManifest);
        }
    }

    public void updateManifestRemark(Manifest manifest, String remark) {
        // Forwards the remark change to the presenter; the list refreshes only through its
        // callbacks.
        presenter.updateManifest(manifest, remark);
    }

    @Override
    public void showEmpty() {
        progressDialog = LoadingDialogs.showLoading(getContext(), "退款中..");
        progressDialog.setCancelable(false);

    }

    @Override
    public void onResult(boolean success, String msg) {
        DialogUtils.dismissDialog(progressDialog);
        if (!success) {
            // An empty message from the presenter falls back to a fixed failure text.
            String dialogMsg = TextUtils.isEmpty(msg) ? "退单失败" : msg;
            DialogUtils.showDialog(getContext(), "退单", dialogMsg);
        } else {
            MessageDispatcher.sendMessage(getContext(), "退单成功");
        }
    }


    @Override
    public void hideEmpty() {
        // Removes the loading footer when there is nothing more to load.
        listView.removeFooterView(footerView);
    }

    public void loadAnimations(OnManifestSelectedListener listener) {
        // Stores the listener that onSelected forwards each chosen manifest to.
        this.selectListener = listener;
    }

    public void setOnEmptyStateListener(OnEmptyStateListener listener) {
        this.emptyListener = listener;
    }

    /**
     * Reuses the adapter's selection callback so the host gets the same onSelected call.
     */
    public interface OnManifestSelectedListener extends ManifestListAdapter.OnManifestSelectListener {
    }

    public interface OnEmptyStateListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ListAdapter adapter = view.getAdapter();
            if (adapter == null) {
                return;
            }

            // Returns while the first row is visible, so a list that fits on screen never gets the
            // footer.
            int totalCount = adapter.getCount();
            if (view.getFirstVisiblePosition() == 0) {
                return;
            }

            // show the loading footer when scrolled near the end and more can be loaded
            if (view.getLastVisiblePosition() >= totalCount - 3 && presenter.hasChanges() && listView.getFooterViewsCount() == 0) {

                // Built once and reused; later scrolls add the same view again.
                if (footerView == null) {
                    footerView = new TextView(getContext());
                    footerView.setText("加载中..");
                    footerView.setGravity(Gravity.CENTER);
                    Resources resources = getResources();
                    footerView.setTextColor(resources.getColor(R.color.font_gray));
                    // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is
                    // not scaled a second time.
                    footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_caption));
                    int padding = resources.getDimensionPixelSize(R.dimen.padding_middle);
                    footerView.setPadding(0, padding, 0, padding);
                }
                listView.addFooterView(footerView);
            }
        }
    };

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit stores the keyword and sends it to the presenter's deleteManifest; a
            // cleared field sends the empty string.
            keyword = s.toString();
            presenter.deleteManifest(keyword);
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The keyboard follows focus, so clearFocus from onClick or activate also hides it.
            if (hasFocus) {
                KeyboardUtils.showKeyboard(activity, v);
            } else {
                KeyboardUtils.hideKeyboard(activity, v);
            }
        }
    };
}
