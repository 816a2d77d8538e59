/*
 * Runs a two-device online game in which players take turns subtracting 1 to 5 from a shared
 * number that starts at 20, and the player whose move brings it to zero or below wins. The game
 * lives in six realtime database nodes, all stored as strings: two seat ids, two names, the
 * remaining number and the turn flag. onStart attaches value listeners that let this device take a
 * free seat, copy the number and turn into fields, and reveal the five move buttons once both
 * seats are filled, while a 100 ms poll announces the outcome. The button handlers call
 * firstPlayerMove or secondPlayerMove, which write back the new number and turn and raise the
 * local counters in the SQLite info table.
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
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Game state sits in fields shared by the database listeners, the end poll and the button
 * handlers, so each of them sees the others' latest values.
 */
public class FriendOpponentActivity extends AppCompatActivity {
    /**
     * Opens the local database whose info table holds the friendTotal and friendOpp counters.
     */
    CoolHelper helper;
    /**
     * Counts name2 callbacks; the first player reveals its buttons on the second one, which is the
     * initial empty value followed by the joiner's name.
     */
    int  joinCount;
    /**
     * endCount keeps the outcome from being shown more than once; each of the four result flags is
     * set to 10 when its result is shown.
     */
    int endCount,lostAsSecond,wonAsFirst,lostAsFirst,wonAsSecond;

    /**
     * These flags use 0 for not yet and 10 for done, except joined, which becomes 1 once this
     * device holds a seat; the buttonsShown flags limit the reveal to one time.
     */
    int firstNameShown, secondNameShown,firstMoveDone,joined,buttonsShownAsFirst,buttonsShownAsSecond;
    /**
     * Intent extra key under which the calling screen passes the player's name.
     */
    public static final String US_NAME = "UNAME";
    String myName;
    TextView message,pName,dNo,notifyText;
    /**
     * References to the six shared nodes, created in onStart before any listener is attached.
     */
    Firebase firebaseId,firebaseNo,firebaseUser1,firebaseUser2,firebaseName1,firebaseName2;
    /**
     * Filled by the name listeners; an empty string means the seat has no player, and both stay
     * null until their node first reports.
     */
    String firstPlayer,secondPlayer;
    private InterstitialAd mInterstitialAd;
    /**
     * id copies the turn node: 1 means the first player moves, 0 means the second. The number
     * listener overwrites no, so both devices subtract from the same shared value.
     */
    int id,no=20;  // starting number of the game

