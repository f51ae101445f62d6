/*
 * Result code constants: 200 for success, -1 for cancellation and 400 for an error.
 */
package com.evtalio.ziru.clientengine.bridge.callback;

public class ResultCode {
    public static final int CODE_OK = 200;
    public static final int CODE_CANCEL = -1;
    public static final int CODE_ERROR = 400;
}
