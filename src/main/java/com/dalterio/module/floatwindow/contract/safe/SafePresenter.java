/*
 * Loads the safety page's bind info; refresh repeats loadSafeInfo.
 */
package com.dalterio.module.floatwindow.contract.safe;

public interface SafePresenter {
    void start();

    void loadSafeInfo();

    void refresh();
}
