/*
 * Maps the unit editor's decimal checkbox onto its decimalDigits field: checked stores 2 and
 * unchecked stores 0, so saving writes 2 or 0.
 */
package com.melvaren.app.ui.unit;

import android.widget.CompoundButton;

class DigitCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final UnitModifyActivity activity;

    DigitCheckedListener(UnitModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.decimalDigits = 2;
        } else {
            activity.decimalDigits = 0;
        }
    }
}
