/*
 * Adds no methods to BaseView; it is a marker type for card empty views.
 */
package com.melvaren.app.card;

import com.melvaren.app.view.BaseView;

public interface CardEmptyView extends BaseView {

}
