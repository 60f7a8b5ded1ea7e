/*
 * Chart-screen presenter that adds nothing to BasePresenter beyond declaring ChartPresenter and
 * passing the view to the base constructor.
 */
package com.melvaren.app.manifest;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ChartPresenter;
import com.melvaren.app.view.BaseView;

public class SimplePresenter extends BasePresenter implements ChartPresenter
{

    public SimplePresenter(BaseView baseView)
    {
        super(baseView);
    }

}
