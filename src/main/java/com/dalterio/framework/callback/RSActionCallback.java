/*
 * Callback contract for a user action: success carries a Bundle, while failure and cancel each
 * carry a message.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

/**
 * Result of a user action (login, switch, pay, exit): success, failure or cancel.
 */
public interface RSActionCallback {

    void onSuccess(Bundle bundle);

    void onFailed(String msg);

    void onCancel(String msg);
}
