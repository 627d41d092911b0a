/*
 * Keeps saved places and categories in one SQLite file, "myLocations", with a Locations table and
 * a Categories table, and maps Locations rows to myLocation objects by column position 0 to 8.
 * getInstance hands out one helper per process, built on the application context. The static
 * orderBy string is shared state: every Locations query sorts by it, the setOrderby methods change
 * it, and SaveIndex writes it to SharedPreferences. Write methods open the database on each call,
 * and most of them close it before returning.
 */
package com.dravonex.mylocation;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHandler_Locations extends SQLiteOpenHelper {

	/**
	 * Passed to the helper and also stamped by InitDB. A higher value makes the helper call
	 * onUpgrade, whose body is empty, so no schema change would run.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * This name must match the file name DbExportImport copies from the databases directory, or
	 * backup and restore point at the wrong file.
	 */
	private static final String DATABASE_NAME = "myLocations";

	    // Database Tables
	private static final String TABLE_LOCATIONS = "Locations";
	private static final String TABLE_CATEGORIES = "Categories";

	    // Locations Table Columns names
	private static final String KEY_ID = "id";
	private static final String FLD_TITLE = "title";
	private static final String FLD_NOTE = "note";
	private static final String FLD_DATETIME = "date_time";
	private static final String FLD_ADR = "address";
	private static final String FLD_LAT = "latitude";
	private static final String FLD_LON = "longitude";
	private static final String FLD_ALT = "altitude";
	private static final String FLD_CAT = "category";

	/**
	 * Put verbatim into the ORDER BY clause, so it must be a Locations column name. It stays null,
	 * meaning unsorted results, until InitDB or a setter assigns it.
	 */
	public static String orderBy;

	// Category Table Columns names
	private static final String FLD_CAT_ID = "id";
	private static final String FLD_CAT_TITLE = "title";
	private static final String FLD_CAT_NOTE = "note";
	private static final String FLD_CAT_INT1 = "int1";
	private static final String FLD_CAT_INT2 = "int2";

	
    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static DBHandler_Locations mInstance = null;

    public DBHandler_Locations(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The helper is built only on the first call. Later calls return it whatever ctx they pass,
     * and the application context is used so no Activity is kept alive.
     */
    public static DBHandler_Locations getInstance(Context ctx) {

        if (mInstance == null) {
            mInstance = new DBHandler_Locations(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Safe to run on a database that already has these tables, because both statements say "if not
     * exists". It also sets the schema version and resets the sort column to date_time.
     */
    public static void InitDB(SQLiteDatabase db){
    	String CREATE_LOCATIONS_TABLE = 
    			"CREATE TABLE if not exists " 
    			+ TABLE_LOCATIONS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," 
    			+ FLD_TITLE + " TEXT,"
    			+ FLD_NOTE + " TEXT,"
    			+ FLD_DATETIME + " TEXT,"
    			+ FLD_ADR + " TEXT,"
    			+ FLD_LAT + " TEXT,"
    			+ FLD_LON + " TEXT," 
    			+ FLD_ALT + " TEXT,"
    			+ FLD_CAT + " INTEGER)";
    	db.execSQL(CREATE_LOCATIONS_TABLE);

    	String CREATE_CATEGORY_TABLE = 
    			"CREATE TABLE if not exists " 
                + TABLE_CATEGORIES + "("
                + FLD_CAT_ID + " INTEGER PRIMARY KEY," 
                + FLD_CAT_TITLE + " TEXT,"
    			+ FLD_CAT_NOTE + " TEXT,"
    			+ FLD_CAT_INT1 + " INTEGER,"
    			+ FLD_CAT_INT2 + " INTEGER" + ")";
    	db.execSQL(CREATE_CATEGORY_TABLE);

    	// Writes SQLite's user_version so the helper sees a database at version 1.
    	db.setVersion(DATABASE_VERSION);
    	
    	DBHandler_Locations.orderBy = FLD_DATETIME;
    }
    
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	InitDB(db);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }
    
    /**
     * Stores the current orderBy under "locations_idx" in the private "local_settings" file.
     * commit writes synchronously, and its success flag is ignored.
     */
    static void SaveIndex(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences("local_settings", Context.MODE_PRIVATE);
	    SharedPreferences.Editor mSettings = prefs.edit();
	    mSettings.putString("locations_idx", DBHandler_Locations.orderBy);
	    mSettings.commit();
    }
    
    static void setOrderby(String newIndex){
    	// A null argument throws here. An empty string falls back to date_time, so "" gives
    	// "date_time" and "title" stays "title".
    	if (newIndex.length() == 0){
    		DBHandler_Locations.orderBy = FLD_DATETIME;
    	}else{
    		DBHandler_Locations.orderBy = newIndex;
    	}
    }

    /**
     * Each of these four setters switches the shared sort column and saves it at once, so the
     * choice survives a restart.
     */
    static void setOrderbyTitle(Context ctx){
    	DBHandler_Locations.orderBy = FLD_TITLE;
    	SaveIndex(ctx);
    }

    static void setOrderbyDate(Context ctx){
    	DBHandler_Locations.orderBy = FLD_DATETIME;
    	SaveIndex(ctx);
    }

    static void setOrderbyAddress(Context ctx){
    	DBHandler_Locations.orderBy = FLD_ADR;
    	SaveIndex(ctx);
    }

    static void setOrderbyCategory(Context ctx){
    	DBHandler_Locations.orderBy = FLD_CAT;
    	SaveIndex(ctx);
    }

    // Adding new location
    void addLocation(myLocation location) {
        // The id is left out, so SQLite assigns the next INTEGER PRIMARY KEY. The insert's return
        // value, -1 on failure, is discarded.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FLD_TITLE, location.getTitle()); // Title
        values.put(FLD_NOTE, location.getNote()); // Note
        values.put(FLD_DATETIME, location.getDateTime()); // Datetime
        values.put(FLD_ADR, location.getAddress()); // Address
        values.put(FLD_LAT, location.getLat()); // Latitude
        values.put(FLD_LON, location.getLon()); // Longitude
        values.put(FLD_ALT, location.getAlt()); // Altitude
        values.put(FLD_CAT, location.getCategory()); // Category

        // Inserting Row
        db.insert(TABLE_LOCATIONS, null, values);
        db.close(); // Closing database connection
    }

    // Get location
    myLocation getLocation(int id) {
        // Filters on the primary key, so at most one row comes back and the orderBy has no effect
        // on it.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
        		TABLE_LOCATIONS, new String[] { KEY_ID, 
        			FLD_TITLE, FLD_NOTE, FLD_DATETIME,
        			FLD_ADR, FLD_LAT, FLD_LON, FLD_ALT, FLD_CAT }, 
        			KEY_ID + " = ?", new String[] { String.valueOf(id) }, null, null, orderBy);

        if (cursor != null)
            cursor.moveToFirst();

        // If no row matches, the cursor has no current row and these reads throw; the category
        // column must hold an integer string or parseInt throws.
        myLocation location = new myLocation(Integer.parseInt(cursor.getString(0)), 
        		cursor.getString(1), cursor.getString(2), cursor.getString(3),
        		cursor.getString(4), cursor.getString(5), cursor.getString(6), 
        		cursor.getString(7), Integer.parseInt(cursor.getString(8)));
        cursor.close();
        return location;
    }

    // Get All locations
    public void getAllLocations(ArrayList<myLocation> locationsList) {
        // Rows are appended to the caller's list, which is not cleared first, so loading twice
        // into one list lists each place twice.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
        		TABLE_LOCATIONS, new String[] { KEY_ID, 
        			FLD_TITLE, FLD_NOTE, FLD_DATETIME,
        			FLD_ADR, FLD_LAT, FLD_LON, FLD_ALT, FLD_CAT }, 
        			null, null, null, null, orderBy, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // Reached only when moveToFirst found a row, so an empty table leaves the list
            // unchanged.
            do {
                myLocation location = new myLocation();
                location.setId(Integer.parseInt(cursor.getString(0)));
                location.setTitle(cursor.getString(1));
                location.setNote(cursor.getString(2));
                location.setDateTime(cursor.getString(3));
                location.setAddress(cursor.getString(4));
                location.setLat(cursor.getString(5));
                location.setLon(cursor.getString(6));
                location.setAlt(cursor.getString(7));
                // A row whose category is null or not numeric makes parseInt throw and stops the
                // whole load.
                location.setCategory(Integer.parseInt(cursor.getString(8)));

                locationsList.add(location);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    // Updating single location
    public int updateLocation(myLocation location) {
        // Rewrites all eight columns of the row whose id matches location.getId(). It returns the
        // number of rows changed: 1 for a match and 0 if no row has that id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FLD_TITLE, location.getTitle());
        values.put(FLD_NOTE, location.getNote()); 
        values.put(FLD_DATETIME, location.getDateTime()); 
        values.put(FLD_ADR, location.getAddress()); 
        values.put(FLD_LAT, location.getLat()); 
        values.put(FLD_LON, location.getLon()); 
        values.put(FLD_ALT, location.getAlt()); 
        values.put(FLD_CAT, location.getCategory());
        
        // updating row
        return db.update(TABLE_LOCATIONS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(location.getId()) });
    }

    // Deleting single location
    public void deleteLocation(int LocationId) {
        // Deleting an id that does not exist changes nothing and raises no error.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_LOCATIONS, KEY_ID + " = ?",
                new String[] { String.valueOf(LocationId) });
        db.close();
    }

    // Deleting single category
    public void deleteCategory(int CategoryId) {
        // Only the Categories row is removed, and Locations rows holding this id in their category
        // column are left as they are.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CATEGORIES, FLD_CAT_ID + " = ?",
                new String[] { String.valueOf(CategoryId) });
        db.close();
    }

    
    // Getting location Count
    public int getLocationsCount() {
        // Counts by running SELECT * and reading the cursor's row count, so the work grows with
        // the number of rows.
        String countQuery = "SELECT  * FROM " + TABLE_LOCATIONS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int x = cursor.getCount();
        cursor.close();
        return x;
    }
    
    // Getting Categories Count
    public int getCategoriesCount() {
        // Same counting approach as getLocationsCount, applied to the Categories table.
        String countQuery = "SELECT  * FROM " + TABLE_CATEGORIES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int x = cursor.getCount();
        cursor.close();
        return x;
    }
}
