// Stand-in for the Unity engine's activity (the engine itself is not part of this build).
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** Stands for the Unity activity: a plain view takes the place of the game. */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
    }
}
