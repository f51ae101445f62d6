/*
 * Receives unread state from getFloatLayerInfo, which calls only onHasUnread.
 */
package com.evtalio.account.service.callback;

public interface FloatLayerCallback {

    void onUnreadCountText(String text);

    void onHasUnread(boolean hasUnread);

    void onFloatLayerError(String error);
}
