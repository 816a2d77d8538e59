/*
 * Runs a two-player online countdown game: players take turns subtracting 1 to 5 from a shared
 * number that starts at 20, and whoever brings it to zero or below wins. Three shared Firebase
 * text lists hold the device id of each slot, the player name of each slot and the remaining
 * number of each pair of slots; even slots are first players and the next odd slot is their
 * opponent. The three value listeners set up in onStart parse every change into userAr,
 * userNameArray and noArray, and from these they derive pos, user1, user2, name1, name2 and no.
 * Turns are encoded in the id list itself: a first-player move writes both ids one higher, a
 * second-player move writes them back, and the button handlers compare myIMEI with user1 and user2
 * to decide whose move it is. A 10 ms poll detects the end and shows the result, onBackPressed
 * marks the pair as left, and two counters in a local SQLite table count the games started and the
 * games this device ended.
 */
package com.gallalix.tableno21;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.MutableData;
import com.firebase.client.Transaction;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Game state lives in fields that the lifecycle methods, the three Firebase listeners, the delayed
 * runnables and the button handlers all read and write, so changing one field's meaning affects
 * several of them.
 */
public class QuickGameActivity extends AppCompatActivity {
    /**
     * 0 until the first back press, then 10, so the saving toasts appear only once.
     */
    int saveStarted;
    /**
     * Key of the intent extra that holds this player's name; onCreate reads the name, and it is
     * then appended to the shared name list and matched there.
     */
    public static final String U_NAME = "user_name_key";
    /**
     * Limits the waiting-state reset in the user listener's catch to the first time the partner
     * slot is missing.
     */
    int count;
    /**
     * This device's index in the shared id and name lists; even means first player, odd means
     * second player, and pos / 2 is the pair's index in the number list, e.g. slots 4 and 5 share
     * number index 2.
     */
    int pos;
    Firebase firebaseUser;
    Firebase firebaseNo;
    Firebase firebaseName;
    /**
     * Ids of the first and second player as last read from the id list; while it is the second
     * player's turn, both are one above the real ids.
     */
    long user1;
    long user2;
    /**
     * A digit-only id is parsed as it is (a 15-digit IMEI fits in a long); any other id becomes
     * its String hashCode masked to 32 bits, so it is never negative, e.g. a hashCode of -1 gives
     * 4294967295.
     */
    long myIMEI;
    String name1;
    String name2;

