package com.melvaren.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.applypayway.SignHelpActivity;
import com.melvaren.app.util.DensityUtil;
import com.melvaren.app.util.PinyinHelper;
import com.melvaren.lib.common.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * 基础层: 标题栏、工具类
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void activityShowsTitleSetBySubclass() {
        SignHelpActivity activity = Robolectric.buildActivity(SignHelpActivity.class).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.title_tv);
        assertEquals("签约绑定指引", title.getText().toString());
    }

    @Test
    public void pinyinIsLowercaseWithoutTones() {
        assertEquals("kele", PinyinHelper.toPinyin("可乐"));
        assertEquals("a1", PinyinHelper.toPinyin("a1"));
    }

    @Test
    public void utils() {
        assertTrue(DensityUtil.dpToPx(RuntimeEnvironment.getApplication(), 10) > 0);
        assertEquals("a-b", StringUtil.join("-", Arrays.asList("a", "b")));
    }
}
