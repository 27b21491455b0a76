/*
 * Receives the loaded bind info, or a message when loading or parsing failed.
 */
package com.dalterio.module.floatwindow.contract.safe;

import com.dalterio.module.floatwindow.bean.UserInfo2;

public interface SafeView {
    void setPresenter(SafePresenter presenter);

    void setUserInfo(UserInfo2 userInfo);

    void refreshTips(String message);
}
