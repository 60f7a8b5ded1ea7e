/*
 * View contract that displays a single on or off switch state.
 */
package com.melvaren.app.view;

public interface SwitchView extends BaseView {

    void showSwitchState(boolean state);
}
