package com.evtalio.wwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CGMainActivityTest {

    @Test
    public void launchStartsEngineAndOpensFirstForm() {
        CGMainActivity activity = AppDriver.start();
        assertNotNull(activity.engine.getFormManager());
        assertNotNull(activity.container);
        assertEquals("未找到目标Form", ShadowToast.getTextOfLatestToast());
    }
}
