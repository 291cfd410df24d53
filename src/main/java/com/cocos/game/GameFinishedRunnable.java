/*
 * Runs on the UI thread when the game script reports a finished game, and calls the owner's
 * showgamehb only when status_red equals 1.
 */
package com.cocos.game;

class GameFinishedRunnable implements Runnable {

    final ScriptCallback callback;
    GameFinishedRunnable(ScriptCallback callback) { this.callback = callback; }

    @Override
    public void run() {
        if (this.callback.owner.status_red == 1) {
            this.callback.owner.showgamehb();
        }
    }
}
