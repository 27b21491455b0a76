/*
 * Marks remote binder-backed services; it adds nothing to Android's IInterface.
 */
package app.ipc;

import android.os.IInterface;

public interface RemoteService extends IInterface {

}
