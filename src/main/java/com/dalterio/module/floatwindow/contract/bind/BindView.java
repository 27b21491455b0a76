/*
 * Receives each BindPresenter result. Every success carries the server's message, and a failure
 * carries its error code as a string.
 */
package com.dalterio.module.floatwindow.contract.bind;

public interface BindView {
    void setPresenter(BindPresenter presenter);

    void onVerifyCodeSent(String message);

    void onCodeSent(String message);

    void onCodeResent(String message);

    void onVerifyPassed(String token, String message);

    void onBindSucceeded(String message);

    void onBindCompleted(String message);

    void onFailure(String error, String message);
}
