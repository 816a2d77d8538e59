/*
 * Plays one quick-game move, then bob presses back. Ann's phone must report that bob left and hide
 * all five number buttons. Both screens are then finished and destroyed, and nothing may remain
 * scheduled on the main looper.
 */
package com.gallalix.tableno21;

import static com.gallalix.tableno21.Driver.text;
import static com.gallalix.tableno21.Driver.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Its own class, so its own JVM: the Firebase client keeps every listener of a process's earlier tests. */
@RunWith(RobolectricTestRunner.class)
public class QuickGameLeaveTest {

    @Test
    public void backDuringAGameTellsTheOtherPhoneThenNothingRunsOnOnceBothLeave() {
        ActivityController<QuickGameActivity>[] pair = Driver.quickGamePair();
        QuickGameActivity ann = pair[0].get();
        QuickGameActivity bob = pair[1].get();
        // 20 - 2 = 18, so the game is under way when bob leaves.
        Driver.play(ann, R.id.but2, "18", ann, bob);

        bob.onBackPressed();
        waitFor(() -> text(ann, R.id.notify).equals("bob left the game."));
        for (int button : new int[]{R.id.but1, R.id.but2, R.id.but3, R.id.but4, R.id.but5}) {
            assertEquals(View.GONE, ann.findViewById(button).getVisibility());
        }

        // Six seconds of looper clock, with server events settled each step, let what bob's back
        // press started run before his screen is destroyed.
        Driver.idleFor(6);
        pair[1].pause().stop().destroy();
        ann.onBackPressed();
        Driver.idleFor(6);
        pair[0].pause().stop().destroy();
        Driver.assertNothingRunsOn();
    }
}
