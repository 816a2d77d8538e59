/*
 * Plays a full quick game between two phones that joined through Driver.quickGamePair. Setup
 * leaves both phones showing 20 and each other's name. The test checks that turns alternate, that
 * an out-of-turn press is refused with a toast and leaves the button in place, and that a screen
 * leaving and coming back keeps playing. It also checks that the end shows a win on one phone and
 * a loss on the other. It ends with one sound of each kind, the score row, and the loser's buttons
 * hidden.
 */
package com.gallalix.tableno21;

import static com.gallalix.tableno21.Driver.text;
import static com.gallalix.tableno21.Driver.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuickGameTest {
    private ActivityController<QuickGameActivity>[] pair;
    private QuickGameActivity ann;
    private QuickGameActivity bob;

    @Before
    public void twoPhonesJoin() {
        pair = Driver.quickGamePair();
        ann = pair[0].get();
        bob = pair[1].get();
    }


    @Test
    public void turnsAlternateAndWhoeverReachesZeroWinsWithOneSoundEach() {
        Driver.play(ann, R.id.but5, "15", ann, bob);
        // Ann presses again after her own move: bob's turn, so the button is not used.
        ann.findViewById(R.id.but4).performClick();
        assertEquals("bob's turn", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ann.findViewById(R.id.but4).getVisibility());
        // Ann's screen leaves and returns between turns, and bob's next move must still reach it.
        Driver.comeBack(pair[0], "356938035643809");
        Driver.play(bob, R.id.but5, "10", ann, bob);
        Driver.play(ann, R.id.but4, "6", ann, bob);
        Driver.play(bob, R.id.but4, "2", ann, bob);
        ShadowSystemClock.advanceBy(Duration.ofMillis(20)); // a busy phone: the end poll is already due
        ann.findViewById(R.id.but3).performClick();
        waitFor(() -> text(ann, R.id.textResult).startsWith("ann WON")
                && text(bob, R.id.textResult).startsWith("bob LOST"));
        // Both phones share one app database, so this one game is recorded as won once and played
        // twice.
        Driver.assertOneSoundEachThenScores(R.id.quick_game_score, "Won = 1 , Played = 2");
        assertEquals(View.GONE, bob.findViewById(R.id.but1).getVisibility());
    }
}
