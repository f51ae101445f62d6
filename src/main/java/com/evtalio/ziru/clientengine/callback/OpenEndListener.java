/*
 * Callback that signals a form has finished opening; FormManager's listener releases navigation.
 */
package com.evtalio.ziru.clientengine.callback;

public interface OpenEndListener {

    public void onOpenEnd();
}
