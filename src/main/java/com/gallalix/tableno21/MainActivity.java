/*
 * Runs the main menu and owns the single database row of the name and scores. onCreate loads the
 * saved name from that row into the text field, or inserts the row on first launch with "0" in
 * every score column. Each button then saves the typed name back into that row and starts another
 * screen. The two online screens also need a non-empty name and receive it as an intent extra
 * under their own key. The helper is closed after every use, so each step reopens the database
 * through getWritableDatabase.
 */
package com.gallalix.tableno21;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

    /**
     * Created once in onCreate; every read or write calls getWritableDatabase again because the
     * previous step closed it.
     */
    CoolHelper helper;
    EditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        helper = new CoolHelper(this);
        nameField = (EditText) findViewById(R.id.nameField);

        //the one row of scores that every screen reads and updates
        SQLiteDatabase db = helper.getWritableDatabase();
        // With no selection the query returns every row, but only the first is read. saveName's
        // update has a null where clause, so the code relies on there being exactly one row.
        Cursor cursor = db.query(CoolHelper.TABLE_NAME, new String[]{CoolHelper.COLUMN_NAME},
                null, null, null, null, null);
        if (cursor.moveToNext()) {
            nameField.setText(cursor.getString(0));
        } else {
            // Runs only when the table is empty, so a second start finds the row and inserts
            // nothing. The name column is not put here, so it is filled only by saveName.
            ContentValues values = new ContentValues();
            for (String column : new String[]{CoolHelper.COLUMN_GAME_1, CoolHelper.COLUMN_GAME_2,
                    CoolHelper.COLUMN_GAME_3, CoolHelper.COLUMN_GAME_5, CoolHelper.COLUMN_TOTAL_1,
                    CoolHelper.COLUMN_TOTAL_2, CoolHelper.COLUMN_TOTAL_3, CoolHelper.COLUMN_TOTAL_5,
                    CoolHelper.TWO_FIRST, CoolHelper.TWO_SECOND, CoolHelper.F_TEAM_A, CoolHelper.F_TEAM_B,
                    CoolHelper.F_FIRST, CoolHelper.F_SECOND, CoolHelper.F_THIRD, CoolHelper.F_FOUR}) {
                values.put(column, "0");
            }
            db.insert(CoolHelper.TABLE_NAME, null, values);
        }
        // The cursor is closed before the helper, so the database is not closed under an open
        // cursor.
        cursor.close();
        helper.close();
    }

    /**
     * Writes the field's text into every row, including an empty string, and returns it so
     * openOnline can check it without reading the field twice.
     */
    private String saveName() {
        String name = nameField.getText().toString();
        ContentValues values = new ContentValues();
        values.put(CoolHelper.COLUMN_NAME, name);
        helper.getWritableDatabase().update(CoolHelper.TABLE_NAME, values, null, null);
        helper.close();
        return name;
    }

    /**
     * Saves the name even when it is empty; these screens get no extras.
     */
    private void open(Class<?> screen) {
        saveName();
        startActivity(new Intent(this, screen));
    }

    private void openOnline(Class<?> screen, String nameKey) {
        String name = saveName();
        // The name has already been saved at this point, so an empty field still overwrites the
        // stored name; only starting the online screen is refused.
        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter your name first", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, screen).putExtra(nameKey, name));
    }

    public void quickGame(View view) {
        openOnline(QuickGameActivity.class, QuickGameActivity.U_NAME);
    }

    public void friendGame(View view) {
        openOnline(FriendOpponentActivity.class, FriendOpponentActivity.US_NAME);
    }

    public void twoPlayers(View view) {
        open(TwoPlayerActivity.class);
    }

    public void tutorial(View view) {
        open(TutorialActivity.class);
    }

    public void scores(View view) {
        open(ScoreActivity.class);
    }
}
