/*
 * Robolectric tests for the saved-location list Locations, the editors Location_Editor and
 * Location_Editor1, the DBHandler_Locations queries, and backup and restore through
 * DialogChooseDirectory. setUp gets the shared handler and runs InitDB on its writable database
 * before each test. The tests then expect empty tables, for example two rows after two adds.
 * tearDown removes the link that linkDeviceDataDir makes for the backup tests.
 */
package com.dravonex.mylocation;

import static com.dravonex.mylocation.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SavedLocationsTest {
	private DBHandler_Locations db;
	private File deviceDataDir;

	@Before
	public void setUp() throws Exception {
		reset();
		db = DBHandler_Locations.getInstance(app());
		DBHandler_Locations.InitDB(db.getWritableDatabase());
	}

	@After
	public void tearDown() {
		if (deviceDataDir != null) {
			// Deleting a symbolic link removes the link, not the folder it points to.
			deviceDataDir.delete();
		}
	}

	private void add(String title, String date, String address) {
		// Every row gets the same coordinates and altitude, a note built from its title, and
		// category 0.
		db.addLocation(new myLocation(0, title, "note " + title, date, address, "45.5", "13.25", "300", 0));
	}

	private ArrayList<myLocation> rows() {
		ArrayList<myLocation> rows = new ArrayList<>();
		db.getAllLocations(rows);
		return rows;
	}

	/**
	 * Builds the row view for a position through the adapter and reads one of its text views.
	 */
	private static String row(Locations list, int position, int id) {
		ListView view = (ListView) list.findViewById(R.id.NoteList);
		return ((TextView) view.getAdapter().getView(position, null, view).findViewById(id)).getText().toString();
	}

	private static Intent editorFor(Locations list, int position) {
		ListView view = (ListView) list.findViewById(R.id.NoteList);
		// Clicks a list row with no view and returns the editor intent that the list started.
		view.performItemClick(null, position, position);
		return shadowOf(list).getNextStartedActivity();
	}

	private static void edit(Activity editor, int id, String text) {
		((EditText) editor.findViewById(id)).setText(text);
	}

	@Test
	public void listShowsTheRowsInOrderWithTheirCount() {
		add("B", "2026-02-01", "Second Street");
		add("A", "2026-01-01", "First Street");
		Locations list = start(Locations.class, null).get();
		// A comes first though it was added second. The subtitle shows the count in parentheses,
		// and Home finishes the list.
		assertEquals("A", row(list, 0, R.id.text1));
		assertEquals("2026-01-01", row(list, 0, R.id.txtDateTime));
		assertEquals("First Street", row(list, 0, R.id.txtAddress));
		assertEquals("B", row(list, 1, R.id.text1));
		assertEquals(list.getString(R.string.mylocations) + " (2)", list.getActionBar().getSubtitle().toString());
		shadowOf(list).clickMenuItem(android.R.id.home);
		assertTrue(list.isFinishing());
	}

	@Test
	public void sortChoiceOrdersTheListNowAndOnTheNextStart() {
		add("B", "2026-01-01", "Zeta");
		add("A", "2026-02-01", "Alpha");
		Locations list = start(Locations.class, null).get();
		// The sort menu offers three orders. Choice 2 sorts by address, so A (Alpha) moves above
		// B, which has the earlier date. The choice is stored as "address" under locations_idx and
		// is used again by the next list.
		shadowOf(list).clickMenuItem(R.id.menu_sort);
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("A", row(list, 0, R.id.text1));
		assertEquals("address", list.getSharedPreferences("local_settings", Context.MODE_PRIVATE).getString("locations_idx", ""));
		assertEquals("A", row(start(Locations.class, null).get(), 0, R.id.text1));
	}

	@Test
	public void editSavesTheRowAndRefreshesTheList() {
		add("A", "2026-01-01", "First Street");
		add("B", "2026-02-01", "Second Street");
		Locations list = start(Locations.class, null).get();
		// Position 1 is B. Saving sets needsRefresh in the result, and passing that result back
		// makes the list show the new title while A stays first in the database.
		Intent open = editorFor(list, 1);
		Location_Editor editor = start(Location_Editor.class, open).get();
		assertEquals("Second Street", ((EditText) editor.findViewById(R.id.note_edit_adr)).getText().toString());
		edit(editor, R.id.note_edit_title, "Beach");
		shadowOf(editor).clickMenuItem(R.id.menu_save);
		assertTrue(editor.isFinishing());
		assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("needsRefresh", false));
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("Beach", row(list, 1, R.id.text1));
		assertEquals("A", rows().get(0).title);
		assertFalse(list.isFinishing());
	}

	@Test
	public void backAndHomeLeaveWithoutSaving() {
		add("A", "2026-01-01", "First Street");
		Intent open = editorFor(start(Locations.class, null).get(), 0);
		// Back and Home both close the editor without writing the changed title.
		for (int item : new int[] { R.id.menu_back, android.R.id.home }) {
			Location_Editor editor = start(Location_Editor.class, open).get();
			edit(editor, R.id.note_edit_title, "Changed");
			shadowOf(editor).clickMenuItem(item);
			assertTrue(editor.isFinishing());
		}
		assertEquals("A", rows().get(0).title);
	}

	@Test
	public void deleteAsksFirst() {
		add("A", "2026-01-01", "First Street");
		add("B", "2026-02-01", "Second Street");
		Intent open = editorFor(start(Locations.class, null).get(), 0);
		Location_Editor editor = start(Location_Editor.class, open).get();
		shadowOf(editor).clickMenuItem(R.id.menu_delete);
		assertEquals(editor.getString(R.string._continue), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative button keeps both rows. The positive one deletes A, leaves B and closes the
		// editor.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, db.getLocationsCount());
		shadowOf(editor).clickMenuItem(R.id.menu_delete);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, db.getLocationsCount());
		assertEquals("B", rows().get(0).title);
		assertTrue(editor.isFinishing());

		// A new-record editor has nothing to delete, so Delete only closes it.
		Location_Editor fresh = start(Location_Editor.class, new Intent().putExtra("new_record", true)).get();
		shadowOf(fresh).clickMenuItem(R.id.menu_delete);
		assertTrue(fresh.isFinishing());
		assertEquals(1, db.getLocationsCount());
	}

	@Test
	public void shareStartsAChooserWithTheLocation() {
		add("A", "2026-01-01", "First Street");
		Intent open = editorFor(start(Locations.class, null).get(), 0);
		Location_Editor editor = start(Location_Editor.class, open).get();
		shadowOf(editor).clickMenuItem(R.id.menu_share);
		idle();
		Location_Editor1 editor1 = start(Location_Editor1.class, open).get();
		editor1.findViewById(R.id.note_share).performClick();
		idle();
		// Both editors must share with the title as subject and a text holding every field of the
		// row.
		for (Activity a : new Activity[] { editor, editor1 }) {
			Intent chooser = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("A", send.getStringExtra(Intent.EXTRA_SUBJECT));
			String text = send.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.contains("2026-01-01") && text.contains("45.5") && text.contains("13.25")
					&& text.contains("300") && text.contains("First Street") && text.contains("note A"));
		}
	}

	@Test
	public void pinWithoutPlusOpensPromo() {
		add("A", "2026-01-01", "First Street");
		Intent open = editorFor(start(Locations.class, null).get(), 0);
		Location_Editor editor = start(Location_Editor.class, open).get();
		// RetData is not set here, and the pin in both editors opens Promo without storing a
		// point.
		shadowOf(editor).clickMenuItem(R.id.menu_pin);
		Location_Editor1 editor1 = start(Location_Editor1.class, open).get();
		editor1.findViewById(R.id.btn_pin).performClick();
		for (Activity a : new Activity[] { editor, editor1 }) {
			assertEquals(Promo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(0, editor.getSharedPreferences("myLocation", Context.MODE_PRIVATE).getInt("draw_point2", 0));
	}

	@Test
	public void pinSavesThePointAndReturnsToTheMap() {
		add("A", "2026-01-01", "First Street");
		Locations list = start(Locations.class, null).get();
		Intent open = editorFor(list, 0);
		Location_Editor editor = start(Location_Editor.class, open).get();
		// With RetData set, pinning stores draw_point2 as 1 with the coordinates as floats and the
		// title, and sets the row's category to 1. The list closes when it gets the result.
		Location_Editor.RetData = true;
		shadowOf(editor).clickMenuItem(R.id.menu_pin);
		SharedPreferences point = editor.getSharedPreferences("myLocation", Context.MODE_PRIVATE);
		assertEquals(1, point.getInt("draw_point2", 0));
		assertEquals(45.5f, point.getFloat("draw_point2_lat", 0), 0f);
		assertEquals(13.25f, point.getFloat("draw_point2_lon", 0), 0f);
		assertEquals("A", point.getString("draw_point2_name", ""));
		assertEquals(1, rows().get(0).category);
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertTrue(list.isFinishing());
	}

	@Test
	public void pinWithALatitudeThatIsNoNumberShowsError() {
		// A latitude that is not a number shows the error toast, stores no point and leaves the
		// editor open.
		Location_Editor1 editor = start(Location_Editor1.class, new Intent().putExtra("lat", "north").putExtra("lon", "13.25")).get();
		Location_Editor1.RetData = true;
		editor.findViewById(R.id.btn_pin).performClick();
		assertEquals(editor.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, editor.getSharedPreferences("myLocation", Context.MODE_PRIVATE).getInt("draw_point2", -1));
		assertFalse(editor.isFinishing());
	}

	@Test
	public void newLocationEditorSavesDeletesAndExits() {
		// These are the extras the main screen sends for a new record. The date field is filled
		// with CommonFunc.DateToStr for now, and that text becomes the saved title because the
		// given title is empty.
		Intent fromMain = new Intent().putExtra("new_record", true).putExtra("title", "").putExtra("note", "")
				.putExtra("address", "First Street").putExtra("lat", "45.500000").putExtra("lon", "13.250000")
				.putExtra("alt", "300").putExtra("category", 0);
		Location_Editor1 editor = start(Location_Editor1.class, fromMain).get();
		assertEquals("45.500000", ((EditText) editor.findViewById(R.id.note_edit_lat)).getText().toString());
		String now = ((TextView) editor.findViewById(R.id.note_date_time)).getText().toString();
		assertEquals(CommonFunc.DateToStr(editor, new java.util.Date()), now);
		editor.findViewById(R.id.note_btn_save).performClick();
		assertTrue(editor.isFinishing());
		assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("needsRefresh", false));
		assertEquals(now, rows().get(0).title);
		assertEquals("First Street", rows().get(0).address);

		// Delete and Exit on a new record close the editor without adding a row, so the count
		// stays at one.
		for (int button : new int[] { R.id.note_btn_delete, R.id.note_btn_exit }) {
			Location_Editor1 other = start(Location_Editor1.class, fromMain).get();
			other.findViewById(button).performClick();
			assertTrue(other.isFinishing());
		}
		assertEquals(1, db.getLocationsCount());
	}

	/** Plays the device: the app's fixed database path leads to the host's data folder. */
	private void linkDeviceDataDir() throws Exception {
		// The app opens its database through a fixed data/<package> path under the data folder, so
		// this link sends that path to Robolectric's app data folder. The old entry is deleted
		// first because createSymbolicLink fails when the path already exists.
		deviceDataDir = new File(Environment.getDataDirectory(), "data/com.dravonex.mylocation");
		deviceDataDir.getParentFile().mkdirs();
		deviceDataDir.delete();
		Files.createSymbolicLink(deviceDataDir.toPath(), app().getDataDir().toPath());
	}

	private static ListView folders() {
		// The folder list is the chooser dialog's custom view.
		return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	/**
	 * Finds a folder by its shown name, including ".." for the parent, and clicks it; the test
	 * fails if no row matches.
	 */
	private static void openFolder(String name) {
		ListView list = folders();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row).getText().toString().equals(name)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		fail("no folder " + name);
	}

	@Test
	public void backupCopiesTheDatabaseIntoTheChosenFolder() throws Exception {
		linkDeviceDataDir();
		add("A", "2026-01-01", "First Street");
		File root = Environment.getExternalStorageDirectory();
		new File(root, "backups/old").mkdirs();
		Locations list = start(Locations.class, null).get();
		shadowOf(list).clickMenuItem(R.id.menu_backup);
		// The walk goes into backups, then into old, then back up with "..", so OK reports backups
		// as the chosen folder.
		openFolder("backups");
		openFolder("old");
		openFolder("..");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		File backup = new File(root, "backups/myLocations");
		assertArrayEquals(Files.readAllBytes(app().getDatabasePath("myLocations").toPath()), Files.readAllBytes(backup.toPath()));
		// The toast is backup_ok, a newline, and the folder that holds the copy.
		assertEquals(list.getString(R.string.backup_ok) + "\n" + backup.getParent(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restoreCopiesABackupOverTheDatabaseOrFails() throws Exception {
		linkDeviceDataDir();
		File root = Environment.getExternalStorageDirectory();
		File backups = new File(root, "backups");
		backups.mkdirs();
		new File(root, "empty").mkdirs();
		add("A", "2026-01-01", "First Street");
		byte[] backup = Files.readAllBytes(app().getDatabasePath("myLocations").toPath());
		Files.write(new File(backups, "myLocations").toPath(), backup);
		add("B", "2026-02-01", "Second Street");
		Locations list = start(Locations.class, null).get();
		shadowOf(list).clickMenuItem(R.id.menu_restore);
		// A folder without a backup file gives restore_failed. Restoring from backups brings back
		// the copy made while only A existed, so the list and subtitle drop to one row.
		openFolder("empty");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
		shadowOf(list).clickMenuItem(R.id.menu_restore);
		openFolder("backups");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.restore_ok), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(backup, Files.readAllBytes(app().getDatabasePath("myLocations").toPath()));
		assertEquals(1, ((ListView) list.findViewById(R.id.NoteList)).getAdapter().getCount());
		assertEquals(list.getString(R.string.mylocations) + " (1)", list.getActionBar().getSubtitle().toString());
	}

	@Test
	public void orderingFollowsTheSavedColumnAsText() {
		// Latitudes "9" and "10" compare as text, so "10" comes first. The addresses compare the
		// same way, so "10 Road" comes first.
		db.addLocation(new myLocation(0, "b", "", "2026-03-01", "10 Road", "9", "", "", 0));
		db.addLocation(new myLocation(0, "a", "", "2026-01-01", "9 Road", "10", "", "", 0));
		DBHandler_Locations.setOrderby("latitude");
		assertEquals("a", rows().get(0).title);
		DBHandler_Locations.setOrderbyAddress(app());
		assertEquals("b", rows().get(0).title);
		DBHandler_Locations.setOrderby("");
		assertEquals("a", rows().get(0).title);
	}

	@Test
	public void updateAndDeleteTouchOnlyTheirRow() {
		add("A", "2026-01-01", "First Street");
		add("B", "2026-02-01", "Second Street");
		add("C", "2026-03-01", "Third Street");
		myLocation b = rows().get(1);
		b.setTitle("Beach");
		// The update reports one changed row. Deleting A then leaves Beach before C, and no
		// categories exist.
		assertEquals(1, db.updateLocation(b));
		db.deleteLocation(rows().get(0).id);
		assertEquals(2, db.getLocationsCount());
		assertEquals("Beach", rows().get(0).title);
		assertEquals("C", rows().get(1).title);
		assertEquals(0, db.getCategoriesCount());
	}
}
