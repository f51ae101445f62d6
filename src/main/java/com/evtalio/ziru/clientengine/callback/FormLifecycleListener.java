/*
 * Callbacks a client form receives when it is about to appear, disappears, gains focus or loses
 * focus.
 */
package com.evtalio.ziru.clientengine.callback;

public interface FormLifecycleListener {

    public void onClientFormToAppear();

    public void onClientFormDisAppear();

    public void onClientFormFocused();

    public void onClientFormUnfocused();
}
