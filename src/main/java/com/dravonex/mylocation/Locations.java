/*
 * Lists every stored location and opens an editor screen when an item is tapped. onStart applies
 * the sort order saved in the local_settings preferences and reloads, so the list is rebuilt each
 * time the screen starts; onCreate only sets up the action bar, layout and database. The menu
 * changes the sort order, or backs up or restores the database in a chosen directory, with a
 * reload where the data changes. A result for request code 1 reloads the list when it carries
 * needsRefresh and closes this screen when it carries point2.
 */
package com.dravonex.mylocation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class Locations extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Static, and assigned in onCreate before the first reload in onStart uses it.
     */
    public static DBHandler_Locations db_locations;
    /**
     * Reset to false in each onStart. UpdateMyList uses it to pick the list's choice mode.
     */
    public boolean multiSelect;
    public String orderBy;
    public CheckBox note_checkbox;
    /**
     * A static list that is cleared and refilled on each reload. DoLocationEditor indexes into it
     * by list position, so its order must match the adapter's order.
     */
    static ArrayList<myLocation> myLocations = null;
    /**
     * The last tapped position. UpdateMyList scrolls back to it after a reload.
     */
    public int SavedPos;

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when there is an active network and it is connected or connecting; a null
        // active network gives false.
        return !(netInfo == null || !netInfo.isConnectedOrConnecting());
    }

    void ShowSortDialog() {

        // The label order matches the switch below: 0 is date, 1 is title and 2 is address.
        List<String> ItemList = Arrays.asList(getResources().getString(R.string.date_time), getResources().getString(R.string.title), getResources().getString(R.string.address_found));

        CharSequence array[];

        array = ItemList.toArray(new CharSequence[ItemList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(Locations.this);
        builder.setTitle(R.string.sort_by);

        // Picking an item changes the stored order at once, but the list reloads only when OK is
        // pressed. The first item is checked when the dialog opens.
        builder.setSingleChoiceItems(array, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0: {
                        DBHandler_Locations.setOrderbyDate(Locations.this);
                        break;
                    }
                    case 1: {
                        DBHandler_Locations.setOrderbyTitle(Locations.this);
                        break;
                    }
                    case 2: {
                        DBHandler_Locations.setOrderbyAddress(Locations.this);
                        break;
                    }
                }

            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                UpdateMyList();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.locations, menu);
        return true;
    }

    public void DoRestore() {
        new DialogChooseDirectory(this, new DialogChooseDirectory.Result() {

            @Override
            public void onChooseDirectory(String dir) {
                boolean done;
                // restoreDb reads from the chosen directory. The list reloads only on success, and
                // a toast reports either outcome.
                done = DbExportImport.restoreDb(dir);
                if (done) {
                    UpdateMyList();
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.restore_ok), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.restore_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }, null, getResources().getString(R.string.restore_db) + " (myLocations)");
    }

    public void DoBackup() {
        new DialogChooseDirectory(this, new DialogChooseDirectory.Result() {

            @Override
            public void onChooseDirectory(String dir) {
                boolean done;
                // A backup leaves the data unchanged, so no reload follows. The success toast
                // shows the directory.
                done = DbExportImport.exportDb(dir);
                if (done) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.backup_ok) + "\n" + dir, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.backup_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }, null, getResources().getString(R.string.backup_db));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_sort:
                ShowSortDialog();
                break;

            case R.id.menu_backup:
                DoBackup();
                break;

            case R.id.menu_restore:
                DoRestore();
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
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        multiSelect = false;
        SharedPreferences prefs_locations = getSharedPreferences("local_settings", MODE_PRIVATE);
        // Falls back to an empty string when no sort order has been saved yet.
        String sortOrder = prefs_locations.getString("locations_idx", "");
        // The order is set before UpdateMyList, so that reload's query uses it.
        DBHandler_Locations.setOrderby(sortOrder);
        UpdateMyList();

    }

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {

            // Enable Home Button
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.app_name));
                actionBar.setSubtitle(getResources().getString(R.string.mylocations));
                actionBar.setDisplayHomeAsUpEnabled(true);
                getOverflowMenu();
            }
        }

        setContentView(R.layout.saved_locations);

        // Load database
        db_locations = DBHandler_Locations.getInstance(Locations.this);

        final SQLiteDatabase db = db_locations.getWritableDatabase();

        DBHandler_Locations.InitDB(db);

    }

    @SuppressLint("NewApi")
    public void UpdateMyList() {
        // The first call creates the list. Later calls clear it, and getAllLocations fills it
        // again.
        if (myLocations == null) {
            myLocations = new ArrayList<>();
        } else {
            myLocations.clear();
        }

        db_locations.getAllLocations(myLocations);

        ListView LocationsListView = (ListView) findViewById(R.id.NoteList);

        int myCount = myLocations.size();

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                // Shows the count in the subtitle; five records give "(5)".
                actionBar.setSubtitle(getResources().getString(R.string.mylocations) + " (" + myCount + ")");
            }
        }

        if (multiSelect) {
            LocationsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            LocationsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // Create adapter to connect data with the listView
        LocationAdapter adapter = new LocationAdapter(this, R.layout.listview_item_row, myLocations);

        // connect adapter with the class
        LocationsListView.setAdapter(adapter);

        // Set on click listener
        LocationsListView.setOnItemClickListener(this);

        // A new adapter is set on every reload, so the position is restored explicitly afterwards.
        LocationsListView.setSelection(SavedPos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 1 is the code DoLocationEditor uses.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    boolean needsRefresh = data.getBooleanExtra("needsRefresh", false);
                    if (needsRefresh) {
                        UpdateMyList();
                    }

                    // Both extras default to false, so a result that carries only point2 closes
                    // the screen without reloading.
                    boolean point2 = data.getBooleanExtra("point2", false);

                    if (point2) {
                        finish();
                    }
                }
                break;
        }
    }

    public void DoLocationEditor(int PosIndex, boolean newOne) {

        // For an existing record, every field of the tapped row goes into the extras, including
        // its id. For a new record only new_record is sent.
        Intent i = new Intent(Locations.this, Location_Editor.class);

        i.putExtra("new_record", newOne);

        if (!newOne) {
            i.putExtra("title", myLocations.get(PosIndex).title);
            i.putExtra("note", myLocations.get(PosIndex).note);

            i.putExtra("datetime", myLocations.get(PosIndex).datetime);
            i.putExtra("address", myLocations.get(PosIndex).address);

            i.putExtra("lat", myLocations.get(PosIndex).lat);
            i.putExtra("lon", myLocations.get(PosIndex).lon);

            i.putExtra("alt", myLocations.get(PosIndex).alt);
            i.putExtra("category", myLocations.get(PosIndex).category);

            i.putExtra("id", myLocations.get(PosIndex).id);
        }

        startActivityForResult(i, 1);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (position > -1) {
            // Remembers the tapped position before the editor opens, so the next reload scrolls
            // back to it.
            SavedPos = position;

                if (myLocations != null) {
                    DoLocationEditor(position, false);
                }
        }
    }

}
