/*
 * A single callback that receives a client id, a callback id and a parameter string.
 */
package com.bellevex.gesturepassword;

public interface GestureCallback {

	public void onResult(String clientId, String strCallbackID, String strParams);
}
