package com.evtalio.wwt;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The engine's toast is made with null text and then given its own view, as Android allows;
 * Robolectric's Toast.makeText reads the text, so a null one is taken as empty
 * (robolectric.properties installs this for every test).
 */
@Implements(Toast.class)
public class TextlessToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
