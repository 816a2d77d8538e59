/*
 * Shows the stored game statistics. It reads every row of CoolHelper's table and keeps the values
 * of the last row read. It turns won and played counts into win percentages for two modes and
 * writes everything into the screen's text views. The database is opened, read and closed inside
 * onCreate, so the screen shows what was stored when it was created.
 */
package com.gallalix.tableno21;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

public class ScoreActivity extends AppCompatActivity {


    CoolHelper helper;
    TextView textGame1, textGame2, textGame5, textTwoFirst, textViewName;
    /**
     * Raw column values, kept as strings because every column of the table is declared as text.
     */
    String scoreGame1, scoreGame2, scoreGame3, scoreGame5,
            totalGame1, totalGame2, totalGame3, totalGame5, name, twoFirst, twoSecond, fTeamA, fTeamB,
            fFirst, fSecond, fThird, fFour;

    String getScoreGame1, getScoreGame2, getScoreGame3, getScoreGame5;

    /**
     * Win percentages computed from the score and total pairs; perc3 is computed but never shown.
     */
    double perc1, perc2, perc3, perc5;
    TextView textView;
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);

        //tool bar and action bar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFDBC670")));
        }

        helper = new CoolHelper(this);


        textGame1 = (TextView) findViewById(R.id.quick_game_score);
        textGame2 = (TextView) findViewById(R.id.vs_friend_score);
        textTwoFirst = (TextView) findViewById(R.id.vs_computer_score);
        textGame5 = (TextView) findViewById(R.id.vsMeScore);
        textViewName = (TextView) findViewById(R.id.name);


        SQLiteDatabase db = helper.getWritableDatabase();
        // The column list is passed as one comma-joined string in a single-element array, so
        // SQLite selects them in this written order. Cursor index 0 is _id and indexes 1 to 17
        // follow the order here, and the getString calls below depend on it.
        Cursor cursor = db.query(CoolHelper.TABLE_NAME,
                new String[]{CoolHelper.COLUMN_ID + "," + CoolHelper.COLUMN_NAME +
                        "," + CoolHelper.COLUMN_GAME_1 + "," + CoolHelper.COLUMN_GAME_2 + "," +
                        CoolHelper.COLUMN_GAME_3 + "," + CoolHelper.COLUMN_GAME_5 + "," +
                        CoolHelper.COLUMN_TOTAL_1 + "," + CoolHelper.COLUMN_TOTAL_2 + "," +
                        CoolHelper.COLUMN_TOTAL_3 + "," + CoolHelper.COLUMN_TOTAL_5 + "," +
                        CoolHelper.TWO_FIRST + "," + CoolHelper.TWO_SECOND + "," +
                        CoolHelper.F_TEAM_A + "," + CoolHelper.F_TEAM_B + "," +
                        CoolHelper.F_FIRST + "," + CoolHelper.F_SECOND + "," +
                        CoolHelper.F_THIRD + "," + CoolHelper.F_FOUR},
                null, null, null, null, null);

        // Each row overwrites the fields, so when there are several rows only the last one read is
        // displayed.
        while (cursor.moveToNext()) {
            name = cursor.getString(1);
            scoreGame1 = cursor.getString(2);
            scoreGame2 = cursor.getString(3);
            scoreGame3 = cursor.getString(4);
            scoreGame5 = cursor.getString(5);
            totalGame1 = cursor.getString(6);
            totalGame2 = cursor.getString(7);
            totalGame3 = cursor.getString(8);
            totalGame5 = cursor.getString(9);
            twoFirst = cursor.getString(10);
            twoSecond = cursor.getString(11);
            fTeamA = cursor.getString(12);
            fTeamB = cursor.getString(13);
            fFirst = cursor.getString(14);
            fSecond = cursor.getString(15);
            fThird = cursor.getString(16);
            fFour = cursor.getString(17);

        }
        cursor.close();
        helper.close();


        // Worked example: a score of 3 with a total of 4 gives 3 / 4 * 100 = 75.0. A score and
        // total of 0 gives 0 / 0 = NaN, which the checks below turn into "0.0".
        perc1 = (Double.parseDouble(scoreGame1) / Double.parseDouble(totalGame1)) * 100;
        perc2 = (Double.parseDouble(scoreGame2) / Double.parseDouble(totalGame2)) * 100;
        perc3 = (Double.parseDouble(scoreGame3) / Double.parseDouble(totalGame3)) * 100;
        perc5 = (Double.parseDouble(scoreGame5) / Double.parseDouble(totalGame5)) * 100;

        // %.1f rounds to one decimal using the default locale, so 66.666... becomes 66.7.
        getScoreGame1 = String.format("%.1f", perc1);
        if (perc1 == 0 || Double.isNaN(perc1)) {
            getScoreGame1 = "0.0";
        }

        getScoreGame2 = String.format("%.1f", perc2);
        if (perc2 == 0 || Double.isNaN(perc2)) {
            getScoreGame2 = "0.0";
        }

        getScoreGame3 = String.format("%.1f", perc3);
        if (perc3 == 0 || Double.isNaN(perc3)) {
            getScoreGame3 = "0.0";
        }

        getScoreGame5 = String.format("%.1f", perc5);
        if (perc5 == 0 || Double.isNaN(perc5)) {
            getScoreGame5 = "0.0";
        }


        textViewName.setText(name);
        // The label keeps the raw counts and appends the rounded percentage on a second, indented
        // line.
        textGame1.setText("   Won = " + scoreGame1 + " , Played = " + totalGame1 + "\n         Win = " + getScoreGame1 + " %");

        textGame2.setText("   Won = " + scoreGame2 + " , Played = " + totalGame2 + "\n         Win = " + getScoreGame2 + " %");

        // The two-player and four-player views show raw win counts only, with no percentage.
        textTwoFirst.setText("Player 1 Wins = " + twoFirst + "\nPlayer 2 Wins = " + twoSecond);

        textGame5.setText("Team A Wins = " + fTeamA + "\nTeam B Wins = " + fTeamB + "\n\n" +
                "Player 1 Wins = " + fFirst + "\nPlayer 2 Wins = " + fSecond + "\nPlayer 3 Wins = " + fThird + "\nPlayer 4 Wins = " + fFour);


    }

}
