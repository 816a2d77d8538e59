/*
 * Drives two phones through the friend-room game under Robolectric. Setup writes the room's
 * starting values to the server, then opens two phones through the main screen's friend button.
 * Both phones must show each other's name, 20 and all five buttons. One test plays alternating
 * moves down to zero, including an out-of-turn press and a leave-and-return. The other presses
 * back to reset the room, lets a new pair join, and checks that nothing stays scheduled once every
 * screen is destroyed.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FriendOpponentTest {
    /**
     * The moves in these tests show that each button takes its own number off the count, for
     * example but5 on 20 leaves 15.
     */
    private static final int[] BUTTONS = {R.id.but1, R.id.but2, R.id.but3, R.id.but4, R.id.but5};
    private ActivityController<FriendOpponentActivity> annScreen;
    private ActivityController<FriendOpponentActivity> bobScreen;
    private FriendOpponentActivity ann;
    private FriendOpponentActivity bob;

    /** The room's starting data, as onBackPressed writes it back, then a pair joins it. */
    @Before
    public void twoFriendsJoin() {
        Driver.setUpHost();
        String[][] room = {{"yUser1", "0"}, {"yUser2", "0"}, {"yId", "1"}, {"yNo", "20"}, {"yName1", ""}, {"yName2", ""}};
        // Driver.write settles after each value, so the whole room is on the server before the
        // first phone opens.
        for (String[] entry : room) {
            Driver.write("https://realtime-db.example/" + entry[0], entry[1]);
        }
        annScreen = Driver.phone("ann", "356938035643809", R.id.friendGame, FriendOpponentActivity.class);
        // Lets ann's joining reach the server before bob's phone reads the room.
        Driver.settle();
        bobScreen = Driver.phone("bob", "490154203237518", R.id.friendGame, FriendOpponentActivity.class);
        ann = annScreen.get();
        bob = bobScreen.get();
        assertJoined(ann, "ann", bob, "bob");
    }

    private static void assertJoined(FriendOpponentActivity one, String first,
                                     FriendOpponentActivity two, String second) {
        // Each phone names the other, so the expected names are crossed.
        waitFor(() -> text(one, R.id.alertMessage).equals(second + " has joined you.")
                && text(two, R.id.alertMessage).equals(first + " has joined you."));
        for (FriendOpponentActivity phone : new FriendOpponentActivity[]{one, two}) {
            assertEquals("20", text(phone, R.id.displayNo));
            for (int button : BUTTONS) {
                assertEquals(View.VISIBLE, phone.findViewById(button).getVisibility());
            }
        }
    }


    @Test
    public void turnsAlternateAndWhoeverReachesZeroWins() {
        // Bob presses first, but the room gives ann the first turn, so only a toast comes back.
        bob.findViewById(R.id.but1).performClick();
        assertEquals("ann's Turn", ShadowToast.getTextOfLatestToast());
        Driver.play(ann, R.id.but5, "15", ann, bob);
        Driver.play(bob, R.id.but5, "10", ann, bob);
        Driver.play(ann, R.id.but4, "6", ann, bob);
        // Ann's screen leaves and returns mid-game with the same IMEI; the following moves must
        // still reach both phones.
        Driver.comeBack(annScreen, "356938035643809");
        Driver.play(bob, R.id.but3, "3", ann, bob);
        Driver.play(ann, R.id.but1, "2", ann, bob);
        // Bob takes the last 2 (2 - 2 = 0). This move is not made through Driver.play because the
        // result is checked in textV rather than in the number display.
        bob.findViewById(R.id.but2).performClick();
        waitFor(() -> text(bob, R.id.textV).equals("You WON\n\nann LOST")
                && text(ann, R.id.textV).equals("You LOST\n\nbob WON"));
        // Both phones run in one app process with one database row, so this game is counted once
        // as won and twice as played.
        Driver.assertOneSoundEachThenScores(R.id.vs_friend_score, "Won = 1 , Played = 2");
    }

    /**
     * The new pair: a phone with a hex MEID, which leaves the screen and comes back while it waits, and a phone that
     * has no IMEI for the app.
     */
    @Test
    public void backResetsTheRoomForANewPairThenNothingRunsOnOnceAllLeave() {
        // 20 - 3 = 17; the game is left mid-way.
        Driver.play(ann, R.id.but3, "17", ann, bob);
        ann.onBackPressed();
        Driver.settle();
        assertTrue(ann.isFinishing());
        ActivityController<FriendOpponentActivity> carl =
                Driver.phone("carl", "A0000038D2F1C4", R.id.friendGame, FriendOpponentActivity.class);
        Driver.settle();
        Driver.comeBack(carl, "A0000038D2F1C4");
        ActivityController<FriendOpponentActivity> dan =
                Driver.phone("dan", null, R.id.friendGame, FriendOpponentActivity.class);
        assertJoined(carl.get(), "carl", dan.get(), "dan");

        // Ann has already pressed back and is finishing, so her screen is only taken down. The
        // other three press back first so that each leaves the room before it is destroyed.
        annScreen.pause().stop().destroy();
        for (ActivityController<FriendOpponentActivity> screen : Arrays.asList(bobScreen, carl, dan)) {
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        Driver.assertNothingRunsOn();
    }
}
