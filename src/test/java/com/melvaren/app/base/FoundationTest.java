package com.melvaren.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melvaren.app.application.MMRApplication;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.applypayway.SignHelpActivity;
import com.melvaren.app.ui.user.SettingActivity;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * 基础层: 应用从清单启动并装好Presenter工厂, 界面的标题栏
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @After
    public void tearDown() {
        UserManager.release();
    }

    @Test
    public void activityShowsTitleSetBySubclass() {
        SignHelpActivity activity = Robolectric.buildActivity(SignHelpActivity.class).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.title_tv);
        assertEquals("签约绑定指引", title.getText().toString());
    }

    @Test
    public void appStartsFromManifestWithPresenterFactory() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MMRApplication);
        // SettingActivity asks the factory for StoreSettings; the local (not signed-in) user's
        // store hides data initialisation.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.activity_safe_center_init_data_ly).getVisibility());
    }
}
