/*
 * View contract for manifest loading; it adds only showLoading to BaseView.
 */
package com.melvaren.app.manifest2;

import com.melvaren.app.view.BaseView;

public interface ManifestLoadView extends BaseView {

    void showLoading();

}
