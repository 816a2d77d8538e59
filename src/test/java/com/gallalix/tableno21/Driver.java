package com.gallalix.tableno21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Drives the app as a user would under Robolectric, with the host's set-up for sounds and phones. */
final class Driver {
    /**
     * played() matches players to a sound by this resource URI.
     */
    static final DataSource WIN = sound(R.raw.win);
    static final DataSource LOSS = sound(R.raw.loss);
    /**
     * Not an IMEI. giveImei takes this value to mean the read-phone-state permission is refused.
     */
    static final String DENIED = "no right to read the IMEI";
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Rises on every settle round, so each round writes a value the server has not held before.
     */
    private static long marks;

    private Driver() {
    }

    private static DataSource sound(int id) {
        return DataSource.toDataSource("android.resource://com.gallalix.tableno21/" + id);
    }

    /**
     * The host's set-up: Robolectric creates a MediaPlayer only for a source it has media info for, drawing a
     * frame would otherwise move the main looper's clock, and a phone has an Android ID.
     */
    static void setUpHost() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ShadowMediaPlayer.addMediaInfo(WIN, new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.addMediaInfo(LOSS, new ShadowMediaPlayer.MediaInfo(100, 0));
        // The list is static, so it is emptied on each set-up; otherwise counts would include
        // players from earlier tests in the same JVM.
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Counts created players whose source is this sound, whether or not they were started.
     */
    static int played(DataSource sound) {
        int count = 0;
        for (ShadowMediaPlayer player : players) {
            if (sound.equals(player.getDataSource())) {
                count++;
            }
        }
        return count;
    }

    static MainActivity start(String name) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.nameField)).setText(name);
        return main;
    }

    static Intent press(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // Null when the press started nothing, as with an empty name on an online button.
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
        // The screen is built from the Intent the button started, so it gets the name extra.
        return Robolectric.buildActivity(screen, press(main, button)).setup().get();
    }

    /** A phone of its own: its name typed on the main screen, its IMEI read by the online screen. */
    static <T extends Activity> ActivityController<T> phone(String name, String imei, int button, Class<T> screen) {
        return started(press(start(name), button), imei, screen).postCreate(null).resume().visible();
    }

    /** The online screen, created and started on a phone that gives this IMEI, before the main looper runs on. */
    private static <T extends Activity> ActivityController<T> started(Intent game, String imei, Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, game).create();
        // The activity must exist before its TelephonyManager can be reached, and the IMEI must be
        // set before start().
        giveImei(controller.get(), imei);
        return controller.start();
    }

    /** The phone gives the app its IMEI (null: it has none for the app), or denies the app the right to read it. */
    private static void giveImei(Activity screen, String imei) {
        ShadowTelephonyManager phone = shadowOf(screen.getSystemService(TelephonyManager.class));
        // Any value but DENIED grants the permission, and null then stands for no IMEI.
        phone.setReadPhoneStatePermission(!DENIED.equals(imei));
        phone.setDeviceId(imei);
    }

    /** The screen is left for another, as when an ad is shown, and comes back on its own phone. */
    static void comeBack(ActivityController<? extends Activity> screen, String imei) {
        screen.pause().stop();
        giveImei(screen.get(), imei);
        screen.restart().resume(); // restart() starts it again
    }

    /** Once every screen is gone, and what they posted once is done, nothing of theirs runs on. */
    static void assertNothingRunsOn() {
        // Sixteen seconds of looper clock let delayed work posted earlier run first. A zero
        // next-task time means nothing is left scheduled.
        idleFor(16);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** The server's data, written as its owner would. */
    static void write(String url, String value) {
        new Firebase(url).setValue(value);
        settle();
    }

    /**
     * The quick game's starting data, then two phones open it through MainActivity's Quick game button at the same
     * moment; bob's phone denies the app its IMEI, and the name list reaches them after the player list.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<QuickGameActivity>[] quickGamePair() {
        setUpHost();
        write("https://game-db.example/zUser", "0-0-");
        write("https://game-db.example/zNo", "88/");
        Intent annGame = press(start("ann"), R.id.quickGame);
        Intent bobGame = press(start("bob"), R.id.quickGame);
        ActivityController<QuickGameActivity> ann = started(annGame, "356938035643809", QuickGameActivity.class);
        ActivityController<QuickGameActivity> bob = started(bobGame, DENIED, QuickGameActivity.class);
        ann.postCreate(null).resume().visible();
        bob.postCreate(null).resume().visible();
        // Both phones' player-list writes are settled before the name list is written, so the name
        // list reaches them second.
        settle();
        write("https://game-db.example/zName", "x-x-");
        waitFor(() -> text(ann.get(), R.id.notify).equals("bob has joined you.")
                && text(bob.get(), R.id.notify).equals("ann has joined you.")
                && text(ann.get(), R.id.displayNo).equals("20") && text(bob.get(), R.id.displayNo).equals("20"));
        return new ActivityController[]{ann, bob};
    }

    /** One move, then both phones show the number it leaves. */
    static void play(Activity phone, int button, String number, Activity one, Activity two) {
        phone.findViewById(button).performClick();
        waitFor(() -> text(one, R.id.displayNo).equals(number) && text(two, R.id.displayNo).equals(number));
    }

    /** After a game: the result sounds stay at one win and one loss, and Scores shows the game. */
    static void assertOneSoundEachThenScores(int scoreView, String shown) {
        // Two more seconds, so a sound played twice would show in the counts.
        idleFor(2);
        assertEquals(1, played(WIN));
        assertEquals(1, played(LOSS));
        // A fresh main screen as ann. Pressing Scores saves the name again before opening.
        ScoreActivity scores = open(start("ann"), R.id.scores, ScoreActivity.class);
        assertTrue(text(scores, scoreView).contains(shown));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs on the main looper what the Firebase client has handed to it, without moving the clock: the client
     * handles one operation after another, so once a mark written now is seen, every event before it is in.
     */
    static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Firebase mark = new Firebase("https://game-db.example/testMark");
        // Three rounds, so events set off by what ran in an earlier round are drained as well.
        for (int round = 0; round < 3; round++) {
            final boolean[] seen = {false};
            mark.setValue(++marks);
            mark.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    seen[0] = true;
                }

                @Override
                public void onCancelled(FirebaseError error) {
                }
            });
            // The listener is delivered on the main looper, so the looper must be idled while
            // waiting. The 1 ms park gives the client thread time. There is no timeout: this loops
            // forever if the mark is never seen.
            while (!seen[0]) {
                LockSupport.parkNanos(1_000_000);
                looper.idle();
            }
        }
    }

    /** Moves the main looper's clock in short steps until the screens show what is expected. */
    static void waitFor(BooleanSupplier shown) {
        // 100 steps of 200 ms make the 20 s named in the failure message. Each check follows a
        // settle.
        for (int step = 0; step < 100; step++) {
            settle();
            if (shown.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        fail("not shown within 20 s of the main looper's clock");
    }

    static void idleFor(int seconds) {
        // Five 200 ms steps per second; for example, 6 seconds makes 30 steps. The last settle
        // runs what the last step released.
        for (int step = 0; step < seconds * 5; step++) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        settle();
    }
}
