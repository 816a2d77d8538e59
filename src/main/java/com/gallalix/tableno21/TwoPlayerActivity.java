/*
 * Runs a two-player game that counts down from 20. Each player has five buttons that subtract 1 to
 * 5, and each button can be used once. The player whose move brings the number to 0 or below wins.
 * Two turn flags decide whose move is allowed: both start at 0, so either player may go first, and
 * each move hands the turn to the other player. On a win all buttons are hidden, a sound plays,
 * and that player's win count in CoolHelper's table is read, increased by one and written back.
 */
package com.gallalix.tableno21;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class TwoPlayerActivity extends AppCompatActivity {

    Button button1, button2, button3, button4, button5, button6, button7, button8, button9, button10;
    TextView textView;
    /**
     * The remaining number; it starts at 20 and only decreases.
     */
    int no = 20;
    /**
     * A value of 0 means that player may move now. Each accepted move sets the mover's own flag to
     * 1 and the other player's flag to 0.
     */
    int firstUserTurn, secondUserTurn;
    CoolHelper helper;

    TextView textViewTurn, player1, player2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_player);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF153EB0")));
        }

        initialise();

    }

    private void initialise() {
        // The helper is created once here and reused for every win; it reopens the database each
        // time getWritableDatabase is called.
        helper = new CoolHelper(this);

        button1 = (Button) findViewById(R.id.fOne);
        button2 = (Button) findViewById(R.id.fTwo);
        button3 = (Button) findViewById(R.id.fThree);
        button4 = (Button) findViewById(R.id.fFour);
        button5 = (Button) findViewById(R.id.fFive);

        button6 = (Button) findViewById(R.id.sOne);
        button7 = (Button) findViewById(R.id.sTwo);
        button8 = (Button) findViewById(R.id.sThree);
        button9 = (Button) findViewById(R.id.sFour);
        button10 = (Button) findViewById(R.id.sFive);

        textView = (TextView) findViewById(R.id.twoPlayerNo);
        textViewTurn = (TextView) findViewById(R.id.turnText);
        player1 = (TextView) findViewById(R.id.player1);
        player2 = (TextView) findViewById(R.id.player2);


        //Font for no.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/dig.ttf");
        textView.setTypeface(tf);

        //text field
        textView.setText(no + "");


    }

    /**
     * Player 1's five click handlers, each passing its own value from 1 to 5.
     */
    public void fOne(View view) {
        firstPlayerMove(1);
    }

    public void fTwo(View view) {
        firstPlayerMove(2);
    }

    public void fThree(View view) {
        firstPlayerMove(3);
    }

    public void fFour(View view) {
        firstPlayerMove(4);
    }

    public void fFive(View view) {
        firstPlayerMove(5);
    }


    /**
     * Applies player 1's move of x only while firstUserTurn is 0; otherwise it just shows a toast.
     * Example: with no at 4, pressing 5 gives -1, which still counts as a win because the check is
     * no <= 0.
     */
    private void firstPlayerMove(int x) {


        if (firstUserTurn == 0) {
            textViewTurn.setText("Player 2 Turn");
            no = no - x;


            // Hides the used button so each value is played at most once per player. One player's
            // five values sum to 15, so the two players together can always reach 20.
            switch (x) {
                case 1:
                    button1.setVisibility(View.GONE);
                    break;
                case 2:
                    button2.setVisibility(View.GONE);
                    break;
                case 3:
                    button3.setVisibility(View.GONE);
                    break;
                case 4:
                    button4.setVisibility(View.GONE);
                    break;
                case 5:
                    button5.setVisibility(View.GONE);
                    break;
            }

            // A win hides all ten buttons, so no further move can be made and the turn flags no
            // longer matter.
            if (no <= 0) {
                win();
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);
                button4.setVisibility(View.GONE);
                button5.setVisibility(View.GONE);
                button6.setVisibility(View.GONE);
                button7.setVisibility(View.GONE);
                button8.setVisibility(View.GONE);
                button9.setVisibility(View.GONE);
                button10.setVisibility(View.GONE);
                textView.setText("");
                player1.setText("");
                player2.setText("");

                textViewTurn.setText("Player 1 WON...");
                // Starts at "0" so the parse below gives 1 when the cursor returns no rows.
                String score = "0";


                SQLiteDatabase db = helper.getWritableDatabase();
                // Only _id and twoFirst are selected, so index 1 is the stored player 1 count; if
                // there are several rows, the last one read is kept.
                Cursor cursor = db.query(CoolHelper.TABLE_NAME,
                        new String[]{CoolHelper.COLUMN_ID + "," + CoolHelper.TWO_FIRST},
                        null, null, null, null, null);

                while (cursor.moveToNext()) {
                    score = (cursor.getString(1));
                }
                String scoreOld = score;
                // Example: a stored "4" becomes "5"; the old text is kept to find the rows to
                // update.
                score = Integer.toString(Integer.parseInt(score) + 1);

                ContentValues values = new ContentValues();
                values.put(CoolHelper.TWO_FIRST, score);

                // The WHERE clause matches rows by the old count, not by _id, so every row that
                // holds that value gets the new count.
                db.update(CoolHelper.TABLE_NAME, values, CoolHelper.TWO_FIRST + " = ?", new String[]{scoreOld});
                values.clear();
                // Everything is closed right after the write; the next win opens the database
                // again.
                helper.close();
                db.close();
                cursor.close();

            } else {
                textView.setText(no + "");
                // The turn passes to player 2 only when the game goes on.
                firstUserTurn = 1;
                secondUserTurn = 0;
            }
        } else {
            Toast.makeText(this, "Player 2 Turn", Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Player 2's five click handlers, each passing its own value from 1 to 5.
     */
    public void sOne(View view) {
        secondPlayerMove(1);
    }

    public void sTwo(View view) {
        secondPlayerMove(2);
    }

    public void sThree(View view) {
        secondPlayerMove(3);
    }

    public void sFour(View view) {
        secondPlayerMove(4);
    }

    public void sFive(View view) {
        secondPlayerMove(5);
    }


    /**
     * Same flow as firstPlayerMove for player 2. It is guarded by secondUserTurn, hides buttons
     * six to ten, and records the win in the twoSecond column.
     */
    private void secondPlayerMove(int x) {

        if (secondUserTurn == 0) {
            textViewTurn.setText("Player 1 Turn");
            no = no - x;


            // Values 1 to 5 map to buttons six to ten, player 2's set.
            switch (x) {
                case 1:
                    button6.setVisibility(View.GONE);
                    break;
                case 2:
                    button7.setVisibility(View.GONE);
                    break;
                case 3:
                    button8.setVisibility(View.GONE);
                    break;
                case 4:
                    button9.setVisibility(View.GONE);
                    break;
                case 5:
                    button10.setVisibility(View.GONE);
                    break;
            }

            if (no <= 0) {
                win();
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);
                button4.setVisibility(View.GONE);
                button5.setVisibility(View.GONE);
                button6.setVisibility(View.GONE);
                button7.setVisibility(View.GONE);
                button8.setVisibility(View.GONE);
                button9.setVisibility(View.GONE);
                button10.setVisibility(View.GONE);

                textView.setText("");

                player1.setText("");
                player2.setText("");
                textViewTurn.setText("Player 2 WON...");

                String score = "0";


                SQLiteDatabase db = helper.getWritableDatabase();
                Cursor cursor = db.query(CoolHelper.TABLE_NAME,
                        new String[]{CoolHelper.COLUMN_ID + "," + CoolHelper.TWO_SECOND},
                        null, null, null, null, null);

                while (cursor.moveToNext()) {
                    score = (cursor.getString(1));
                }
                String scoreOld = score;
                // Same read, increment and write as player 1's win, applied to twoSecond; for
                // example, "0" becomes "1".
                score = Integer.toString(Integer.parseInt(score) + 1);

                ContentValues values = new ContentValues();
                values.put(CoolHelper.TWO_SECOND, score);

                // As with player 1, rows are matched by the old count in twoSecond rather than by
                // _id.
                db.update(CoolHelper.TABLE_NAME, values, CoolHelper.TWO_SECOND + " = ?", new String[]{scoreOld});
                values.clear();
                helper.close();
                db.close();
                cursor.close();


            } else {

                textView.setText(no + "");
                // Hands the turn back to player 1.
                firstUserTurn = 0;
                secondUserTurn = 1;
            }
        } else {
            Toast.makeText(this, "Player 1 Turn", Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Plays the win sound from the raw resources. The MediaPlayer releases itself when playback
     * completes, so no reference to it is kept in the activity.
     */
    private void win() {
        MediaPlayer player = MediaPlayer.create(this, R.raw.win);
        player.start();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });

    }


}
