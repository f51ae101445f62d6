/*
 * Two launch checks on the activity. A normal start must bring up the engine with its root under
 * the app's files folder and the splash form bound to that same engine. A rotation to landscape
 * must be handled without recreating or destroying the activity.
 */
package com.evtalio.wwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.res.Configuration;

import com.bellevex.splash.SplashForm;
import com.evtalio.ziru.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CGMainActivityTest {

    @Test
    public void launchStartsEngineAndOpensSplash() {
        CGMainActivity activity = AppDriver.start();
        assertNotEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        // rootPath ends with a slash, unlike the data folder that launchController gives
        // AppConfig.baseUrl.
        assertEquals(activity.getFilesDir() + "/data/", AppConfig.rootPath);
        assertSame(activity.engine, SplashForm.instance.getClientEngine());
    }

    @Test
    public void rotationKeepsTheActivityAndItsForms() {
        ActivityController<CGMainActivity> controller = AppDriver.launchController();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = 640;
        landscape.screenHeightDp = 360;
        controller.configurationChange(landscape);
        // The current form still points at the same activity instance, so the configuration change
        // was absorbed in place.
        assertSame(controller.get(), controller.get().engine.getFormManager().getCurrentForm().getZRActivity());
        assertFalse(controller.get().isDestroyed());
    }
}
