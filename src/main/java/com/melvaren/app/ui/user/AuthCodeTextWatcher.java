/*
 * Keeps AuthCodeActivity's phone number and code in step with the screen after every edit of the
 * code field, trimming both, and enables the next button only when neither is empty.
 */
package com.melvaren.app.ui.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class AuthCodeTextWatcher implements TextWatcher {
    final AuthCodeActivity activity;

    AuthCodeTextWatcher(AuthCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The phone number is read again from its label on each edit, replacing the value taken
        // from the intent.
        activity.phoneNum = activity.phoneText.getText().toString().trim();
        activity.authCode = activity.authCodeEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(activity.phoneNum) && !TextUtils.isEmpty(activity.authCode)) {
            activity.nextButton.setEnabled(true);
        } else {
            activity.nextButton.setEnabled(false);
        }
    }
}
