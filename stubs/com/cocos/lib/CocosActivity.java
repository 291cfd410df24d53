// Stand-in for the Cocos engine's activity (a game engine, not rebuilt here): a plain Activity
// whose screen is one placeholder where the engine would draw the game; the game's script side
// is played through JsbBridge.
package com.cocos.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("游戏画面");
        game.setGravity(Gravity.CENTER);
        game.setTextColor(Color.WHITE);
        game.setBackgroundColor(Color.rgb(0x1E, 0x88, 0x6B));
        setContentView(game);
    }
}