    String userUpdate = "";
    String nameUpdate = "";
    /**
     * Unshifted partner ids: user1IMEI is set on the second player's device and user2IMEI on the
     * first player's, both only when the list held this device's exact id; the end poll compares
     * user1 and user2 against them.
     */
    long user1IMEI;
    long user2IMEI;
    /**
     * userArray is the raw split of the id list and userAr its parsed form, with one entry per
     * slot.
     */
    String[] userArray;
    long[] userAr;
    /**
     * Each becomes 1 once this device has appended its entry to the matching list, so each list
     * gets one entry from this screen.
     */
    int userSeeded;
    int noSeeded;
    int nameSeeded;
    String userName;
    String[] userNameArray;
    TextView message , notifyText;
    Button buttonOne,buttonTwo,buttonThree,buttonFour,buttonFive;
    TextView pName,dNo,textViewResult;
    /**
     * Become 10 after this device's first move; after that the user listener stops re-showing the
     * buttons, so a pressed button stays hidden and each amount can be played only once per game.
     */
    int movedAsFirst;
    int movedAsSecond;
    /**
     * 0 until the first number display has run after its 8 s delay, then 100; from then on each
     * number change is shown at once.
     */
    int time;
    /**
     * Remaining number of this pair as this device last saw it; moves subtract from it, and the
     * end poll watches for it to reach zero or below.
     */
    int no=20;
    /**
     * Make sure the games-played counter in SQLite is raised only on this device's first move in
     * the screen.
     */
    int totalScoredFirst;
    int totalScoredSecond;
    String noUpdate = "";
    /**
     * Remaining number of each pair, indexed by pos / 2; 88 is the value onBackPressed writes for
     * a game that a player left.
     */
    int noArray[];
    RelativeLayout gameLayout;
    int finishedFlag;
    /**
     * Counts end-poll passes with no at or below zero: 0 waits, 1 decides and shows the result,
     * and 2 or more do nothing.
     */
    int endCount;
    int retryCount;
    int timerFlag;
    /**
     * Set only by the delayed finish runnable in onBackPressed.
     */
    boolean back = false;
    private InterstitialAd mInterstitialAd;
    CoolHelper helper;
    /**
     * Kept so that onDestroy can detach the listeners and onStart does not attach them twice.
     */
    ValueEventListener userListener, noListener, nameListener;
    /**
     * Runs the end poll; onStop clears its queue.
     */
    Handler handler;
    /**
     * Sets up the views only; the game is started from onStart, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_game);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Keeps the screen on while waiting for an opponent and during play.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        textViewResult = (TextView)findViewById(R.id.textResult);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4bbeec")));
        }
        helper = new CoolHelper(this);
        userName = (String) getIntent().getExtras().get(U_NAME);
        message = (TextView)findViewById(R.id.message);
        notifyText = (TextView)findViewById(R.id.notify);
        if (message != null) {
            message.setText(R.string.message);
        }

        // Without a network the screen hands over to NoInterActivity; finish() does not return, so
        // the view lookups below still run before the activity closes.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        if (!isConnected) {
            Intent i = new Intent(QuickGameActivity.this, NoInterActivity.class);
            startActivity(i);
            finish();
        }

        buttonOne = (Button)findViewById(R.id.but1);
        buttonTwo = (Button)findViewById(R.id.but2);
        buttonThree = (Button)findViewById(R.id.but3);
        buttonFour= (Button)findViewById(R.id.but4);
        buttonFive = (Button)findViewById(R.id.but5);
        pName = (TextView)findViewById(R.id.player);
        dNo = (TextView)findViewById(R.id.displayNo);
        // The buttons and the number stay hidden until the user listener finds an opponent.
        buttonOne.setVisibility(View.GONE);
        buttonTwo.setVisibility(View.GONE);
        buttonThree.setVisibility(View.GONE);
        buttonFour.setVisibility(View.GONE);
        buttonFive.setVisibility(View.GONE);
        dNo.setVisibility(View.GONE);
    }
    /**
     * Leaving writes the pair as abandoned into all three shared lists, then closes the screen 5 s
     * later.
     */
    @Override
    public void onBackPressed() {
        // Hides the whole game so nothing can be pressed while the leave is written and the close
        // timer runs.
        buttonOne.setVisibility(View.GONE);
        buttonTwo.setVisibility(View.GONE);
        buttonThree.setVisibility(View.GONE);
        buttonFour.setVisibility(View.GONE);
        buttonFive.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        notifyText.setVisibility(View.GONE);
        textViewResult.setVisibility(View.GONE);
        pName.setVisibility(View.GONE);
        dNo.setVisibility(View.GONE);
        if (saveStarted==0){
            saveStarted = 10;
            Toast.makeText(QuickGameActivity.this, "Your data is saving...", Toast.LENGTH_LONG).show();
            Toast.makeText(QuickGameActivity.this, "!!! PLEASE WAIT !!!", Toast.LENGTH_SHORT).show();
            Toast.makeText(QuickGameActivity.this, "Saved", Toast.LENGTH_LONG).show();
        }
        // The update strings are built by appending, so they are emptied first to stop older
        // content being written again.
        nameUpdate = "";
        noUpdate = "";
        userUpdate = "";

        // Accepts user1 equal to myIMEI or one off in either direction, so the leave is written
        // whatever the turn state.
        if (myIMEI==user1||myIMEI+1==user1||myIMEI-1==user1) {
            // The pair's names become x, which the other device's listeners and onRestart read as
            // a departure; the partner slot may not exist yet, so an out-of-range index there is
            // caught.
            userNameArray[pos] = "x";
            try {
                userNameArray[pos + 1] = "x";
            } catch (Exception e) {e.printStackTrace();}

            for (int i = 0; i < userNameArray.length; i++) {
                nameUpdate += userNameArray[i] + "-";
            }
            firebaseName.setValue(nameUpdate);
            try {
                // Both ids become 0, which the user listener's user2 > 0 check treats as no
                // partner, and the pair's number becomes 88, which the number listener shows as a
                // departure; e.g. pos 2 writes noArray[1].
                userAr[pos] = 0;
                noArray[pos / 2] = 88;

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                userAr[pos + 1] = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < noArray.length; i++) {
                noUpdate += Integer.toString(noArray[i]) + "/";
            }
            firebaseNo.setValue(noUpdate);
            for (int i = 0; i < userAr.length; i++) {
                userUpdate += Long.toString(userAr[i]) + "-";
            }
            firebaseUser.setValue(userUpdate);
        }
        // Second-player case: the partner is at pos - 1 and the pair's number at pos / 2, e.g. pos
        // 3 gives partner slot 2 and number index 1; these indexes are not guarded, so the three
        // arrays must already be loaded.
        if (myIMEI==user2||myIMEI+1==user2||myIMEI-1==user2) {
            noArray[pos/2] = 88;
            userAr[pos] = 0;
            userAr[pos-1] = 0;
            userNameArray[pos] = "x";
            userNameArray[pos-1] = "x";
            for (int i = 0; i < noArray.length; i++) {
                noUpdate += Integer.toString(noArray[i]) + "/";
            }
            firebaseNo.setValue(noUpdate);
            for (int i = 0; i < userAr.length; i++) {
                userUpdate +=Long.toString(userAr[i]) + "-";
            }
            firebaseUser.setValue(userUpdate);
            for (int i = 0; i < userNameArray.length; i++) {
                nameUpdate += userNameArray[i] + "-";
            }
            firebaseName.setValue(nameUpdate);
        }
        // The screen closes 5 s after the press, and back becomes true just before finish().
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                back = true;
                finish();
            }
        }, 5000);
        if (back){
            super.onBackPressed();// only once the delayed finish above has set the flag
        }
    }
    /**
     * On return to the screen, an x in either name means the other player left.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Both names are null before the name list has arrived; the resulting exception is caught
        // and only printed.
        try {
            if (name1.equals("x") || name2.equals("x")) {
                buttonOne.setVisibility(View.GONE);
                buttonTwo.setVisibility(View.GONE);
                buttonThree.setVisibility(View.GONE);
                buttonFour.setVisibility(View.GONE);
                buttonFive.setVisibility(View.GONE);
                dNo.setVisibility(View.GONE);
                notifyText.setText("Other player left the game.");
            }else {
                dNo.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex)   {ex.printStackTrace();}
    }
    /**
     * Works out this device's id, attaches the three list listeners and starts the end poll; this
     * runs again every time the screen comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = mngr.getDeviceId();
        } catch (SecurityException e) { // the phone denies this app its IMEI
            e.printStackTrace();
        }
        if (imei == null) { // no IMEI for this app: the phone's Android ID stands in
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // a hex MEID or an Android ID becomes a number too
        myIMEI = imei.matches("\\d+") ? Long.parseLong(imei) : imei.hashCode() & 0xffffffffL;
         /*
        Buttons from GUI in the game
         */
        buttonOne = (Button)findViewById(R.id.but1);
        buttonTwo = (Button)findViewById(R.id.but2);
        buttonThree = (Button)findViewById(R.id.but3);
        pName = (TextView)findViewById(R.id.player);
        dNo = (TextView)findViewById(R.id.displayNo);
        /*
        Applies the digital font to the number display
         */
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/dig.ttf");
        dNo.setTypeface(type);


        /*
        Shared lists of players, remaining numbers and player names
         */
        firebaseUser = new Firebase("https://game-db.example/zUser");
        firebaseNo = new Firebase("https://game-db.example/zNo");
        firebaseName = new Firebase("https://game-db.example/zName");
        /*
        Adds this device to the player list once and finds its slot and opponent.
        Each listener is added at the first start only, and removed in onDestroy
         */
        if (userListener == null) userListener = firebaseUser.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is one string such as 100-200-300-, and split drops the trailing empty
                // part, so there is one entry per slot.
                String userList = (String) dataSnapshot.getValue();
                if (userSeeded==0) {
                    userSeeded++;
                    append(firebaseUser, myIMEI + "-");
                }
                userArray = userList.split("-");
                userAr = new long[userArray.length];
                for (int i = 0; i < userArray.length; i++) {
                    // Long.parseLong throws on any entry that is not a number.
                    userAr[i] = Long.parseLong(userArray[i]);
                }
                for (int i = 0; i < userArray.length; i++) {
                    // Exact match: nobody has moved yet, or the second player has just handed the
                    // turn back.
                    if (myIMEI == userAr[i]) {
                        pos = i;
                        // Even slot: this device is the first player, and its opponent, if any,
                        // sits at pos + 1.
                        if (pos%2==0) {
                            pName.setText(name1);
                            user1 = myIMEI;
                            try {
                                // If pos + 1 is past the end, an ArrayIndexOutOfBoundsException is
                                // thrown, and the catch below handles it as no partner yet.
                                if (userArray[pos + 1]!=null) {
                                    user2 = userAr[pos + 1];
                                    user2IMEI = user2;
                                    // 0 means the partner slot was cleared by a leave, so no game
                                    // is started with it.
                                    if (user2>0) {
                                        message.setVisibility(View.GONE);
                                        if (movedAsFirst==0) {
                                            buttonOne.setVisibility(View.VISIBLE);
                                            buttonTwo.setVisibility(View.VISIBLE);
                                            buttonThree.setVisibility(View.VISIBLE);
                                            buttonFour.setVisibility(View.VISIBLE);
                                            buttonFive.setVisibility(View.VISIBLE);
                                        }
                                        dNo.setVisibility(View.VISIBLE);
                                        // Refreshes the joined message every 100 ms while the
                                        // first button is visible; the loop stops once that button
                                        // is hidden by a move or by the end of the game.
                                        final Handler handler3 = new Handler();
                                        handler3.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (buttonOne.getVisibility() == View.VISIBLE) {
                                                    notifyText.setText(name2 + " has joined you.");
                                                    handler3.postDelayed(this, 100);

                                                }
                                            }
                                        });
                                    }
                                }else {
                                    notifyText.setText("Waiting for someone to join you...");
                                }
                            }catch (Exception ex){
                                // count limits this reset to the first time the partner is
                                // missing.
                                if (count==0) {
                                    buttonOne.setVisibility(View.GONE);
                                    buttonTwo.setVisibility(View.GONE);
                                    buttonThree.setVisibility(View.GONE);
                                    buttonFour.setVisibility(View.GONE);
                                    buttonFive.setVisibility(View.GONE);
                                    dNo.setVisibility(View.GONE);
                                    notifyText.setText("Waiting for someone to join you...");
                                    count++;
                                }
                            }
                        }
                        else {
                            // Odd slot: this device is the second player, and the first player
                            // sits at pos - 1, which always exists for an odd index.
                            pName.setText(name2);
                            user1 = userAr[pos-1];
                            user1IMEI = user1;
                            user2 = userAr[pos];
                            message.setVisibility(View.GONE);
                            if (movedAsSecond==0) {
                                buttonOne.setVisibility(View.VISIBLE);
                                buttonTwo.setVisibility(View.VISIBLE);
                                buttonThree.setVisibility(View.VISIBLE);
                                buttonFour.setVisibility(View.VISIBLE);
                                buttonFive.setVisibility(View.VISIBLE);

                            }
                            dNo.setVisibility(View.VISIBLE);
                            final Handler handler3 = new Handler();
                            // Same refresh loop as for the first player, but it also hides the
                            // game when the first player's name has become x.
                            handler3.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (buttonOne.getVisibility() == View.VISIBLE) {
                                        if ("x".equals(name1)){
                                            notifyText.setText("Nobody is playing this session right now.");
                                            buttonOne.setVisibility(View.GONE);
                                            buttonTwo.setVisibility(View.GONE);
                                            buttonThree.setVisibility(View.GONE);
                                            buttonFour.setVisibility(View.GONE);
                                            buttonFive.setVisibility(View.GONE);
                                            dNo.setVisibility(View.GONE);
                                            pName.setVisibility(View.GONE);
                                        }else {
                                            notifyText.setText(name1 + " has joined you.");
                                        }
                                        handler3.postDelayed(this, 100);
                                    }
                                }
                            });
                        }

                    }

                    // Shifted match: the first player has moved, so both stored ids are one above
                    // the real ones. Example: with ids 100 and 200 stored as 101 and 201, device
                    // 100 finds 101 at slot 0 and sets user1 = 101 and user2 = 201, and device 200
                    // finds 201 at slot 1 with the same result.
                    if (myIMEI+1==userAr[i]){
                        pos = i;
                        if (pos%2==0) {
                            user1 = myIMEI+1;
                            user2 = userAr[pos+1];
                        }
                        else {
                            user1 = userAr[pos-1];
                            user2 = myIMEI+1;
                        }

                    }
                }

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {


            }
        });
        /*
        Keeps the remaining number of every game and shows this game's number
         */
        if (noListener == null) noListener = firebaseNo.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // Half a second after each change, a first player that has not yet done so appends
                // a starting 20 for its pair; pos is set by the other two listeners, so it is read
                // only after this delay.
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ( (pos%2==0)&&(noSeeded==0) ){
                            noSeeded++;
                            append(firebaseNo, "20/");
                        }
                    }
                },500);
                // Example: 20/7/ splits into [20, 7], giving pair 0 the number 20 and pair 1 the
                // number 7.
                String numbersString = (String)dataSnapshot.getValue();
                String[] numbers = numbersString.split("/");
                noArray = new int[numbers.length];
                for (int i = 0; i < numbers.length; i++) {
                    noArray[i] = Integer.parseInt(numbers[i]);

                }
                // Before the first display, the display runs after 8 s and then sets time to 100;
                // each change that arrives during those 8 s schedules its own delayed display,
                // because time is still 0.
                if (time == 0){
                    Handler handlerTime = new Handler();
                    handlerTime.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pos%2==0) {
                                // 88 marks a pair whose partner pressed back; any other value
                                // becomes no and is shown.
                                no = noArray[pos / 2];
                                if (no==88){
                                    buttonOne.setVisibility(View.GONE);
                                    buttonTwo.setVisibility(View.GONE);
                                    buttonThree.setVisibility(View.GONE);
                                    buttonFour.setVisibility(View.GONE);
                                    buttonFive.setVisibility(View.GONE);
                                    dNo.setVisibility(View.GONE);
                                    notifyText.setText(name2 + " left the game.");
                                }else {
                                    dNo.setText("" + no);
                                }
                            }
                            else {
                                // In the odd-slot case, a read out of range shows a restart toast
                                // instead of crashing.
                                try {
                                    no = noArray[pos / 2];
                                    if (no==88){
                                        buttonOne.setVisibility(View.GONE);
                                        buttonTwo.setVisibility(View.GONE);
                                        buttonThree.setVisibility(View.GONE);
                                        buttonFour.setVisibility(View.GONE);
                                        buttonFive.setVisibility(View.GONE);
                                        dNo.setVisibility(View.GONE);
                                        notifyText.setText(name1 + " left the game.");
                                    }else {
                                        dNo.setText("" + no);
                                    }
                                }catch (Exception ex){
                                    Toast.makeText(QuickGameActivity.this, "Unknown error ! Please restart game", Toast.LENGTH_LONG).show();
                                    ex.printStackTrace();
                                }
                            }
                            time = 100;
                        }
                    }, 8000);
                }
                // After the first display, each change is shown almost at once with the same 88
                // check; this is where the opponent's move reaches no on this device.
                if (time == 100){
                    Handler handlerTime = new Handler();
                    handlerTime.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pos%2==0) {
                                no = noArray[pos / 2];
                                if (no==88){

                                    buttonOne.setVisibility(View.GONE);
                                    buttonTwo.setVisibility(View.GONE);
                                    buttonThree.setVisibility(View.GONE);
                                    buttonFour.setVisibility(View.GONE);
                                    buttonFive.setVisibility(View.GONE);
                                    dNo.setVisibility(View.GONE);
                                    notifyText.setText(name2 + " left the game.");

                                }else {
                                    dNo.setText("" + no);
                                }
                            }
                            else {
                                no = noArray[pos / 2];
                                if (no==88){
                                    buttonOne.setVisibility(View.GONE);
                                    buttonTwo.setVisibility(View.GONE);
                                    buttonThree.setVisibility(View.GONE);
                                    buttonFour.setVisibility(View.GONE);
                                    buttonFive.setVisibility(View.GONE);
                                    dNo.setVisibility(View.GONE);
                                    notifyText.setText(name1 + " left the game.");
                                }else {
                                    dNo.setText("" + no);
                                }
                            }
                        }
                    }, 1);
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        // On the first change this player's name is appended; every change then finds the name in
        // the list, sets pos and fills name1 from the even slot and name2 from the odd slot. Names
        // are matched by text, so two players with the same name both resolve to the last slot
        // holding it.
        if (nameListener == null) nameListener = firebaseName.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String nameList = (String) dataSnapshot.getValue();
                if (nameSeeded==0) {
                    nameSeeded++;
                    append(firebaseName, userName + "-");
                }
                userNameArray = nameList.split("-");
                for (int i = 0; i < userNameArray.length; i++) {
                    if (userName.equals(userNameArray[i])) {
                        pos = i;
                        if (pos%2==0) {
                            name1 = userNameArray[pos];
                            pName.setText(name1);
                            message.setText("");
                            try {
                                // The opponent slot may not exist yet; the out-of-range exception
                                // leaves name2 unchanged.
                                name2 = userNameArray[pos + 1];
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else {
                            name1 = userNameArray[pos-1];
                            name2 = userNameArray[pos];
                            pName.setText(name2);
                            message.setText("");
                        }
                    }
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
         /*
        Polls for the end of the game and shows who won and who lost
         */
        handler = new Handler(); // the end poll runs while the screen is started; onStop stops it
        // Checks every 10 ms. Once no is at or below zero, the stored ids show who moved last:
        // shifted ids mean the first player did, unshifted ids mean the second player did, and
        // whoever moved last wins.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (no<=0 && endCount==0) {
                    endCount++;// decides on the next poll, once the last move's turn list is back
                } else if (no<=0 && endCount==1) {
                    // First player with shifted ids, e.g. real ids 100 and 200 stored as 101 and
                    // 201: this device made the last move and won.
                    if (((myIMEI + 1) == user1)) {
                        if (user2 == (user2IMEI + 1)) {
                            win();
                            pName.setText("");
                            notifyText.setText("");
                            textViewResult.setText(name1 +" WON\n\n\n\n\n\n\n" + name2 +" Lost");
                            buttonOne.setVisibility(View.GONE);
                            buttonTwo.setVisibility(View.GONE);
                            buttonThree.setVisibility(View.GONE);
                            buttonFour.setVisibility(View.GONE);
                            buttonFive.setVisibility(View.GONE);
                            dNo.setVisibility(View.GONE);
                        }
                    }
                    // First player with unshifted ids: the second player made the last move, so
                    // this device lost.
                    if (myIMEI == user1) {
                        loss();
                        pName.setText("");
                        notifyText.setText("");
                        textViewResult.setText(name1 +" LOST\n\n\n\n\n\n\n" +name2 +" WON");
                        buttonOne.setVisibility(View.GONE);
                        buttonTwo.setVisibility(View.GONE);
                        buttonThree.setVisibility(View.GONE);
                        buttonFour.setVisibility(View.GONE);
                        buttonFive.setVisibility(View.GONE);
                        dNo.setVisibility(View.GONE);
                    }
                    // Second player with unshifted ids: this device made the last move and won.
                    if (myIMEI == user2) {
                        if (user1 == user1IMEI) {
                            win();
                            pName.setText("");
                            notifyText.setText("");
                            textViewResult.setText(name2 +" WON \n\n\n\n\n\n\n" + name1 +" LOST");
                            buttonOne.setVisibility(View.GONE);
                            buttonTwo.setVisibility(View.GONE);
                            buttonThree.setVisibility(View.GONE);
                            buttonFour.setVisibility(View.GONE);
                            buttonFive.setVisibility(View.GONE);
                            dNo.setVisibility(View.GONE);
                        }
                    }
                    // Second player with shifted ids: the first player made the last move, so this
                    // device lost.
                    if (((myIMEI+1)==user2)){
                        if (user1==(user1IMEI+1)) {
                            loss();
                            pName.setText("");
                            notifyText.setText("");
                            textViewResult.setText(name2 + " LOST\n\n\n\n\n\n\n" + name1 + " WON");
                            buttonOne.setVisibility(View.GONE);
                            buttonTwo.setVisibility(View.GONE);
                            buttonThree.setVisibility(View.GONE);
                            buttonFour.setVisibility(View.GONE);
                            buttonFive.setVisibility(View.GONE);
                            dNo.setVisibility(View.GONE);
                        }
                    }
                    // Moves endCount past 1, so the result text and sound appear only once.
                    endCount++;
                }
                // Reschedules itself every time; only onStop stops it.
                handler.postDelayed(this,10);
            }
        });
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Drops the poll and any other queued runnable of this handler; onStart posts a new poll
        // when the screen comes back.
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three listeners are attached in the same onStart call, so checking one stands for
        // all of them.
        if (userListener != null) {
            firebaseUser.removeEventListener(userListener);
            firebaseNo.removeEventListener(noListener);
            firebaseName.removeEventListener(nameListener);
        }
    }
    /*
    Adds an entry at the end of a shared list in one transaction,
    so that phones joining at the same moment all keep theirs
     */
    private void append(Firebase list, final String entry) {
        list.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                // Firebase runs this against the current server value and may run it again if
                // another phone wrote first, so the entry is always appended to the latest string;
                // the outcome is ignored in onComplete.
                currentData.setValue(currentData.getValue() + entry);
                return Transaction.success(currentData);
            }
            @Override
            public void onComplete(FirebaseError firebaseError, boolean committed, DataSnapshot dataSnapshot) {
            }
        });
    }
    /**
     * Handler for the amount 1; the other four buttons repeat the same four checks. Only one move
     * branch can match: myIMEI == user1 means the first player's turn on the first player's
     * device, and myIMEI + 1 == user2 means the first player has moved and this is the second
     * player's device; the other two checks only say whose turn it is.
     */
    public void button1 (View view){
        if (myIMEI==user1){
            // Marks that this player has moved, and hiding the button makes 1 playable once per
            // game.
            movedAsFirst=10;
            buttonOne.setVisibility(View.GONE);
            buttonOne.setBackgroundColor(Color.parseColor("#986d03"));
            Handler buttonHandler = new Handler();
            buttonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonOne.setBackgroundColor(Color.parseColor("#dd9f05"));
                }
            },40);
            // user1 is not changed here, so the turn message below does not also fire on this
            // press; the shifted ids come back through the user listener.
            firstPlayerMove(1);
        }
        if (myIMEI + 1 == user1 ){
            Toast.makeText(QuickGameActivity.this, name2 + "'s turn", Toast.LENGTH_SHORT).show();
        }


        if ((myIMEI + 1 == user2 )){
            movedAsSecond = 10;
            buttonOne.setVisibility(View.GONE);
            buttonOne.setBackgroundColor(Color.parseColor("#986d03"));
            Handler buttonHandler = new Handler();
            buttonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonOne.setBackgroundColor(Color.parseColor("#dd9f05"));
                }
            },40);
            secondPlayerMove(1);
        }
        if ((myIMEI == user2)){
            Toast.makeText(QuickGameActivity.this, name1 + "'s turn", Toast.LENGTH_SHORT).show();
        }
    }
    public void button2 (View view){
        // Presses of 2 and 4 also load and show an ad before the move.
        ads();
        if (myIMEI==user1){
            movedAsFirst=10;
            buttonTwo.setVisibility(View.GONE);
            buttonTwo.setBackgroundColor(Color.parseColor("#7d7575"));
            Handler buttonHandler = new Handler();
            buttonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonTwo.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            },40);
            firstPlayerMove(2);
        }
        if (myIMEI +1 == user1){
            Toast.makeText(QuickGameActivity.this, name2 + "'s turn", Toast.LENGTH_SHORT).show();
        }
        if ((myIMEI+1==user2)){
            movedAsSecond=10;
            buttonTwo.setVisibility(View.GONE);
            buttonTwo.setBackgroundColor(Color.parseColor("#7d7575"));
            Handler buttonHandler = new Handler();
            buttonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonTwo.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            },40);
            secondPlayerMove(2);
        }
        if ((myIMEI==user2)){
            Toast.makeText(QuickGameActivity.this, name1 + "'s turn", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same pattern as button1, for the amount 3.
     */
    public void button3 (View view){
        if (myIMEI==user1){
            movedAsFirst=10;
            buttonThree.setVisibility(View.GONE);
            buttonThree.setBackgroundColor(Color.parseColor("#0f900a"));
            Handler buttonHandler = new Handler();
            buttonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonThree.setBackgroundColor(Color.parseColor("#14e40d"));
                }
            },40);
            firstPlayerMove(3);
        }
        if (myIMEI+1 == user1){
            Toast.makeText(QuickGameActivity.this,  name2 + "'s turn", Toast.LENGTH_SHORT).show();
        }
        if ((myIMEI+1==user2)){
            movedAsSecond=10;
            buttonThree.setVisibility(View.GONE);
            buttonThree.setBackgroundColor(Color.parseColor("#0f900a"));
            Handler buttonHandler = new Handler();
            buttonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonThree.setBackgroundColor(Color.parseColor("#14e40d"));
                }
            },40);
            secondPlayerMove(3);
        }
        if ((myIMEI==user2)){
            Toast.makeText(QuickGameActivity.this, name1 + "'s turn", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same pattern as button2, for the amount 4, including the ad.
     */
    public void button4 (View view){
        ads();
        if (myIMEI==user1){
            movedAsFirst=10;
            buttonFour.setVisibility(View.GONE);
            buttonFour.setBackgroundColor(Color.parseColor("#7d7575"));
            Handler buttonHandler = new Handler();
            buttonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonFour.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            },40);
            firstPlayerMove(4);
        }
        if (myIMEI+1 == user1){
            Toast.makeText(QuickGameActivity.this,  name2 + "'s turn", Toast.LENGTH_SHORT).show();
        }
        if ((myIMEI+1==user2)){
            movedAsSecond=10;
            buttonFour.setVisibility(View.GONE);
            buttonFour.setBackgroundColor(Color.parseColor("#7d7575"));
            Handler buttonHandler = new Handler();
            buttonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonFour.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            },40);
            secondPlayerMove(4);
        }
        if ((myIMEI==user2)){
            Toast.makeText(QuickGameActivity.this, name1 + "'s turn", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same pattern as button1, for the amount 5.
     */
    public void button5 (View view){
        if (myIMEI==user1){
            movedAsFirst=10;
            buttonFive.setVisibility(View.GONE);
            buttonFive.setBackgroundColor(Color.parseColor("#0f900a"));
            Handler buttonHandler = new Handler();
            buttonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonFive.setBackgroundColor(Color.parseColor("#14e40d"));
                }
            },40);
            firstPlayerMove(5);
        }
        if (myIMEI+1 == user1){
            Toast.makeText(QuickGameActivity.this,  name2 + "'s turn", Toast.LENGTH_SHORT).show();
        }
        if ((myIMEI + 1==user2)){
            movedAsSecond=10;
            buttonFive.setVisibility(View.GONE);
            buttonFive.setBackgroundColor(Color.parseColor("#0f900a"));
            Handler buttonHandler = new Handler();
            buttonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonFive.setBackgroundColor(Color.parseColor("#14e40d"));
                }
            },40);
            secondPlayerMove(5);
        }
        if ((myIMEI==user2)){
            Toast.makeText(QuickGameActivity.this, name1 + "'s turn", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Applies a first-player move locally, then writes back the whole number list and the whole id
     * list, with both ids shifted up to give the second player the turn. Example: with no = 20 and
     * amount 3, 17 is stored at noArray[pos / 2], and ids 100 and 200 are written as 101 and 201.
     */
    private void firstPlayerMove(int amount){
        // On this device's first move, randomTotal is read from the info table (the last row read
        // wins), and every row still holding that value is set to one more, e.g. 7 becomes 8.
        if (totalScoredFirst==0) {
            totalScoredFirst = 10;
            String score = "0";
            SQLiteDatabase db = helper.getWritableDatabase();
            // The single column string goes into the SELECT as it is, so index 1 is randomTotal.
            Cursor cursor = db.query("info",
                    new String[]{"_id,randomTotal"},
                    null,
                    null,
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                score = cursor.getString(1);
            }
            String scoreOld =score;
            score = Integer.toString(Integer.parseInt(score) + 1);
            ContentValues values = new ContentValues();
            values.put("randomTotal", score);
            db.update("info",
                    values,
                    "randomTotal = ?",
                    new String[]{scoreOld});
            values.clear();
            helper.close();
            db.close();
            cursor.close();
        }
        // no holds the latest shared number from the number listener, so this subtraction builds
        // on the opponent's last move.
        no = no - amount;
        noArray[pos/2] = no;
        userAr[pos] = user1+1;
        userAr[pos+1] = user2+1;
        // This move reached zero or below, so this device won; randomOpp is raised the same way
        // and the buttons are hidden, while the result text comes from the end poll.
        if (no<=0){
            String score = "0";
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.query("info",
                    new String[]{"_id,randomOpp"},
                    null,
                    null,
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                score = cursor.getString(1);
            }

            String scoreOld = score;
            score = Integer.toString(Integer.parseInt(score) + 1);
            ContentValues values = new ContentValues();
            values.put("randomOpp", score);
            db.update("info",
                    values,
                    "randomOpp = ?",
                    new String[]{scoreOld});
            values.clear();
            helper.close();
            db.close();
            cursor.close();
            buttonOne.setVisibility(View.GONE);
            buttonTwo.setVisibility(View.GONE);
            buttonThree.setVisibility(View.GONE);
            buttonFour.setVisibility(View.GONE);
            buttonFive.setVisibility(View.GONE);
            dNo.setVisibility(View.GONE);

        }
        // Both strings are rebuilt from scratch, and the number list is written before the id
        // list.
        noUpdate = "";
        userUpdate = "";
        for (int i = 0; i < noArray.length; i++) {
            noUpdate += Integer.toString(noArray[i]) + "/";
        }
        firebaseNo.setValue(noUpdate);

        for (int i = 0; i < userAr.length; i++) {
            userUpdate +=Long.toString(userAr[i]) + "-";
        }
        firebaseUser.setValue(userUpdate);

    }
    /**
     * Mirror of firstPlayerMove for an odd slot: the partner is at pos - 1, and both ids are
     * written one lower, which restores the real ids and gives the turn back, e.g. 101 and 201
     * become 100 and 200.
     */
    private void secondPlayerMove(int amount){
        if (totalScoredSecond==0){
            totalScoredSecond = 10;
            String score = "0";
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.query("info",
                    new String[]{"_id,randomTotal"},
                    null,
                    null,
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                score = cursor.getString(1);
            }
            String scoreOld =score;
            score = Integer.toString(Integer.parseInt(score) + 1);
            ContentValues values = new ContentValues();
            values.put("randomTotal", score);
            db.update("info",
                    values,
                    "randomTotal = ?",
                    new String[]{scoreOld});
            values.clear();
            helper.close();
            db.close();
            cursor.close();
        }
        no = no - amount;
        noArray[pos/2] = no;
        // user2 is myIMEI + 1 here, so slot pos gets this device's real id again.
        userAr[pos] = user2-1;
        userAr[pos-1] = user1-1;
        if (no<=0){
            String score = "0";
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.query("info",
                    new String[]{"_id,randomOpp"},
                    null,
                    null,
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                score = cursor.getString(1);
            }
            String scoreOld = score;
            score = Integer.toString(Integer.parseInt(score) + 1);
            ContentValues values = new ContentValues();
            values.put("randomOpp", score);
            db.update("info",
                    values,
                    "randomOpp = ?",
                    new String[]{scoreOld});
            values.clear();
            helper.close();
            db.close();
            cursor.close();
            finishedFlag = 10;
            buttonOne.setVisibility(View.GONE);
            buttonTwo.setVisibility(View.GONE);
            buttonThree.setVisibility(View.GONE);
            buttonFour.setVisibility(View.GONE);
            buttonFive.setVisibility(View.GONE);
            dNo.setVisibility(View.GONE);
        }
        noUpdate = "";
        userUpdate = "";
        for (int i = 0; i < noArray.length; i++) {
            noUpdate += Integer.toString(noArray[i]) + "/";
        }
        firebaseNo.setValue(noUpdate);
        for (int i = 0; i < userAr.length; i++) {
            userUpdate +=Long.toString(userAr[i]) + "-";
        }
        firebaseUser.setValue(userUpdate);
    }
    /**
     * Plays the loss sound and releases the player when playback ends.
     */
    private void loss(){
        final MediaPlayer loss= MediaPlayer.create(this,R.raw.loss);
        loss.start();
        loss.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }
    /**
     * Plays the win sound and releases the player when playback ends.
     */
    private void win(){
        final MediaPlayer win= MediaPlayer.create(this, R.raw.win);
        win.start();
        win.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }
    /**
     * Builds a new interstitial on each call and shows it as soon as it has loaded, and also loads
     * the adView2 banner if the layout contains it.
     */
    private void ads(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_HASH").build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
        final AdView mAdView = (AdView) findViewById(R.id.adView2);
        adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_HASH").build();
        if (mAdView != null) {
            mAdView.loadAd(adRequest);
        }
    }
}
