// Stand-in for the Egret runtime engine player (no JavaScript, no renderer): a root view, external
// interfaces registered by name, a way for the game side to call one, and the messages the native
// side sends to the game. A game URL is served from the unpacked files under files/games/.
package org.egret.runtime.launcherInterface;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativePlayer implements INativePlayer {
    private final Context context;
    private final FrameLayout root;
    private final Map<String, INativeInterface> interfaces = new HashMap<>();
    // "name:message" for each call from the native side to the game, oldest first.
    public final List<String> gameMessages = new ArrayList<>();
    public String gameUrl;
    public boolean running;
    public boolean paused;

    public NativePlayer(Context context) {
        this.context = context;
        this.root = new FrameLayout(context);
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    public void setExternalInterface(String name, INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    // Starts the game whose files are cached under files/games/<scheme>/<host>/<path>.
    public boolean initialize(String url) {
        File index = new File(context.getFilesDir(), "games/" + url.replace("://", "/"));
        if (!index.isFile()) {
            return false;
        }
        gameUrl = url;
        running = true;
        TextView view = new TextView(context);
        view.setTextColor(0xFFFFFFFF);
        view.setText("engine: " + url);
        root.setBackgroundColor(0xFF004D40);
        root.removeAllViews();
        root.addView(view);
        return true;
    }

    // Native side to game.
    public void callExternalInterface(String name, String message) {
        gameMessages.add(name + ":" + message);
    }

    // Game side to native: false when no interface has that name or the game is not running.
    public boolean callNative(String name, String message) {
        INativeInterface target = interfaces.get(name);
        if (!running || target == null) {
            return false;
        }
        target.callback(message);
        return true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void exitGame() {
        running = false;
        root.removeAllViews();
        if (root.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) root.getParent()).removeView(root);
        }
    }
}
