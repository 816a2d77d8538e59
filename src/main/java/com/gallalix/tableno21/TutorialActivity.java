/*
 * Walks the user through a short demo of the countdown game. Each of three buttons subtracts 1, 2
 * or 3 from 20 and hides the other two, and reset brings all three back. A handler polls every
 * five seconds and switches to the goal explanation once exactly three presses have been counted.
 * The press counter and the handler are the state shared between the click methods and the polling
 * loop.
 */
package com.gallalix.tableno21;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TutorialActivity extends AppCompatActivity {

    TextView textView;
    Button button, fbutton, sbutton, tbutton;
    TextView textViewExplain;
    TextView textViewNo;

    /**
     * Counts presses of the three number buttons. Reset leaves it unchanged, so presses made
     * across resets add up.
     */
    int presses;
    Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFB63B06")));
        }

        textView = (TextView) findViewById(R.id.tutorialText);
        button = (Button) findViewById(R.id.tutorialButton);


        textViewExplain = (TextView) findViewById(R.id.explain_text);
        textViewNo = (TextView) findViewById(R.id.tutNumber);
        fbutton = (Button) findViewById(R.id.fbutton);
        sbutton = (Button) findViewById(R.id.sbutton);
        tbutton = (Button) findViewById(R.id.tbutton);


        // The reset button stays hidden until a number button has been pressed.
        button.setVisibility(View.GONE);
        button.setText("Reset");

        handler = new Handler();
        // The runnable reposts itself every 5000 ms for as long as the activity lives. The goal
        // screen can therefore appear up to five seconds after the third press.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // This tests equality, not >=. next() runs on every tick while the count is
                // exactly 3, and any further press stops those calls.
                if (presses == 3) {
                    next();
                }
                handler.postDelayed(this, 5000);
            }
        });

    }

    /**
     * Hides all four buttons and replaces the texts with the goal statement, which ends the demo.
     */
    private void next() {
        button.setVisibility(View.GONE);
        fbutton.setVisibility(View.GONE);
        sbutton.setVisibility(View.GONE);
        tbutton.setVisibility(View.GONE);
        textView.setText("");
        textViewNo.setTextColor(Color.WHITE);
        textViewNo.setTextSize(40);
        textViewNo.setText("20  ➠  0");
        textViewExplain.setText("\nYou just need to reduce initial 20 number to 0 by subtracting appropriate numbers ." +
                "\n\nIf you can get 0 then you are winner.");


    }


    public void fbutton(View view) {
        presses++;
        sbutton.setVisibility(View.GONE);
        tbutton.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        textView.setText("");
        textViewExplain.setText("\nThis button reduces 1 from 20 and disappears displaying 19.");
        // Subtraction runs before the string concatenation, so this shows "19", not "201".
        textViewNo.setText(20 - 1 + "");
    }

    public void sbutton(View view) {
        presses++;
        fbutton.setVisibility(View.GONE);
        tbutton.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        textView.setText("");
        textViewExplain.setText("\nThis button reduces 2 from 20 and disappears displaying 18.");
        textViewNo.setText(20 - 2 + "");

    }

    public void tbutton(View view) {
        presses++;
        fbutton.setVisibility(View.GONE);
        sbutton.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        textView.setText("");
        textViewExplain.setText("\nThis button reduces 3 from 20 and disappears displaying 17.");
        textViewNo.setText(20 - 3 + "");

    }

    /**
     * Puts back the starting layout after a single number press, without touching presses.
     */
    public void reset(View view) {
        button.setVisibility(View.GONE);
        button.setText("Reset");
        fbutton.setVisibility(View.VISIBLE);
        sbutton.setVisibility(View.VISIBLE);
        tbutton.setVisibility(View.VISIBLE);
        textViewNo.setText("20");
        textViewExplain.setText("\nPress again any button.");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null); // the check that moves on to the goal stops with the screen
    }



}
