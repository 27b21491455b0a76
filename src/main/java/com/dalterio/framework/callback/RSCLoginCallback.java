/*
 * Callback for the SDK server's reply to a channel login: a Bundle on success or a message on
 * failure. It also has an optional platform-switch notice whose default does nothing, so
 * implementers override it only when needed.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

/**
 * Result of a channel login sent to the SDK server.
 */
public interface RSCLoginCallback {

    void onSuccess(Bundle info);

    void onFail(String msg);

    /**
     * The server asked to move this user to the SDK's own platform; channels that do not
     * handle it ignore it.
     */
    default void onSwitchPlatform() {
    }
}
