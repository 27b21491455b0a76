/*
 * Connects the MdidSdkHelper identifier library to a simple callback. isDeviceSupported starts the
 * library with this object as its listener and turns its known failure codes into false.
 * OnSupport, which the library calls, passes the OAID on to the callback, or an empty string when
 * no supplier is given.
 */
package com.dalterio.framework.device;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class OaidListener implements IIdentifierListener {

    private OaidCallback callback;

    public OaidListener(OaidCallback callback) {
        this.callback = callback;
    }

    public boolean isDeviceSupported(Context context) {
        int errCode = initMdidSdk(context);
        // Only the four listed codes are printed with a message and return false; any other code,
        // including a success code, returns true.
        if(errCode == 1008612){
            System.out.println("不支持的设备");
            return false;
        } else if (errCode == 1008613) {
            System.out.println("加载配置文件出错");
            return false;
        } else if (errCode == 1008611) {
            System.out.println("不支持的设备厂商");
            return false;
        } else if (errCode == 1008615) {
            System.out.println("反射调用出错");
            return false;
        }
        return true;
    }

    private int initMdidSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // A null supplier still produces a callback with "", so callers receive a call in both
        // cases. The isSupport flag is not consulted.
        if (idSupplier == null) {
            if (callback != null) {
                callback.onOaidReceived("");
            }
            return;
        }
        String oaid = idSupplier.getOAID();
        if (callback != null) {
            callback.onOaidReceived(oaid);
        }
    }

    public interface OaidCallback {
        void onOaidReceived(String oaid);
    }
}
