/*
 * Answers every message from the Egret native player by asking the engine's host to show the game
 * view. The message content is ignored.
 */
package lorveren.launch;

import com.galtania.xxsgz.lorveren_egret.EgretNative;

import org.egret.runtime.launcherInterface.INativePlayer;

public final class NativeCallback implements INativePlayer.INativeInterface {
    private final EgretNative engine;

    @Override
    public final void callback(String message) {
        engine.host.showGameView();
    }

    public NativeCallback(EgretNative engine) {
        this.engine = engine;
    }
}
