/*
 * Tests the screens that need no server pair under Robolectric. These are the score record created
 * on first launch, the table rebuilt after an upgrade, the local two-player game, the refusal of
 * an online game without a name, the redirect to the no-internet screen, and the tutorial. Each
 * test starts from MainActivity through Driver, as a user would. The score checks read the one
 * shared row written by MainActivity and the games.
 */
package com.gallalix.tableno21;

import static com.gallalix.tableno21.Driver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Driver.start runs MainActivity.onCreate, which inserts the zero row. Pressing Scores then
     * saves "ann" into that row before the score screen reads it.
     */
    @Test
    public void firstLaunchKeepsOneRecordThatScoresShow() {
        ScoreActivity scores = Driver.open(Driver.start("ann"), R.id.scores, ScoreActivity.class);
        assertEquals("ann", text(scores, R.id.name));
        assertEquals("   Won = 0 , Played = 0\n         Win = 0.0 %", text(scores, R.id.quick_game_score));
        assertEquals("   Won = 0 , Played = 0\n         Win = 0.0 %", text(scores, R.id.vs_friend_score));
        assertEquals("Player 1 Wins = 0\nPlayer 2 Wins = 0", text(scores, R.id.vs_computer_score));

        // A second start finds the existing row: it fills the name field from it and inserts
        // nothing, so the table still has one row.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertEquals("ann", text(again, R.id.nameField));
        Cursor rows = new CoolHelper(again).getReadableDatabase()
                .query(CoolHelper.TABLE_NAME, null, null, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void anUpgradeMakesTheTableAgainForTheNextStart() {
        CoolHelper helper = new CoolHelper(Driver.start("ann"));
        // Calls onUpgrade directly with the next version. The following start must find no row and
        // insert the zero row again, which the score screen then shows.
        helper.onUpgrade(helper.getWritableDatabase(), CoolHelper.DATABASE_VERSION, CoolHelper.DATABASE_VERSION + 1);
        helper.close();
        ScoreActivity scores = Driver.open(Driver.start("ann"), R.id.scores, ScoreActivity.class);
        assertEquals("Player 1 Wins = 0\nPlayer 2 Wins = 0", text(scores, R.id.vs_computer_score));
    }

    @Test
    public void twoPlayersTakeTurnsUntilPlayerTwoWins() {
        // Needed so the win sound's MediaPlayer is created and counted by Driver.played.
        Driver.setUpHost();
        MainActivity main = Driver.start("ann");
        TwoPlayerActivity game = Driver.open(main, R.id.twoPlayers, TwoPlayerActivity.class);
        // Player 1 takes 5 (20 - 5 = 15), then presses fFour out of turn: a toast, the count stays
        // 15 and fFour stays visible.
        game.findViewById(R.id.fFive).performClick();
        game.findViewById(R.id.fFour).performClick();
        assertEquals("Player 2 Turn", ShadowToast.getTextOfLatestToast());
        assertEquals("15", text(game, R.id.twoPlayerNo));
        assertEquals(View.VISIBLE, visibility(game, R.id.fFour));

        // Player 2 takes 5 (15 to 10), player 1 takes 4 (to 6), player 2 takes 3 (to 3), player 1
        // takes 1 (to 2), and player 2 takes the last 2 to reach 0.
        int[] moves = {R.id.sFive, R.id.fFour, R.id.sThree, R.id.fOne, R.id.sTwo};
        for (int move : moves) {
            game.findViewById(move).performClick();
        }
        assertEquals("Player 2 WON...", text(game, R.id.turnText));
        for (int button : new int[]{R.id.fOne, R.id.fTwo, R.id.fThree, R.id.fFour, R.id.fFive,
                R.id.sOne, R.id.sTwo, R.id.sThree, R.id.sFour, R.id.sFive}) {
            assertEquals(View.GONE, visibility(game, button));
        }
        // Exactly one win sound for the one finished game.
        assertEquals(1, Driver.played(Driver.WIN));

        ScoreActivity scores = Driver.open(main, R.id.scores, ScoreActivity.class);
        // The game wrote player 2's win into the shared row that the score screen reads.
        assertEquals("Player 1 Wins = 0\nPlayer 2 Wins = 1", text(scores, R.id.vs_computer_score));
    }

    @Test
    public void onlineGameWithoutANameOpensNothing() {
        MainActivity main = Driver.start("");
        // No activity is started, so the next started intent is null.
        assertNull(Driver.press(main, R.id.quickGame));
        assertEquals("Please enter your name first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineScreensWithoutNetworkOpenTheNoInternetScreen() {
        // Every screen created after this sees no active network.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        MainActivity main = Driver.start("ann");
        Intent quick = Driver.press(main, R.id.quickGame);
        Intent friend = Driver.press(main, R.id.friendGame);
        // Only create is run: each online screen must start the no-internet screen and finish
        // within onCreate.
        for (Activity online : new Activity[]{Robolectric.buildActivity(QuickGameActivity.class, quick).create().get(),
                Robolectric.buildActivity(FriendOpponentActivity.class, friend).create().get()}) {
            Intent next = shadowOf(online).getNextStartedActivity();
            assertEquals(NoInterActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(online.isFinishing());
            NoInterActivity noInternet = Robolectric.buildActivity(NoInterActivity.class, next).setup().get();
            // The no-internet layout's text is the first child of the content frame.
            ViewGroup content = (ViewGroup) noInternet.findViewById(android.R.id.content);
            assertEquals("No internet connection.", ((TextView) content.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void tutorialShowsEachPressThenMovesOnToTheGoalAndStopsWhenLeft() {
        Intent open = Driver.press(Driver.start("ann"), R.id.tutorial);
        ActivityController<TutorialActivity> screen = Robolectric.buildActivity(TutorialActivity.class, open).setup();
        TutorialActivity tutorial = screen.get();

        // The second button takes 2 (20 to 18), explains itself and hides the other two buttons.
        tutorial.findViewById(R.id.sbutton).performClick();
        assertEquals("18", text(tutorial, R.id.tutNumber));
        assertEquals("\nThis button reduces 2 from 20 and disappears displaying 18.", text(tutorial, R.id.explain_text));
        assertEquals(View.GONE, visibility(tutorial, R.id.fbutton));
        assertEquals(View.GONE, visibility(tutorial, R.id.tbutton));

        // Resets the count to 20 and shows all three buttons again.
        tutorial.findViewById(R.id.tutorialButton).performClick();
        assertEquals("20", text(tutorial, R.id.tutNumber));
        assertEquals(View.VISIBLE, visibility(tutorial, R.id.fbutton));
        assertEquals(View.VISIBLE, visibility(tutorial, R.id.sbutton));
        assertEquals(View.VISIBLE, visibility(tutorial, R.id.tbutton));

        tutorial.findViewById(R.id.fbutton).performClick();
        tutorial.findViewById(R.id.tutorialButton).performClick();
        tutorial.findViewById(R.id.tbutton).performClick();
        // Five seconds of looper clock let the tutorial move on from the last press to the goal
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("20  ➠  0", text(tutorial, R.id.tutNumber));
        assertTrue(text(tutorial, R.id.explain_text).contains("reduce initial 20 number to 0"));
        assertEquals(View.GONE, visibility(tutorial, R.id.tbutton));

        // Once the tutorial is destroyed, none of its timed steps may remain scheduled.
        screen.pause().stop().destroy();
        Driver.assertNothingRunsOn();
    }
}
