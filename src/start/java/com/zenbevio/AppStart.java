/*
 * Runs one scripted session of MainActivity under Robolectric. Each step lets two seconds of
 * main-looper time pass and then prints a separator line. Output from delayed work, such as ad
 * loads, therefore lands before the next label, while output from a direct call follows its own
 * label. The game's calls are made directly on the activity, in a fixed order.
 */
package com.zenbevio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The app's start (mvn -B -q test -Pstart): Robolectric is the device. It starts the application
 * and MainActivity from the manifest, plays the Unity game's part once, and the log (Unity
 * messages, analytics and ad events) goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // setup() takes the activity through create, start and resume before any step runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = controller.get();
        step("ads load, the native banner shows a second later");
        step("game: showBottomBanner");
        game.showBottomBanner();
        step("game: showNative(\"menu\", 120)");
        game.showNative("menu", 120);
        step("game: showFullScreen(\"level_end\")");
        game.showFullScreen("level_end");
        step("game: PullAdConfigString");
        game.PullAdConfigString();
        step("game: logEvent(\"level\", \"id:3,score:1200\")");
        game.logEvent("level", "id:3,score:1200");
        step("pause and resume");
        // Takes the activity through pause and back to resume, so the lifecycle handling runs once
        // each way.
        controller.pause().resume();
        step("done");
    }

    private static void step(String what) {
        // idleFor moves the looper clock forward and runs every task that falls due in those two
        // seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("---- " + what);
    }
}
