/*
 * Receives the avatar path that getAvatarUrl reads from the user reply.
 */
package com.evtalio.account.service.callback;

public interface AvatarCallback {
    void onAvatarLoaded(String url);
}
