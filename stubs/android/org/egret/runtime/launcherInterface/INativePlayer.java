// Stand-in for the Egret runtime (engine) interface: the callback type of an external interface.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    // A native function the game side can call by name with one string message.
    interface INativeInterface {
        void callback(String message);
    }
}
