/*
 * Wraps one engine NativePlayer bound to the launch activity, and at construction registers the
 * named callbacks the game script can invoke, each forwarding to a LaunchActivity method. JSON
 * messages go through parse, and each field is read with optString, so the host always gets
 * strings in a fixed argument order. launch() loads the unpacked game once the object exists, and
 * notifyLogin pushes the shared LaunchState login answer back into the game. The remaining methods
 * pass lifecycle calls straight to the player.
 */
package com.galtania.xxsgz.lorveren_egret;

import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.NativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import lorveren.launch.NativeCallback;
import lorveren.launch.state.LaunchState;

/**
 * Runs the unpacked game in the engine and joins the game's calls to the activity.
 */
public class EgretNative {
    // The unpacked game lives under files/games/https/cdn.example/android/game/.
    public static final String GAME_URL = "https://cdn.example/android/game/index.html";

    public final LaunchActivity host;
    public final NativePlayer player;

    public EgretNative(LaunchActivity host) {
        this.host = host;
        this.player = new NativePlayer(host);
        // Handled by NativeCallback, which is given this wrapper and so can use its public host
        // and player fields.
        player.setExternalInterface("showGameView", new NativeCallback(this));
        player.setExternalInterface("stopTimers", message -> host.stopTimers());
        player.setExternalInterface("switchAccount", message -> host.switchAccount());
        player.setExternalInterface("submitCharge", message -> {
            // A key missing from the message reaches the host as an empty string, not null; the
            // order of the nine values must match the parameters of submitCharge.
            JSONObject j = parse(message);
            host.submitCharge(j.optString("money"), j.optString("openId"), j.optString("serverId"),
                    j.optString("serverName"), j.optString("playerId"), j.optString("roleLevel"),
                    j.optString("roleName"), j.optString("subject"), j.optString("channelUid"));
        });
        player.setExternalInterface("reportRoleInfo", message -> {
            JSONObject j = parse(message);
            host.reportRoleInfo(j.optString("type"), j.optString("roleId"), j.optString("roleName"),
                    j.optString("roleLevel"), j.optString("serverId"), j.optString("serverName"),
                    j.optString("balance"), j.optString("vip"), j.optString("partyName"),
                    j.optString("timeCreate"), j.optString("timeLevelUp"), j.optString("extraInfo"));
        });
    }

    // The game's message is a JSON object; anything else counts as an empty one.
    private static JSONObject parse(String message) {
        try {
            return new JSONObject(message);
        } catch (JSONException | NullPointerException e) {
            Log.d("egretpkg---", "bad game message: " + message);
            return new JSONObject();
        }
    }

    public void launch() {
        // initialize reports false when the game cannot be loaded; that case is only logged and
        // nothing further is tried.
        if (!player.initialize(GAME_URL)) {
            Log.e("egretpkg---", "game not found: " + GAME_URL);
        }
    }

    // Hands the game-server login answer to the game.
    public void notifyLogin() {
        // Reads LaunchState.pendingUser at call time, so it must be filled before this runs.
        player.callExternalInterface("login", LaunchState.pendingUser);
    }

    public FrameLayout getRootFrameLayout() {
        return player.getRootFrameLayout();
    }

    public void exitGame() {
        player.exitGame();
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }
}
