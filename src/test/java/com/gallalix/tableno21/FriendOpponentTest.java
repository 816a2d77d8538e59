package com.gallalix.tableno21;

import static com.gallalix.tableno21.Driver.text;
import static com.gallalix.tableno21.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendOpponentTest {
    private static final int[] BUTTONS = {R.id.but1, R.id.but2, R.id.but3, R.id.but4, R.id.but5};
    private FriendOpponentActivity ann;
    private FriendOpponentActivity bob;

    /** The room's starting data, as onBackPressed writes it back, then a pair joins it. */
    @Before
    public void twoFriendsJoin() {
        Driver.setUpHost();
        String[][] room = {{"yUser1", "0"}, {"yUser2", "0"}, {"yId", "1"}, {"yNo", "20"}, {"yName1", ""}, {"yName2", ""}};
        for (String[] entry : room) {
            Driver.write("https://realtime-db.example/" + entry[0], entry[1]);
        }
        FriendOpponentActivity[] pair = pair("ann", "356938035643809", "bob", "490154203237518");
        ann = pair[0];
        bob = pair[1];
    }

    private static FriendOpponentActivity[] pair(String first, String firstImei, String second, String secondImei) {
        FriendOpponentActivity one = Driver.phone(first, firstImei, R.id.friendGame, FriendOpponentActivity.class);
        Driver.settle();
        FriendOpponentActivity two = Driver.phone(second, secondImei, R.id.friendGame, FriendOpponentActivity.class);
        waitFor(() -> text(one, R.id.alertMessage).equals(second + " has joined you.")
                && text(two, R.id.alertMessage).equals(first + " has joined you."));
        for (FriendOpponentActivity phone : new FriendOpponentActivity[]{one, two}) {
            assertEquals("20", text(phone, R.id.displayNo));
            for (int button : BUTTONS) {
                assertEquals(View.VISIBLE, phone.findViewById(button).getVisibility());
            }
        }
        return new FriendOpponentActivity[]{one, two};
    }


    @Test
    public void turnsAlternateAndWhoeverReachesZeroWins() {
        bob.findViewById(R.id.but1).performClick();
        assertEquals("ann's Turn", ShadowToast.getTextOfLatestToast());
        Driver.play(ann, R.id.but5, "15", ann, bob);
        Driver.play(bob, R.id.but5, "10", ann, bob);
        Driver.play(ann, R.id.but4, "6", ann, bob);
        Driver.play(bob, R.id.but3, "3", ann, bob);
        Driver.play(ann, R.id.but1, "2", ann, bob);
        bob.findViewById(R.id.but2).performClick();
        waitFor(() -> text(bob, R.id.textV).equals("You WON\n\nann LOST")
                && text(ann, R.id.textV).equals("You LOST\n\nbob WON"));
        Driver.assertOneSoundEachThenScores(R.id.vs_friend_score, "Won = 1 , Played = 2");
    }

    @Test
    public void backResetsTheRoomForANewPair() {
        Driver.play(ann, R.id.but3, "17", ann, bob);
        ann.onBackPressed();
        Driver.settle();
        assertTrue(ann.isFinishing());
        pair("carl", "352099001761481", "dan", "357805023984942");
    }
}
