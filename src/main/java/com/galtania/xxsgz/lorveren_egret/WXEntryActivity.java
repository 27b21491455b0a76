/*
 * Inherits all behavior from WXCallbackActivity unchanged and adds nothing.
 */
package com.galtania.xxsgz.lorveren_egret;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
