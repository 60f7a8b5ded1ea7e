/*
 * Shows an order list on the left and, on the right, either a detail view or a return editor. The
 * list reports two things: whether it is empty, which switches between the two panes and an empty
 * view, and which order is selected, which opens or reloads the detail. The detail then reports a
 * return. An online return opens the editor; any other return updates the remark in the list.
 * Child fields are looked up again by tag each time the view state is restored, and their
 * listeners are set again.
 */
package com.melvaren.app.ui.main.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvaren.app.resource.main.R;
import com.melvaren.app.base.ShowHideFragment;
import com.melvaren.app.helper.scan.ScanManager;
import com.melvaren.app.ui.weixinreturn.ManifestDetailFragment;
import com.melvaren.app.ui.weixinreturn.ManifestListFragment;
import com.melvaren.app.ui.weixinreturn.WeixinReturnFragment;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 订货单Fragment
 */

public class ManifestFragment extends ShowHideFragment implements ManifestListFragment.OnEmptyStateListener,
        ManifestListFragment.OnManifestSelectedListener, ManifestDetailFragment.OnReturnListener {

    /**
     * No state is passed in; the list is created on the first activation.
     */
    public static ManifestFragment newInstance() {
        Bundle args = new Bundle();

        ManifestFragment fragment = new ManifestFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private ManifestListFragment manifestListFragment;

    private ManifestDetailFragment manifestDetailFragment;

    private WeixinReturnFragment manifestEditFragment;

    private View leftContainer;
    private View emptyView;
    private View rightContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manifest_frame, container, false);

        leftContainer = rootView.findViewById(R.id.fragment_manifest_left_fragment);
        emptyView = rootView.findViewById(R.id.fragment_manifest_empty_view);
        rightContainer = rootView.findViewById(R.id.fragment_manifest_right_container);

        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        String detailClassName = FragmentUtils.getClassName(ManifestDetailFragment.class);
        String listClassName = FragmentUtils.getClassName(ManifestListFragment.class);
        String editClassName = FragmentUtils.getClassName(WeixinReturnFragment.class);

        manifestDetailFragment = (ManifestDetailFragment) getChildFragmentManager()
                .findFragmentByTag(detailClassName);
        manifestListFragment = (ManifestListFragment) getChildFragmentManager()
                .findFragmentByTag(listClassName);
        manifestEditFragment = (WeixinReturnFragment) getChildFragmentManager()
                .findFragmentByTag(editClassName);

        if (manifestDetailFragment != null) {
            manifestDetailFragment.onContactSelected(this);
        }

        if (manifestListFragment != null) {
            // The list receives this fragment through loadAnimations, the same call
            // ensureListFragment makes.
            manifestListFragment.loadAnimations(this);
        }
    }

    @Override
    public void activate() {
        // The list is created or shown only while the fragment is not yet active.
        if (!isActive()) {
            ensureListFragment();
        }

        if (manifestEditFragment != null && manifestEditFragment.isAdded()) {
        }

        super.activate();
    }

    private void ensureListFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();

        // Created once into the left container and only shown after that. Both listeners are set
        // on every call.
        if (manifestListFragment == null) {
            manifestListFragment = ManifestListFragment.newInstance();

            FragmentUtils.addFragment(fragmentManager, manifestListFragment,
                    R.id.fragment_manifest_left_fragment);
        } else {
            FragmentUtils.showFragment(fragmentManager, manifestListFragment);
        }

        manifestListFragment.setOnEmptyStateListener(this);
        manifestListFragment.loadAnimations(this);
    }

    @Override
    public void onSelected(Manifest manifest) {
        FragmentManager fragmentManager = getChildFragmentManager();

        // Clears the back stack unless the detail is already on top. For example, with the return
        // editor open (it has a back-stack entry) the stack is cleared, so the editor closes
        // before the new order is shown.
        Fragment topFragment = FragmentUtils.getTopFragment(fragmentManager);
        if (!(topFragment instanceof ManifestDetailFragment)) {
            FragmentUtils.clearBackStack(fragmentManager);
        }

        // A reused detail loads the order by id; a null manifest skips the load. A new detail
        // receives the manifest in newInstance.
        if (manifestDetailFragment != null && manifestDetailFragment.isAdded()) {
            FragmentUtils.showFragment(fragmentManager, manifestDetailFragment);

            if (manifest != null) {
                manifestDetailFragment.loadManifestById(manifest.getId());
            }
        } else {
            manifestDetailFragment = ManifestDetailFragment.newInstance(manifest);

            FragmentUtils.addFragment(fragmentManager, manifestDetailFragment,
                    R.id.fragment_manifest_right_fragment);
        }

        manifestDetailFragment.onContactSelected(this);
    }

    @Override
    public void onReturned(Manifest manifest, String remark, boolean isOnline) {
        // Only online returns open the editor. Offline ones update the remark in the list, if the
        // list exists.
        if (isOnline) {

            showEditFragment(manifest);

        } else {
            if (manifestListFragment != null) {
                manifestListFragment.updateManifestRemark(manifest, remark);
            }
        }
    }

    @Override
    public void onEmptyStateChanged(boolean isEmpty) {
        if (isEmpty) {
            leftContainer.setVisibility(View.GONE);
            rightContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            leftContainer.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showEditFragment(Manifest manifest) {
        FragmentManager fragmentManager = getChildFragmentManager();

        // A reused editor is shown and given the new manifest. Otherwise a new editor is pushed
        // with a back-stack entry.
        if (manifestEditFragment != null && manifestEditFragment.isAdded()) {
            FragmentUtils.showFragment(fragmentManager, manifestEditFragment);

            manifestEditFragment.setManifest(manifest);
        } else {
            manifestEditFragment = WeixinReturnFragment.newInstance(manifest);

            // The edit fragment is added with a back-stack entry, so the clearBackStack in
            // onSelected removes it.
            FragmentUtils.switchFragment(fragmentManager, manifestEditFragment,
                    R.id.fragment_manifest_right_fragment, true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (manifestDetailFragment != null) {
            manifestDetailFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (manifestEditFragment != null) {
            manifestEditFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void unregisterReceiver() {
        if (manifestEditFragment != null && manifestEditFragment.isAdded()) {
            manifestEditFragment.unregisterReceiver();
        }
    }

    @Override
    public void onHide() {
        ScanManager.getInstance().clearAll();
    }
}
