package com.melvaren.app.profile;

import com.melvaren.app.view.BaseView;

/**
 * Profile form view. Presenters read phone and email through getters, push values back through
 * setters, and report name or code errors, which may also move focus.
 */
public interface ProfileFieldView extends BaseView {

    /**
     * clear input fields
     */
    void clearForm();

    /**
     * Set error part of name field, focus if need
     *
     * @param message error part message
     */
    void showNameError(String message);

    /**
     * save input
     */
    void save();

    /**
     * set error part of code field. focus if need
     *
     * @param message error part message
     */
    void showCodeError(String message);

    /**
     * get phone input content
     *
     * @return content
     */
    String getPhone();

    /**
     * get email input content
     *
     * @return content
     */
    String getEmail();

    /**
     * set content to phone field
     *
     * @param phone content
     */
    void setPhone(String phone);

    /**
     * set content to email field
     *
     * @param email content
     */
    void setEmail(String email);
}
