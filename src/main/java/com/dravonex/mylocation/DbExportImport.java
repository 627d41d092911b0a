/*
 * Copies the app's SQLite database file byte for byte between its private databases directory and
 * a caller-given folder. exportDb creates the folder if needed and copies the live file out, while
 * restoreDb copies a "myLocations" file from the folder back over the live one, but only if that
 * file exists. Both return true only when the copy finishes without an IOException, which is
 * printed and turned into false.
 */
package com.dravonex.mylocation;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DbExportImport {
    public static final String TAG = DbExportImport.class.getName();
    public static final String PACKAGE_NAME = "com.dravonex.mylocation";
    public static final String DATABASE_NAME = "myLocations";
    public static final File DATABASE_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "Backup_" + DATABASE_NAME);

    protected static final File IMPORT_FILE = new File(DATABASE_DIRECTORY, DATABASE_NAME);

    /**
     * The path is built from the data directory, the package name and the database name. If any
     * part differs from the real location, opening it throws FileNotFoundException and the call
     * returns false.
     */
    private static final File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory() + "/data/" + PACKAGE_NAME + "/databases/" + DATABASE_NAME);


    protected static boolean exportDb(String dir) {

        File dbFile = DATA_DIRECTORY_DATABASE;
        String filename = DATABASE_NAME;

        File exportDir = new File(dir);
        File file = new File(exportDir, filename);

        // mkdirs' result is not checked. If the folder still cannot be made, createNewFile throws
        // and exportDb returns false.
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        boolean fileCreated = false;

        try {
            // createNewFile returns false when the file already exists, which is harmless because
            // FileOutputStream truncates it before the copy.
            file.createNewFile();
            copyFile(dbFile, file);
            fileCreated = true;
        } catch (IOException e) {
            e.printStackTrace();
            fileCreated = false;
        }

        return fileCreated;
    }


    protected static boolean restoreDb(String dir) {

        boolean fileExported = false;

        String filename = DATABASE_NAME;

        File exportFile = DATA_DIRECTORY_DATABASE;

        File importFile = new File(dir, filename);
        if (importFile.exists()) {
            try {
                // The live database file is truncated and replaced wholly by the backup's bytes.
                exportFile.createNewFile();
                copyFile(importFile, exportFile);
                fileExported = true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileExported;

    }

    /**
     * Copies the whole source from offset 0 using one channel transfer, then closes both channels
     * even when the transfer throws.
     */
    private static void copyFile(File src, File dst) throws IOException {

        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

}
