package com.gallalix.tableno21;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one SQLite file holding a single table. Every score and count is stored as text, and
 * callers parse it back into numbers.
 */
public class CoolHelper extends SQLiteOpenHelper {

    /**
     * The Name of the table.
     * name of table, scores and total matches
     */
    public static final String TABLE_NAME = "info";
    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_NAME = "playerName";

    /**
     * The game suffixes skip 4. COLUMN_GAME_n pairs with COLUMN_TOTAL_n as wins and games played
     * for the same mode.
     */
    public static final String COLUMN_GAME_1 = "randomOpp";
    public static final String COLUMN_GAME_2 = "friendOpp";
    public static final String COLUMN_GAME_3 = "twoPlayer";
    public static final String COLUMN_GAME_5 = "challenge";

    public static final String COLUMN_TOTAL_1 = "randomTotal";
    public static final String COLUMN_TOTAL_2 = "friendTotal";
    public static final String COLUMN_TOTAL_3 = "twoPlayerTotal";
    public static final String COLUMN_TOTAL_5 = "challenge_total";

    //Two Player
    public static final String TWO_FIRST = "twoFirst";
    public static final String TWO_SECOND = "twoSecond";

    //Four Player
    public static final String F_TEAM_A = "TeamA";
    public static final String F_TEAM_B = "TeamB";
    public static final String F_FIRST = "first";
    public static final String F_SECOND = "second";
    public static final String F_THIRD = "third";
    public static final String F_FOUR = "fourth";

    /**
     * The Name of the Database.
     */
    public static final String DATABASE_NAME = "CoolHelper.db";
    /**
     * The Database Version.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * The Query String to be used to create the table.
     */

    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " " +
            "(" +
            COLUMN_ID + " integer primary key autoincrement," +
            COLUMN_NAME + " text," +
            COLUMN_GAME_1 + " text," +
            COLUMN_GAME_2 + " text," +
            COLUMN_GAME_3 + " text," +
            COLUMN_GAME_5 + " text," +
            COLUMN_TOTAL_1 + " text," +
            COLUMN_TOTAL_2 + " text," +
            COLUMN_TOTAL_3 + " text," +
            COLUMN_TOTAL_5 + " text," +
            TWO_FIRST + " text," +
            TWO_SECOND + " text," +
            F_TEAM_A + " text," +
            F_TEAM_B + " text," +
            F_FIRST + " text," +
            F_SECOND + " text," +
            F_THIRD + " text," +
            F_FOUR + " text" +
            ")";

    /**
     * Constructor of the class.
     *
     * @param context
     */
    public CoolHelper(Context context) {
        // No cursor factory is passed, so the default is used. The file is created on the first
        // getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Method to create table.
     *
     * @param sqLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // This runs only when the file does not exist yet. A changed column list in CREATE_TABLE
        // reaches existing installs only through onUpgrade, once DATABASE_VERSION is raised.
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    /**
     * Method to drop the table and create it again.
     * On upgrade the table and its old records are dropped, and an empty table is made.
     *
     * @param sqLiteDatabase for writable database
     * @param oldVersion     old version
     * @param newVersion     new version
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Every stored score and total is lost here, so raising DATABASE_VERSION above 1 resets
        // all records.
        sqLiteDatabase.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }
}
