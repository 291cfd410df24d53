// Stand-in for the Cocos engine's script bridge (a game engine, not rebuilt here). The game's
// script side is played by callByScript (the start command and the tests call it); what the app
// sends to the script is kept in order in sent.
package com.cocos.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JsbBridge {
    public interface ICallback {
        void onScript(String name, String data);
    }

    /** The messages sent to the script: name, or name and data joined by ":". */
    public static final List<String> sent = new CopyOnWriteArrayList<>();
    private static volatile ICallback callback;

    private JsbBridge() {
    }

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void sendToScript(String name) {
        sent.add(name);
    }

    public static void sendToScript(String name, String data) {
        sent.add(name + ":" + data);
    }

    /** The script sends a message to the app. */
    public static void callByScript(String name, String data) {
        ICallback cb = callback;
        if (cb != null) cb.onScript(name, data);
    }
}
