/*
 * Lists the title-bar, history-navigation and screen-size actions a host implements, so a bridge
 * object can forward page script calls to them.
 */
package com.dalterio.framework.webview;

/**
 * What an SDK web page may ask of its host through the script bridge.
 */
public interface CommonWebInterface {

    void enClose();

    void hideTitleBar();

    void showTitleBar(String title);

    void goBack();

    void goForward();

    void showFullScreen();

    void showSmallScreen();
}
