/*
 * Callbacks fired when a dialog opens, confirms with entered text, or dismisses.
 */
package com.bellevex.gesturepassword;

import android.app.Dialog;

public interface DialogListener {
    void onOpen(Dialog d);

    void onConfirm(String inputString, Dialog d);

    void onDismiss(Dialog d);
}
