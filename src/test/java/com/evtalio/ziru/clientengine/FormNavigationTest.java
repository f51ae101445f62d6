/*
 * Drives the engine's form stack through its open modes and back navigation, using a route mapped
 * onto the guide form. After each step the titles of the stacked forms, oldest first, are compared
 * with the expected list. A second test checks which values survive a relaunch: AppDriver.launch
 * keeps files and settings but starts a new engine.
 */
package com.evtalio.ziru.clientengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.bellevex.splash.StartupTest;
import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.CGMainActivity;
import com.evtalio.ziru.clientengine.form.FormStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The engine's form stack, settings and session values, driven from CGMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FormNavigationTest {

    /**
     * Index 0 is the oldest form, so the list reads from bottom to top.
     */
    private static List<String> titles(CGMainActivity activity) {
        FormStack stack = activity.engine.getFormManager().getFormStack();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < stack.getSize(); i++) {
            titles.add(stack.getForm(i).getTitle());
        }
        return titles;
    }

    /**
     * Opens a form on route "page" with the given title and mode; a null result fails with the
     * title as the message.
     */
    private static void open(ZiRuEngine engine, String title, int mode) {
        assertTrue(title, engine.createForm("page", title, mode, "", 0) != null);
        AppDriver.settle(100);
    }

    @Test
    public void openModesAndBackKeepTheStack() {
        CGMainActivity activity = StartupTest.startToGuide();
        ZiRuEngine engine = activity.engine;
        // Maps route "page" to the guide form; a route with no mapping gets null from createForm.
        engine.applyConfig("{\"urlmapping\":{\"android\":{\"page\":\"form://native.apk/com.bellevex.guide.GuideForm\"}}}");
        assertNull(engine.createForm("unmapped/route", "X", 0, "", 0));
        AppDriver.settle(2100);

        open(engine, "A", 0);
        open(engine, "B", 0);
        assertEquals("[GuideForm, A, B]", titles(activity).toString());
        // Mode 0 pushed A and B, mode 1 replaced the top B with C, and mode 3 leaves D alone.
        open(engine, "C", 1);
        assertEquals("[GuideForm, A, C]", titles(activity).toString());
        open(engine, "D", 3);
        assertEquals("[D]", titles(activity).toString());
        open(engine, "E", 0);
        open(engine, "F", 0);
        // Back pops the top form F, leaving [D, E]; goBack(2) then leaves [D].
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.settle(100);
        assertEquals("[D, E]", titles(activity).toString());
        engine.goBack(2);
        AppDriver.settle(100);
        assertEquals("[D]", titles(activity).toString());
        // Mode 2, with D alone on the stack, leaves only G, and the new top form is visible.
        open(engine, "G", 2);
        assertEquals("[G]", titles(activity).toString());
        assertTrue(engine.getFormManager().getCurrentForm().isVisible());
    }

    @Test
    public void settingsOutliveTheEngineSessionValuesDoNot() {
        ZiRuEngine engine = AppDriver.start().engine;
        // A setting removed after being set reads as empty, like one never set; session values are
        // lost with the engine, while settings persist across the relaunch.
        engine.putAppConfig("strLoginId", "13800138001");
        engine.putAppConfig("temp", "x");
        engine.removeAppConfig("temp");
        engine.writeSessionValue("k", "session");

        ZiRuEngine next = AppDriver.launch().engine;
        assertEquals("13800138001", next.readAppConfig("strLoginId"));
        assertEquals("", next.readAppConfig("temp"));
        assertEquals("", next.readSessionValue("k"));
    }
}
