/*
 * Search presenter that shows a result string or clears results.
 */
package com.melvaren.app.presenter;

public interface SearchPresenter extends Presenter {

    void showResult(String result);

    void clearResults();
}
