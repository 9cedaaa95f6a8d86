/*
 * Keeps a single gold balance in a one-table SQLite database. The nested helper creates the table,
 * and open() must run first to set the shared db handle. After that, getGold and saveGold read or
 * replace the one row, and close() releases the handle. The static getGold and addGold wrap that
 * open, use and close sequence for callers that hold only a Context. Every failure is printed and
 * turned into a default result (0 or false) rather than thrown.
 */
package com.sellero.ashtachamma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AshtaChammaDB {

    public static final String DATABASE_NAME = "AshtaChammaDB";
    /**
     * Raising or lowering this number makes the helper run onUpgrade or onDowngrade, both of which
     * only rerun the create statement.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String TAB_GOLD = "tab_gold";

    /**
     * "if not exists" lets the same statement run again on every version change without failing on
     * an existing table. Column 0 is _id and column 1 is gold, which getGold reads by index.
     */
    private static final String GOLD_TABLE_CREATE =
            "create table if not exists "+" "+TAB_GOLD+" (_id integer primary key autoincrement," +
                    "gold integer );";



    /**
     * Stays null until open() succeeds, and every instance method reads and writes through it.
     */
    private SQLiteDatabase db;
    private Context context;
    private DatabaseHelper DBHelper;


    /**
     * Constructor.
     *
     * @param context current activity
     */
    public AshtaChammaDB(final Context context) {
        this.context = context;
        DBHelper = new DatabaseHelper(this.context);
    } // End Constructor



    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db)
        {
            // Errors are printed and swallowed, so a failed create leaves no table and later
            // queries fail inside their own try blocks.
            try {
                db.execSQL("PRAGMA foreign_keys=ON");
                db.execSQL(GOLD_TABLE_CREATE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db,
                              final int oldVersion, final int newVersion) {
            UpgradeDowngrade(db, oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            UpgradeDowngrade(db, oldVersion, newVersion);
        }

        /**
         * Upgrade and downgrade both just call onCreate; because the table is created only if
         * missing, an existing gold row survives version changes.
         */
        private void UpgradeDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            try {
                onCreate(db);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    } // End DatabaseHelper

    /**
     * <b>Brief</b> Opens the DB connection.
     * <p/>
     * <b>Details</b> Opens the database, sets global db to a read/write version
     * and returns a handle version for convenience.
     *
     * @return AshtaChammaDB handle to the db
     */
    public AshtaChammaDB open() throws SQLException {
        try {
            if (DBHelper != null) {
                db = DBHelper.getWritableDatabase();

                return this;

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when the helper is null or getWritableDatabase throws. A static caller then
        // fails inside its own try and returns its default.
        return null;
    }

    /**
     * <b>Brief</b> Closes the DB connection.
     * <p/>
     * <b>Details</b> Closes it!
     */
    public void close() {
        if (db != null) {
            db.close();
        }
    }

    public long getGold(){
        long gold = 0;
        try {
            // Only the first row is read. On an empty table moveToFirst is false and the balance
            // stays 0.
            Cursor cursor = db.rawQuery("select * from "+TAB_GOLD+" LIMIT 1",null);
            if(cursor.moveToFirst()){
                gold = cursor.getLong(1);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return gold;
    }

    public  boolean saveGold(final long gold){
        try {
            ContentValues cv = new ContentValues();
            cv.put("gold",gold);
            // Deleting every row before inserting keeps at most one row in the table. insert
            // returns the new row id, or -1 on failure, so only a positive id counts as saved.
            db.delete(TAB_GOLD, null,null);
            if(db.insert(TAB_GOLD, null, cv)>0) return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static long getGold(final Context context){
        long gold = 0;
        try {
            AshtaChammaDB db = new AshtaChammaDB(context).open();
            gold = db.getGold();
            db.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return gold;
    }

    public static boolean addGold(final Context context, final long gold){
        try {
            AshtaChammaDB db = new AshtaChammaDB(context).open();
            // Read and write share one connection. For example, a stored 50 plus gold 20 saves 70,
            // and a negative gold lowers the balance.
            boolean returnValue = db.saveGold(db.getGold() + gold);
            db.close();
            return returnValue;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

} // End class
