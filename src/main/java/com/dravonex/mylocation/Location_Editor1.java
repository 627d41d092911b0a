/*
 * Shows a form for one saved location and lets the user save, delete, share or pin it. onCreate
 * fills the fields from intent extras, or from blank values plus the current time for a new
 * record. The buttons then read the widgets: save writes to the shared DBHandler_Locations store,
 * delete removes the record after confirmation, share sends plain text through a chooser, and pin
 * stores the location as a second point in preferences. Actions that change data set a RESULT_OK
 * intent, and its needsRefresh or point2 extra tells the caller what to do next. The pin action is
 * gated by ReadData, which runs once in onCreate and caches its outcome in the static RetData flag
 * that the pin button reads later.
 */
package com.dravonex.mylocation;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class Location_Editor1 extends Activity {
    public static final String APP_NAME = "myLocation";
    public static DBHandler_Locations db_locations;
    /**
     * ReadSavedData returns this value when the key file cannot be opened or read, so ReadData
     * compares the device hash against it instead of a missing value.
     */
    public static String DefaultData = "81dc9bdb52d04dc20036dbd8313eb055";
    /**
     * Category of the record being edited. It comes from the extras, or is 0 when there are none,
     * and it is written back unchanged on save because no widget in the form edits it.
     */
    public int Category = 0;
    /**
     * Initial values copied from the extras in onCreate. SaveLocation reads the widgets rather
     * than these fields, except that DateTime fills an empty title.
     */
    public String Title, Note, DateTime, Address;
    public String Lat, Lon, Alt;
    /**
     * Database id of an existing record. It is set only when new_record is false, and both update
     * and delete use it.
     */
    public int id;
    /**
     * newRecord chooses between addLocation and updateLocation, and decides whether delete asks
     * for confirmation.
     */
    public boolean newRecord, dont_save_now;
    /**
     * Keys under the myLocation preferences where SavePoint2 stores the second point: a 1/0 flag,
     * the coordinates as floats, and the title.
     */
    private static final String DRAW_POINT2 = "draw_point2";
    private static final String DRAW_POINT2_LAT = "draw_point2_lat";
    private static final String DRAW_POINT2_LON = "draw_point2_lon";
    private static final String DRAW_POINT2_NAME = "draw_point2_name";
    /**
     * A static cache of the ReadData outcome, shared by every instance. The pin button reads this
     * flag rather than running the check again.
     */
    public static boolean RetData = false;

    /**
     * Writes the form's title and coordinates as the second point, and returns whether both
     * coordinates parsed. On a parse failure it still commits, with the flag set to 0 and any
     * coordinate not yet parsed left at 0.0. For example, lat "12.5" with lon "abc" stores flag 0,
     * lat 12.5 and lon 0.0.
     */
    boolean SavePoint2() {
        boolean DrawPoint2 = true;
        SharedPreferences sharedPref = getSharedPreferences(APP_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        EditText note_edit_title = (EditText) findViewById(R.id.note_edit_title);

        EditText note_edit_lat = (EditText) findViewById(R.id.note_edit_lat);
        EditText note_edit_lon = (EditText) findViewById(R.id.note_edit_lon);

        double DrawPoint2_lat = 0.0;
        double DrawPoint2_lon = 0.0;
        try {
            DrawPoint2_lat = Double.parseDouble(note_edit_lat.getText().toString());
            DrawPoint2_lon = Double.parseDouble(note_edit_lon.getText().toString());

        } catch (NumberFormatException nfe) {
            DrawPoint2 = false;
            Toast.makeText(getBaseContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }

        editor.putInt(DRAW_POINT2, DrawPoint2 ? 1 : 0);
        // Narrowing to float keeps about seven significant digits, so 12.3456789 is stored as
        // about 12.345679.
        editor.putFloat(DRAW_POINT2_LAT, (float) DrawPoint2_lat);
        editor.putFloat(DRAW_POINT2_LON, (float) DrawPoint2_lon);
        editor.putString(DRAW_POINT2_NAME, note_edit_title.getText().toString());
        // commit writes synchronously, so the point is stored before the pin handler finishes the
        // activity.
        editor.commit();
        return DrawPoint2;
    }

    /**
     * Builds a myLocation from the current widget text rather than from the fields loaded in
     * onCreate, so the user's edits are what get stored. It passes id 0 for a new record and the
     * stored id for an update. It only sets the result; the save button finishes the activity
     * afterwards.
     */
    private void SaveLocation() {
        final EditText note_edit_title = (EditText) findViewById(R.id.note_edit_title);
        final EditText note_edit_text = (EditText) findViewById(R.id.note_edit_text);
        final TextView note_date_time = (TextView) findViewById(R.id.note_date_time);
        final EditText note_edit_adr = (EditText) findViewById(R.id.note_edit_adr);
        final EditText note_edit_lat = (EditText) findViewById(R.id.note_edit_lat);
        final EditText note_edit_lon = (EditText) findViewById(R.id.note_edit_lon);
        final EditText note_edit_alt = (EditText) findViewById(R.id.note_edit_alt);

        // An empty title is replaced by the record's date/time text, both in the widget and in the
        // stored record.
        if (note_edit_title.length() == 0) {
            note_edit_title.setText(DateTime);
        }
        if (newRecord) {
            db_locations.addLocation(new myLocation(0, note_edit_title.getText().toString(), note_edit_text.getText().toString(), note_date_time.getText().toString(), note_edit_adr.getText().toString(), note_edit_lat.getText().toString(), note_edit_lon.getText().toString(), note_edit_alt.getText().toString(), Category));

        } else {
            db_locations.updateLocation(new myLocation(id, note_edit_title.getText().toString(), note_edit_text.getText().toString(), note_date_time.getText().toString(), note_edit_adr.getText().toString(), note_edit_lat.getText().toString(), note_edit_lon.getText().toString(), note_edit_alt.getText().toString(), Category));
        }

        // needsRefresh tells the list screen to reload from the database when this result arrives.
        final Intent resultIntent = new Intent(Location_Editor1.this, Locations.class);
        resultIntent.putExtra("needsRefresh", true);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            // The action-bar Up button finishes without saving or setting a result.
            case android.R.id.home:
                finish();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    // Forces the overflow menu to show even on devices with a hardware menu key
    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // The field is looked up by name through reflection. If it cannot be found or set, the
            // exception is caught and logged, and the menu behaves as before.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0.0 for null or text that doesn't parse. For example, "abc" gives 0.0, while " 1.5"
     * gives 1.5 because Double.parseDouble trims surrounding whitespace.
     */
    public static double parseDoubleSafely(String str) {
        double result = 0.0;
        try {
            result = Double.parseDouble(str);
        } catch (NullPointerException e) {
        } catch (NumberFormatException nfe) {
        }
        return result;

    }

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // getActionBar is available from API 11, so older devices skip the title and Up-button
        // setup.
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {

            // Enable Home Button
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.app_name));
                actionBar.setSubtitle(getResources().getString(R.string.location));
                actionBar.setDisplayHomeAsUpEnabled(true);
                getOverflowMenu();
            }
        }

        setContentView(R.layout.location_editor1);

        Context context = getApplication().getBaseContext();

        // The handler goes into a static field so the dialog and button callbacks reach the same
        // store. InitDB runs on its writable database before any read or write in this screen.
        db_locations = DBHandler_Locations.getInstance(Location_Editor1.this);

        SQLiteDatabase db = db_locations.getWritableDatabase();

        DBHandler_Locations.InitDB(db);

        dont_save_now = false;

        newRecord = true;
        Category = 0;

        // The unlock check runs once per creation, before any button can be pressed.
        Location_Editor1.RetData = ReadData();

        Bundle recdataBundle = this.getIntent().getExtras();

        if (recdataBundle != null) {

            // If new_record is missing, the screen treats the record as new, so an intent without
            // that extra opens an add form.
            newRecord = recdataBundle.getBoolean("new_record", true);
            if (!newRecord) {
                id = recdataBundle.getInt("id");
            }

            // getString returns null for an absent key, and getInt returns 0 for a missing
            // category.
            Title = recdataBundle.getString("title");
            Note = recdataBundle.getString("note");
            DateTime = recdataBundle.getString("datetime");
            Address = recdataBundle.getString("address");

            Lat = recdataBundle.getString("lat");
            Lon = recdataBundle.getString("lon");

            Alt = recdataBundle.getString("alt");
            Category = recdataBundle.getInt("category");

        } else {
            Title = "";
            Note = "";
            Address = "";
            DateTime = "";
            Lat = "";
            Lon = "";
            Alt = "";
            Category = 0;
        }

        // A new record always gets the current time, which replaces any datetime extra.
        if (newRecord) {
            DateTime = CommonFunc.DateToStr(context, new Date());
        }

        final EditText note_edit_title = (EditText) findViewById(R.id.note_edit_title);
        final EditText note_edit_text = (EditText) findViewById(R.id.note_edit_text);
        final TextView note_date_time = (TextView) findViewById(R.id.note_date_time);
        final EditText note_edit_adr = (EditText) findViewById(R.id.note_edit_adr);
        final EditText note_edit_lat = (EditText) findViewById(R.id.note_edit_lat);
        final EditText note_edit_lon = (EditText) findViewById(R.id.note_edit_lon);
        final EditText note_edit_alt = (EditText) findViewById(R.id.note_edit_alt);

        note_edit_title.setText(Title);
        note_edit_text.setText(Note);
        note_edit_adr.setText(Address);
        note_edit_lat.setText(Lat);
        note_edit_lon.setText(Lon);
        note_edit_alt.setText(Alt);
        note_date_time.setText(DateTime);

        Button note_btn_delete = (Button) findViewById(R.id.note_btn_delete);
        note_btn_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // A new record has nothing stored yet, so delete just leaves with needsRefresh
                // false. An existing record is deleted only after the user confirms with yes.
                dont_save_now = true;
                if (!newRecord) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Location_Editor1.this);

                    builder.setTitle(R.string.delete);
                    builder.setMessage(R.string._continue);

                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Deletes by the id received in the extras, then reports needsRefresh
                            // so the list reloads.
                            db_locations.deleteLocation(id);

                            final Intent resultIntent = new Intent(Location_Editor1.this, Locations.class);
                            resultIntent.putExtra("needsRefresh", true);
                            setResult(Activity.RESULT_OK, resultIntent);

                            finish();
                            dialog.dismiss();
                        }

                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    final Intent resultIntent = new Intent(Location_Editor1.this, Locations.class);
                    resultIntent.putExtra("needsRefresh", false);
                    setResult(Activity.RESULT_OK, resultIntent);

                    finish();
                }

            }
        });


        // Share button
        Button note_share = (Button) findViewById(R.id.note_share);
        note_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Runs ShareMyData from doInBackground behind a progress dialog. Any exception it
                // throws becomes a false result, which is shown as an error toast.
                new AsyncTask<Integer, Integer, Boolean>() {
                    ProgressDialog progressDialog;

                    @Override
                    protected void onPreExecute() {

                        progressDialog = ProgressDialog.show(Location_Editor1.this, "", getResources().getString(R.string.loading));
                    }

                    @Override
                    protected Boolean doInBackground(final Integer... params) {

                        if (params == null) {
                            return false;
                        } else {
                            try {
                                ShareMyData();

                            } catch (Exception ex) {
                                return false;
                            }
                            return true;
                        }

                    }

                    // Runs after the background work: it dismisses the progress dialog first, then
                    // reports failure if there was one.
                    protected void onPostExecute(Boolean result) {
                        progressDialog.dismiss();
                        if (!result) {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute(2000);

            }
        });


        Button note_btn_save = (Button) findViewById(R.id.note_btn_save);
        note_btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Saves and then finishes, so the caller receives the RESULT_OK with needsRefresh
                // that SaveLocation set.
                SaveLocation();
                dont_save_now = true;
                finish();
            }
        });

        Button note_btn_exit = (Button) findViewById(R.id.note_btn_exit);
        note_btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Exit finishes without saving and sets no result, so unless a result was set
                // earlier the caller gets RESULT_CANCELED.
                finish();

            }
        });

        Button btn_pin = (Button) findViewById(R.id.btn_pin);
        btn_pin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Pro features
                if (!RetData) {
                    // When the unlock check failed, the pin button opens the Promo screen and
                    // leaves the editor open.
                    Intent i = new Intent(Location_Editor1.this, Promo.class);
                    startActivity(i);
                } else {
                    // Save point 2
                    boolean saved = SavePoint2();

                    // Only a successful parse sends point2 back and closes the editor. On failure
                    // the editor stays open after SavePoint2's error toast.
                    if (saved) {
                        final Intent resultIntent = new Intent(Location_Editor1.this, Locations.class);
                        resultIntent.putExtra("point2", true);
                        setResult(Activity.RESULT_OK, resultIntent);

                        finish();
                    }
                }
            }
        });
    }

    /**
     * Returns the first line of a fixed file on external storage. It falls back to DefaultData
     * when the file cannot be opened or the read throws. For an empty file, readLine returns null,
     * and null is what gets returned.
     */
    public String ReadSavedData() {

        File root = Environment.getExternalStorageDirectory();

        String filePath = root.getAbsolutePath() + "/system_O01/system.dat";

        FileInputStream fi = null;

        String newData = DefaultData;
        try {
            fi = new FileInputStream(filePath);

            DataInputStream in = new DataInputStream(fi);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            try {
                newData = br.readLine();

            } catch (IOException e) {
                // Do nothing
            }

        } catch (FileNotFoundException e) {

        }

        return newData;

    }

    // MD5-encodes the given string and returns it as a hex string
    public static final String md5(final String s) {
        // Returns "" only when MD5 is not available. getBytes uses the platform's default charset,
        // so the hash of non-ASCII input depends on that encoding.
        final String MD5 = "MD5";

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();

            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps a negative byte into 0–255, so byte -1 gives "ff" rather
                // than "ffffffff". The loop then pads single digits, turning 0xa into "0a", so the
                // 16-byte digest always yields 32 hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);

                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the package's versionCode, or 0 when the package is not installed. ReadData
     * therefore treats a version code of 0 the same as absence.
     */
    private int appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        int version_code = 0;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            PackageInfo pInfo = getPackageManager().getPackageInfo(uri, 0);
            version_code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version_code;
    }

    // Pro features are unlocked when the plus app is installed and the saved key matches the hashed device id
    boolean ReadData() {
        boolean ret = false;
        // Without that package, the key file is never read and the result is false.
        int ver_code = appInstalledOrNot("com.dravonex.mylocation_plus");
        if (ver_code > 0) {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            String md5EncodedAndroidId = md5(android_id);
            String SavedData = ReadSavedData();
            // The comparison ignores case, so a key stored in upper-case hex still matches the
            // lower-case output of md5. If the file was empty, SavedData is null and
            // equalsIgnoreCase returns false.
            if (md5EncodedAndroidId.equalsIgnoreCase(SavedData)) {
                ret = true;
            } else {
                ret = false;
            }
        }
        // Sets the static cache as a side effect, as well as returning the value.
        RetData = ret;
        return ret;
    }

    /**
     * Builds a plain-text send intent from the current widgets. The title becomes the subject. The
     * body has one "label: value" line each for date/time, latitude, longitude, altitude, address
     * and notes, with labels taken from string resources.
     */
    private void ShareMyData() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        final EditText note_edit_title = (EditText) findViewById(R.id.note_edit_title);
        final EditText note_edit_text = (EditText) findViewById(R.id.note_edit_text);
        final TextView note_date_time = (TextView) findViewById(R.id.note_date_time);
        final EditText note_edit_adr = (EditText) findViewById(R.id.note_edit_adr);
        final EditText note_edit_lat = (EditText) findViewById(R.id.note_edit_lat);
        final EditText note_edit_lon = (EditText) findViewById(R.id.note_edit_lon);
        final EditText note_edit_alt = (EditText) findViewById(R.id.note_edit_alt);

        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, note_edit_title.getText().toString());
        intent.putExtra(
                Intent.EXTRA_TEXT,
                String.format("%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s",
                        getResources().getString(R.string.date_time),
                        note_date_time.getText().toString(),
                        getResources().getString(R.string.location_lat),
                        note_edit_lat.getText().toString(),
                        getResources().getString(R.string.location_lon),
                        note_edit_lon.getText().toString(),
                        getResources().getString(R.string.altitude),
                        note_edit_alt.getText().toString(),
                        getResources().getString(R.string.address_found),
                        note_edit_adr.getText().toString(),
                        getResources().getString(R.string.notes),
                        note_edit_text.getText().toString()));
        // The chooser's title uses the loading string resource.
        startActivity(Intent.createChooser(intent, getString(R.string.loading)));

    }

}
