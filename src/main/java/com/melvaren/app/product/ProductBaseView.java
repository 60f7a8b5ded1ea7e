/*
 * Adds no methods to BaseView; it is a shared marker type for product views.
 */
package com.melvaren.app.product;

import com.melvaren.app.view.BaseView;

public interface ProductBaseView extends BaseView {

}
