package com.gallalix.tableno21;

import static com.gallalix.tableno21.Driver.text;
import static com.gallalix.tableno21.Driver.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Its own class, so its own JVM: the Firebase client keeps every listener of a process's earlier tests. */
@RunWith(RobolectricTestRunner.class)
public class QuickGameLeaveTest {

    @Test
    public void backDuringAGameTellsTheOtherPhone() {
        QuickGameActivity[] pair = Driver.quickGamePair();
        QuickGameActivity ann = pair[0];
        QuickGameActivity bob = pair[1];
        Driver.play(ann, R.id.but2, "18", ann, bob);

        bob.onBackPressed();
        waitFor(() -> text(ann, R.id.notify).equals("bob left the game."));
        for (int button : new int[]{R.id.but1, R.id.but2, R.id.but3, R.id.but4, R.id.but5}) {
            assertEquals(View.GONE, ann.findViewById(button).getVisibility());
        }
    }
}
