package com.gallalix.tableno21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Drives the app as a user would under Robolectric, with the host's set-up for sounds and phones. */
final class Driver {
    static final DataSource WIN = sound(R.raw.win);
    static final DataSource LOSS = sound(R.raw.loss);
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();
    private static long marks;

    private Driver() {
    }

    private static DataSource sound(int id) {
        return DataSource.toDataSource("android.resource://com.gallalix.tableno21/" + id);
    }

    /**
     * The host's set-up: Robolectric creates a MediaPlayer only for a source it has media info for, and
     * drawing a frame would otherwise move the main looper's clock.
     */
    static void setUpHost() {
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ShadowMediaPlayer.addMediaInfo(WIN, new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.addMediaInfo(LOSS, new ShadowMediaPlayer.MediaInfo(100, 0));
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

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
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
        return Robolectric.buildActivity(screen, press(main, button)).setup().get();
    }

    /** A phone of its own: its name typed on the main screen, its IMEI read by the online screen. */
    static <T extends Activity> T phone(String name, String imei, int button, Class<T> screen) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ActivityController<T> controller = Robolectric.buildActivity(screen, press(start(name), button)).create();
        shadowOf(controller.get().getSystemService(TelephonyManager.class)).setDeviceId(imei);
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** The server's data, written as its owner would. */
    static void write(String url, String value) {
        new Firebase(url).setValue(value);
        settle();
    }

    /** The quick game's starting data, then two phones paired through MainActivity's Quick game button. */
    static QuickGameActivity[] quickGamePair() {
        setUpHost();
        write("https://game-db.example/zUser", "0-0-");
        write("https://game-db.example/zNo", "88/");
        write("https://game-db.example/zName", "x-x-");
        QuickGameActivity ann = phone("ann", "356938035643809", R.id.quickGame, QuickGameActivity.class);
        waitFor(() -> text(ann, R.id.notify).equals("Waiting for someone to join you..."));
        QuickGameActivity bob = phone("bob", "490154203237518", R.id.quickGame, QuickGameActivity.class);
        waitFor(() -> text(ann, R.id.notify).equals("bob has joined you.")
                && text(bob, R.id.notify).equals("ann has joined you.")
                && text(ann, R.id.displayNo).equals("20") && text(bob, R.id.displayNo).equals("20"));
        return new QuickGameActivity[]{ann, bob};
    }

    /** One move, then both phones show the number it leaves. */
    static void play(Activity phone, int button, String number, Activity one, Activity two) {
        phone.findViewById(button).performClick();
        waitFor(() -> text(one, R.id.displayNo).equals(number) && text(two, R.id.displayNo).equals(number));
    }

    /** After a game: the result sounds stay at one win and one loss, and Scores shows the game. */
    static void assertOneSoundEachThenScores(int scoreView, String shown) {
        idleFor(2);
        assertEquals(1, played(WIN));
        assertEquals(1, played(LOSS));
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
            while (!seen[0]) {
                LockSupport.parkNanos(1_000_000);
                looper.idle();
            }
        }
    }

    /** Moves the main looper's clock in short steps until the screens show what is expected. */
    static void waitFor(BooleanSupplier shown) {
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
        for (int step = 0; step < seconds * 5; step++) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        settle();
    }
}