    /**
     * Button N subtracts N from the number.
     */
    Button cellButton1,cellButton2,cellButton3,cellButton4,cellButton5;
    /**
     * This device's numeric id, compared with the two seat values; a seat value of 0 means the
     * seat is free.
     */
    long myIMEI,user1,user2;
    /**
     * Kept so that onStart attaches each listener only once across restarts and onDestroy can
     * detach it.
     */
    ValueEventListener user1Listener,name1Listener,name2Listener,user2Listener,noListener,idListener;
    /**
     * Runs the repeating end-of-game poll started in onStart.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_opponent);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Keeps the screen on while a game is waiting or in progress.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        notifyText = (TextView)findViewById(R.id.alertMessage);


        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        }

        // With no active network the no-internet screen opens instead; finish does not stop
        // onCreate, so the view setup below still runs.
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        message = (TextView)findViewById(R.id.textV);

        if(!isConnected){
            Intent intent = new Intent(FriendOpponentActivity.this,NoInterActivity.class);
            startActivity(intent);
            finish();
        }

        // The extras must carry US_NAME; this name is later written to whichever name node matches
        // the seat taken.
        Bundle extra = getIntent().getExtras();
        myName = (String) extra.get(US_NAME); //My name is stored in a string,myName


        helper = new CoolHelper(FriendOpponentActivity.this);

        if(message != null){
            message.setText(getResources().getString(R.string.message));
        }


        cellButton1 = (Button) findViewById(R.id.but1);
        cellButton2 = (Button) findViewById(R.id.but2);
        cellButton3 = (Button) findViewById(R.id.but3);
        cellButton4 = (Button) findViewById(R.id.but4);
        cellButton5 = (Button) findViewById(R.id.but5);

        pName = (TextView)findViewById(R.id.player);
        dNo = (TextView)findViewById(R.id.displayNo);

        // The move buttons and the number stay hidden until this device has a seat and an
        // opponent.
        cellButton1.setVisibility(View.GONE);
        cellButton2.setVisibility(View.GONE);
        cellButton3.setVisibility(View.GONE);
        cellButton4.setVisibility(View.GONE);
        cellButton5.setVisibility(View.GONE);

        dNo.setVisibility(View.GONE);




    }

    @Override
    protected void onRestart() {
        // Coming back to the screen, an empty name means a seat was reset, so play is closed on
        // this side. If a name has not arrived yet it is still null, equals throws, and the catch
        // only prints the trace.
        super.onRestart();
        try{
            if(firstPlayer.equals("") || secondPlayer.equals("")){
                cellButton1.setVisibility(View.GONE);
                cellButton2.setVisibility(View.GONE);
                cellButton3.setVisibility(View.GONE);
                cellButton4.setVisibility(View.GONE);
                cellButton5.setVisibility(View.GONE);
                dNo.setVisibility(View.GONE);
                notifyText.setText("Other player left the game.");

            }else{
                dNo.setVisibility(View.VISIBLE);
            }



        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Gives seat claiming 15 seconds; if joined is still 0 then, because both seats held other ids
     * or no data arrived, a failure message is shown. The check runs only once.
     */
    private void checkIfBooked(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(joined==0){
                    pName.setText("Connection Failed");
                    Toast.makeText(FriendOpponentActivity.this, "Could not connect now. Try again later.", Toast.LENGTH_LONG).show();

                }
            }
        }, 15000);
    }

    @Override
    public void onBackPressed() {
        // Only a seated device resets the shared game: seats to "0", turn to the first player,
        // number to 20 and names to empty, which frees both seats for a new pair and is what the
        // other device's onRestart reads as a departure.
        if(myIMEI == user1 || myIMEI == user2) {
            firebaseUser1.setValue("0");
            firebaseUser2.setValue("0");
            firebaseId.setValue("1");
            firebaseNo.setValue("20");
            firebaseName1.setValue("");
            firebaseName2.setValue("");
        }
        super.onBackPressed();
       finish();
    }


    @Override
    protected void onStart() {
        super.onStart();


        // The id is turned into a long: an all-digit string is parsed directly, and anything else
        // becomes its String hash masked to the unsigned 32-bit range, so a hash of -1 becomes
        // 4294967295.
        TelephonyManager  mngr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try{
            imei = mngr.getDeviceId();
        }catch (SecurityException e){ //the phone denies this app its IMEI
            e.printStackTrace();
        }
        if(imei==null) //no IMEI for this app: the phone's Android ID stands in
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        //a hex MEID or an Android ID becomes a number too
        myIMEI = imei.matches("\\d+") ? Long.parseLong(imei) : imei.hashCode() & 0xffffffffL;

        // Looked up again on each start; the other two buttons keep the references set in
        // onCreate.
        cellButton1 = (Button) findViewById(R.id.but1);
        cellButton2 = (Button) findViewById(R.id.but2);
        cellButton3 = (Button) findViewById(R.id.but3);

        pName = (TextView)findViewById(R.id.player);
        dNo = (TextView)findViewById(R.id.displayNo);

        pName.setTextSize(25);



        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/dig.ttf"); // font stored in assets/fonts/dig.ttf
        dNo.setTypeface(tf);

        /* Initializing instances of firebase.
        * The game state is stored there for online interaction. */
        firebaseId = new Firebase("https://realtime-db.example/yId");  //stores key - 'id', specifies whose turn it is. 1 means its FIRST user's turn and 0 means SECOND user's turn.
        firebaseNo = new Firebase("https://realtime-db.example/yNo");  //stores key - 'no', specifies remaining no. at that moment
        firebaseUser1 = new Firebase("https://realtime-db.example/yUser1"); //stores the FIRST player's IMEI
        firebaseUser2 = new Firebase("https://realtime-db.example/yUser2"); //stores the SECOND player's IMEI

        // Name nodes hold each seat's display name; onBackPressed clears them to empty.
        firebaseName1 = new Firebase("https://realtime-db.example/yName1");
        firebaseName2 = new Firebase("https://realtime-db.example/yName2");

        /* Adding Event Listener to USER 1. If the first user's IMEI is zero and this device
        * has not joined yet, this device becomes the FIRST player.
        * Each listener is added at the first start only, and removed in onDestroy. */
        if(user1Listener==null) user1Listener = firebaseUser1.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The seat value must be a digit string or parseLong throws. Writing this device's
                // id fires the listener again with user1 equal to myIMEI, and that match is what
                // the move buttons and the name2 listener later test.
                String value = (String)dataSnapshot.getValue();
                user1 = Long.parseLong(value);
                // The joined check stops a device that already sits in seat 2 from also taking
                // seat 1, for instance after the other player resets the seats.
                if(user1==0 && joined == 0){

                    Toast.makeText(FriendOpponentActivity.this, "Waiting for your friend to join you", Toast.LENGTH_SHORT).show();
                    firebaseUser1.setValue(myIMEI + "");
                    cellButton1.setVisibility(View.GONE);
                    cellButton2.setVisibility(View.GONE);
                    cellButton3.setVisibility(View.GONE);
                    cellButton4.setVisibility(View.GONE);
                    cellButton5.setVisibility(View.GONE);
                    dNo.setVisibility(View.GONE);
                    firebaseName1.setValue(myName);
                    joined=1;
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        if(name1Listener==null) name1Listener = firebaseName1.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The two flags hand the name label from name2 to name1: once name2 has shown a
                // name it lets name1 write, and once name1 writes it stops name2 from overwriting.
                firstPlayer = (String)dataSnapshot.getValue();
                if(firstNameShown==10) {
                    pName.setText(firstPlayer);
                    secondNameShown=10;
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        if(name2Listener==null) name2Listener = firebaseName2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Every change to the second name lands here, including the empty value written on
                // reset.
                secondPlayer = (String)dataSnapshot.getValue();
                // Example: for the first player the initial empty value makes joinCount 1, and the
                // joiner's name makes it 2, which passes the test below.
                joinCount++;
                // Only the first seat reacts here; the second player reveals its own buttons when
                // it takes seat 2.
                if(myIMEI==user1 && joinCount==2 && (!secondPlayer.equals(""))) {
                    message.setVisibility(View.GONE);
                    if(buttonsShownAsFirst==0){
                        cellButton1.setVisibility(View.VISIBLE);
                        cellButton2.setVisibility(View.VISIBLE);
                        cellButton3.setVisibility(View.VISIBLE);
                        cellButton4.setVisibility(View.VISIBLE);
                        cellButton5.setVisibility(View.VISIBLE);
                        buttonsShownAsFirst = 10;
                    }
                    dNo.setVisibility(View.VISIBLE);
                    notifyText.setText(secondPlayer + " has joined you.");
                }
                // Until name1 has shown a name, the label follows the second name; this sets
                // firstNameShown so later name1 changes are displayed.
                if(secondNameShown==0) {
                    pName.setText(secondPlayer);
                    firstNameShown=10;
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        /* Adding Event listener to USER 2. If the second user's IMEI is zero and this device
        * has not joined yet, this device becomes the SECOND player and a played game is counted. */
        if(user2Listener==null) user2Listener = firebaseUser2.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Same digit-string rule as seat 1; writing this device's id fires the listener
                // again, but the nonzero value skips the block.
                String value = (String)dataSnapshot.getValue();
                user2 = Long.parseLong(value);

                // Seat 2 is taken only when it is free and this device has not already taken seat
                // 1 in the listener above. The joiner counts the game in friendTotal here, as the
                // first player does on its first move.
                if(user2==0 && joined==0){
                    String score="0";
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // Reads friendTotal from each row and keeps the last, then updates the rows
                    // that still hold the old value; for example "4" becomes "5" in every row
                    // whose friendTotal was "4".
                    Cursor cursor = db.query("info", new String[]{"_id,friendTotal"}, null, null, null, null, null);
                    while (cursor.moveToNext()) {

                        score = cursor.getString(1);
                    }
                    String scoreOld=score;
                    score = Integer.toString(Integer.parseInt(score)+1);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("friendTotal",score );
                    db.update("info", contentValues, "friendTotal = ?", new String[]{scoreOld});
                    contentValues.clear();
                    helper.close();
                    db.close();
                    cursor.close();
                    message.setVisibility(View.GONE);
                    notifyText.setText(firstPlayer + " has joined you.");
                    // The seat id is written before the name, so the first player's name2 listener
                    // fires only after seat 2 is already marked taken.
                    firebaseUser2.setValue(myIMEI + "");
                    if(buttonsShownAsSecond==0){
                        cellButton1.setVisibility(View.VISIBLE);
                        cellButton2.setVisibility(View.VISIBLE);
                        cellButton3.setVisibility(View.VISIBLE);
                        cellButton4.setVisibility(View.VISIBLE);
                        cellButton5.setVisibility(View.VISIBLE);
                        buttonsShownAsSecond = 10;
                    }
                    dNo.setVisibility(View.VISIBLE);
                    joined=1;
                    // This write is the second name2 change the first player waits for, which
                    // reveals its buttons.
                    firebaseName2.setValue(myName);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        //Check for variations in remaining '$no'.
        if(noListener==null) noListener = firebaseNo.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Keeps the local number equal to the shared one, so each move subtracts from the
                // latest value. A device without a seat never sees the number because of the
                // joined test.
                String value = (String)dataSnapshot.getValue();
                no  =  Integer.parseInt(value);
                if(no<=0) //Remove the text if game has ended.
                    dNo.setText("");
                else if(joined==1)//or show the updated no. in the textView
                    dNo.setText(no + "");
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        //Tracks whose turn it is.
        if(idListener==null) idListener = firebaseId.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String value = (String)dataSnapshot.getValue();
                // The move buttons check this copy to decide whether a tap counts as a move or
                // only shows whose turn it is.
                id  =  Integer.parseInt(value);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        // Checked again on each start; without a network all game controls and the name label are
        // hidden.
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if(!isConnected){
            cellButton1.setVisibility(View.GONE);
            cellButton2.setVisibility(View.GONE);
            cellButton3.setVisibility(View.GONE);
            cellButton4.setVisibility(View.GONE);
            cellButton5.setVisibility(View.GONE);
            pName.setVisibility(View.GONE);
            dNo.setVisibility(View.GONE);
        }

        handler = new Handler(); //the end poll runs while the screen is started; onStop stops it
        // The poll runs on the handler's thread and only reads fields that the listeners and moves
        // keep up to date.
        handler.post(new Runnable() {
            @Override

            public void run() {

               // A finishing move leaves id unchanged, so id still names the mover, who wins: id 1
               // means the first player won and id 0 the second. A device in neither seat matches
               // no branch but still raises endCount.
               if(no<=0 && endCount==0){
                   message.setTextSize(30);
                   /*
                   * Once the number reaches zero, decide who won and who lost.
                   * The player whose turn it is now has won.
                   **/
                    if (id==0 && myIMEI==user2) {
                        win();
                        message.setVisibility(View.VISIBLE);
                        wonAsSecond = 10;
                        cellButton1.setVisibility(View.GONE);
                        cellButton2.setVisibility(View.GONE);
                        cellButton3.setVisibility(View.GONE);
                        cellButton4.setVisibility(View.GONE);
                        cellButton5.setVisibility(View.GONE);
                        dNo.setVisibility(View.GONE);
                        pName.setText("");
                        message.setText("You WON\n\n" + firstPlayer + " LOST");

                    }
                    if (id==1 && myIMEI==user2) {
                        loss();
                        message.setVisibility(View.VISIBLE);
                        lostAsSecond = 10;
                        cellButton1.setVisibility(View.GONE);
                        cellButton2.setVisibility(View.GONE);
                        cellButton3.setVisibility(View.GONE);
                        cellButton4.setVisibility(View.GONE);
                        cellButton5.setVisibility(View.GONE);
                        dNo.setVisibility(View.GONE);
                        pName.setText("");
                        message.setText("You LOST\n\n" + firstPlayer + " WON");

                    }
                    if (id==0 && myIMEI==user1) {
                        loss();
                        lostAsFirst = 10;
                        message.setVisibility(View.VISIBLE);
                        cellButton1.setVisibility(View.GONE);
                        cellButton2.setVisibility(View.GONE);
                        cellButton3.setVisibility(View.GONE);
                        cellButton4.setVisibility(View.GONE);
                        cellButton5.setVisibility(View.GONE);
                        dNo.setVisibility(View.GONE);
                        pName.setText("");
                        message.setText("You LOST\n\n" + secondPlayer + " WON");

                    }
                    if (id==1 && myIMEI==user1) {
                        win();
                        message.setVisibility(View.VISIBLE);
                        wonAsFirst = 10;
                        cellButton1.setVisibility(View.GONE);
                        cellButton2.setVisibility(View.GONE);
                        cellButton3.setVisibility(View.GONE);
                        cellButton4.setVisibility(View.GONE);
                        cellButton5.setVisibility(View.GONE);
                        dNo.setVisibility(View.GONE);
                        pName.setText("");
                        message.setText("You WON\n\n" + secondPlayer + " LOST");

                    }
                    endCount++;
                }
                // Reposts itself every 100 ms, even after the outcome is shown, until onStop
                // clears the handler.
                handler.postDelayed(this, 100);
            }
        });
        // Started after the listeners so that joined has had a chance to be set within the 15
        // seconds.
        checkIfBooked();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the poll; the listeners stay attached, so the fields keep updating while the
        // screen is stopped, and onStart posts a new poll.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All six listeners are set together in onStart, so a non-null first listener means the
        // others exist too.
        if(user1Listener!=null){
            firebaseUser1.removeEventListener(user1Listener);
            firebaseName1.removeEventListener(name1Listener);
            firebaseName2.removeEventListener(name2Listener);
            firebaseUser2.removeEventListener(user2Listener);
            firebaseNo.removeEventListener(noListener);
            firebaseId.removeEventListener(idListener);
        }
    }

    public void button1(View view){ //called on clicking first button.
        // Flashes the button in its pressed colour and returns it to black 20 ms later.
        cellButton1.setBackgroundColor(Color.parseColor("#7d7575"));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cellButton1.setBackgroundColor(Color.parseColor("#000000"));
            }
        }, 20);

        if(myIMEI ==user1 && id==1) { //firstUser whose my IMEI matches user1's IMEI, and who has to click now
            // Hiding the button means each value can be played only once by each player.
            cellButton1.setVisibility(View.GONE);
            firstPlayerMove(1);
        }else if(myIMEI == user1 && id==0){ //firstUser whose my IMEI matches user1's IMEI, and now its for second user
            Toast.makeText(this, secondPlayer +"'s Turn", Toast.LENGTH_SHORT).show();
        }
        if(myIMEI ==user2 && id==0){ //secondUser whose my IMEI matches user2's IMEI, and who has to click now
            cellButton1.setVisibility(View.GONE);
            secondPlayerMove(1);
        }else if(myIMEI == user2 && id==1){  //secondUser whose my IMEI matches user2's IMEI, and now its for first user
            Toast.makeText(this, firstPlayer +"'s Turn", Toast.LENGTH_SHORT).show();
        }



    }
    /**
     * Same turn logic as button1 with the value 2; each press also requests an interstitial and
     * the banner.
     */
    public void button2(View view){
        ads();

        cellButton2.setBackgroundColor(Color.parseColor("#7d7575"));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cellButton2.setBackgroundColor(Color.parseColor("#000000"));
            }
        }, 20);
        if(myIMEI ==user1 && id==1) {
            cellButton2.setVisibility(View.GONE);
            firstPlayerMove(2);
        }else if(myIMEI == user1 && id==0){
            Toast.makeText(this, secondPlayer +"'s Turn", Toast.LENGTH_SHORT).show();
        }
        if(myIMEI ==user2 && id==0){
            cellButton2.setVisibility(View.GONE);
            secondPlayerMove(2);
        }else if(myIMEI == user2 && id==1){
            Toast.makeText(this, firstPlayer +"'s Turn", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Same turn logic as button1 with the value 3.
     */
    public void button3(View view){
        cellButton3.setBackgroundColor(Color.parseColor("#7d7575"));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cellButton3.setBackgroundColor(Color.parseColor("#000000"));
            }
        }, 20);
        if(myIMEI ==user1 && id==1) {
            cellButton3.setVisibility(View.GONE);
            firstPlayerMove(3);
        }else if(myIMEI == user1 && id==0){
            Toast.makeText(this, secondPlayer +"'s Turn", Toast.LENGTH_SHORT).show();
        }
        if(myIMEI ==user2 && id==0){
            cellButton3.setVisibility(View.GONE);
            secondPlayerMove(3);
        }else if(myIMEI == user2 && id==1){
            Toast.makeText(this, firstPlayer +"'s Turn", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Same turn logic as button1 with the value 4, and it also requests ads on each press.
     */
    public void button4(View view){
        ads();
        cellButton4.setBackgroundColor(Color.parseColor("#7d7575"));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cellButton4.setBackgroundColor(Color.parseColor("#000000"));
            }
        }, 20);
        if(myIMEI ==user1 && id==1) {
            cellButton4.setVisibility(View.GONE);
            firstPlayerMove(4);
        }else if(myIMEI == user1 && id==0){
            Toast.makeText(this, secondPlayer +"'s Turn", Toast.LENGTH_SHORT).show();
        }
        if(myIMEI ==user2 && id==0){
            cellButton4.setVisibility(View.GONE);
            secondPlayerMove(4);
        }else if(myIMEI == user2 && id==1){
            Toast.makeText(this, firstPlayer +"'s Turn", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same turn logic as button1 with the value 5.
     */
    public void button5(View view){
        cellButton5.setBackgroundColor(Color.parseColor("#7d7575"));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cellButton5.setBackgroundColor(Color.parseColor("#000000"));
            }
        }, 20);
        if(myIMEI ==user1 && id==1) {
            cellButton5.setVisibility(View.GONE);
            firstPlayerMove(5);
        }else if(myIMEI == user1 && id==0){
            Toast.makeText(this, secondPlayer +"'s Turn", Toast.LENGTH_SHORT).show();
        }
        if(myIMEI ==user2 && id==0){
            cellButton5.setVisibility(View.GONE);
            secondPlayerMove(5);
        }else if(myIMEI == user2 && id==1){
            Toast.makeText(this, firstPlayer +"'s Turn", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Example: with no 20 and x 3, 17 is written and the turn passes with id 0; with no 2 and x 5
     * the result is -3, friendOpp rises by one and id stays 1, which the end poll reads as a
     * first-player win.
     */
    private void firstPlayerMove(int x){

        /* Move of the first user:
        * on the first move, add 1 to friendTotal (database) to count games played.
        * deduct $x from yNo.
        * if the result is 0 or below, add 1 to friendOpp (database) and hide all buttons,
        * else yId is set to 0 so that it is the second user's turn. */
        if(firstMoveDone==0){
            // The flag is set before the database work, so only the first move counts the game.
            firstMoveDone=10;
            // Hides the waiting message once play starts.
            message.setVisibility(View.GONE);
            String score="0";
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.query("info", new String[]{"_id,friendTotal"}, null, null, null, null, null);
            while (cursor.moveToNext()) {

                score = cursor.getString(1);
            }
            String scoreOld=score;
            score = Integer.toString(Integer.parseInt(score)+1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("friendTotal",score );
            db.update("info", contentValues, "friendTotal = ?", new String[]{scoreOld});
            contentValues.clear();
            helper.close();
            db.close();
            cursor.close();
        }
        // The local number and the shared node change together, so the other device's listener
        // receives the same value.
        no-=x;
        firebaseNo.setValue(no+"");

        if(no<=0){
            String score="0";
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.query("info", new String[]{"_id,friendOpp"}, null, null, null, null, null);
            while (cursor.moveToNext()) {

                score = cursor.getString(1);
            }
            String scoreOld=score;
            score = Integer.toString(Integer.parseInt(score)+1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("friendOpp",score );
            db.update("info", contentValues, "friendOpp = ?", new String[]{scoreOld});
            contentValues.clear();
            helper.close();
            db.close();
            cursor.close();
            cellButton1.setVisibility(View.GONE);
            cellButton2.setVisibility(View.GONE);
            cellButton3.setVisibility(View.GONE);
            cellButton4.setVisibility(View.GONE);
            cellButton5.setVisibility(View.GONE);
            dNo.setVisibility(View.GONE);

        }else{
            // id is changed locally at once, so a quick second tap fails the id==1 check before
            // the turn listener reports back.
            id=0;
            firebaseId.setValue(id+"");

        }

    }


    //similar to 'firstPlayerMove', for the second user
    private void secondPlayerMove(int x){
        // No friendTotal count here, because the second player counted the game when it took its
        // seat.
        no-=x;
        firebaseNo.setValue(no+"");
        if(no<=0){
            String score="0";
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.query("info", new String[]{"_id,friendOpp"}, null, null, null, null, null);
            while (cursor.moveToNext()) {

                score = cursor.getString(1);
            }
            String scoreOld=score;
            score = Integer.toString(Integer.parseInt(score)+1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("friendOpp",score );
            db.update("info", contentValues, "friendOpp = ?", new String[]{scoreOld});
            contentValues.clear();
            helper.close();
            db.close();
            cursor.close();
            cellButton1.setVisibility(View.GONE);
            cellButton2.setVisibility(View.GONE);
            cellButton3.setVisibility(View.GONE);
            cellButton4.setVisibility(View.GONE);
            cellButton5.setVisibility(View.GONE);
            dNo.setVisibility(View.GONE);
        }else{
            // Hands the turn back to the first player; on a finishing move id stays 0 so the end
            // poll names the second player as winner.
            id=1;
            firebaseId.setValue(id+"");
        }

    }

    /**
     * Each call creates its own player for the loss sound and releases it when playback completes.
     */
    private void loss(){
        MediaPlayer mp = MediaPlayer.create(this, R.raw.loss);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mp.release();
            }
        });
    }

    /**
     * Each call creates its own player for the win sound and releases it when playback completes.
     */
    private void win(){
        MediaPlayer mp = MediaPlayer.create(this, R.raw.win);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mp.release();
            }
        });
    }

    /**
     * Each call builds a new interstitial and shows it as soon as it loads; the banner is loaded
     * only if the layout contains adView3.
     */
    private void ads (){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice("YOUR_DEVICE_HASH")
                .build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        AdView mAdView = (AdView) findViewById(R.id.adView3);
        AdRequest adRequest2 = new AdRequest.Builder()

                .addTestDevice("YOUR_DEVICE_HASH")
                .build();
        if (mAdView != null) {
            mAdView.loadAd(adRequest2);
        }
    }


}
