/*
 * Callback pair through which GoogleTranslateManager hands back one string result or an error
 * message.
 */
package com.dalterio.module.googletranslate;

/**
 * Result of a translation call: the translated text or a language code.
 */
public interface GoogleTranslateListener {

    void onSuccess(String result);

    void onFail(String msg);
}
