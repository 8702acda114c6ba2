/*
 * Registers a FileBackupHelper for the file named by DB_NAME and points getFilesDir at the
 * database directory, so Android backup saves and restores the app's database file.
 */
package com.lanneno.fepol;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

import java.io.File;

public class MyBackupAgent extends BackupAgentHelper {
    private static final String DB_NAME = "banco";

    @Override
    public void onCreate() {
        FileBackupHelper dbs = new FileBackupHelper(this,DB_NAME);
        addHelper("dbs", dbs);
    }

    // Backs up files relative to the database directory
    @Override
    public File getFilesDir(){

        File path = getDatabasePath(DB_NAME);
        return path.getParentFile();
    }
}
