/*
 * Backs up, restores and deletes the user archive kept in the userdraws table. The backup is a
 * separate SQLite file in the app's files folder, attached to the main database under the name
 * "backup", so copying in either direction is one SQL statement. After each change the backup,
 * restore and delete buttons are enabled again from the current state: entries present, or a
 * backup file present.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.MessageFormat;

/**
 * The user archive (the user's own entries): its backup, a database file in the app's files folder,
 * its restore and its deletion.
 */
public class ArchiveManager {
    final Activity activity;
    final String dbName;
    final AdsConfig config;
    final View rootView;

    public ArchiveManager(Activity activity, String dbName, AdsConfig config, View rootView, boolean isEnabled) {
        this.activity = activity;
        this.dbName = dbName;
        this.config = config;
        this.rootView = rootView;
    }

    /** Opens the database with the backup file attached as "backup". */
    static SQLiteDatabase withBackup(Activity activity, AdsConfig config, String dbName) {
        SQLiteDatabase db = AdUtils.openDatabase(activity, config, dbName);
        db.execSQL("attach database ? as backup", new Object[]{backupFile(activity).getPath()});
        return db;
    }

    static File backupFile(Activity activity) {
        return new File(activity.getFilesDir(), "userdraws_backup.db");
    }

    /** Backup and delete need entries, restore a backup file. */
    public void initButtons(Button backup, Button restore, Button delete) {
        SQLiteDatabase db = AdUtils.openDatabase(activity, config, dbName);
        boolean hasEntries = DatabaseUtils.queryNumEntries(db, "userdraws") > 0;
        db.close();
        backup.setEnabled(hasEntries);
        delete.setEnabled(hasEntries);
        restore.setEnabled(backupFile(activity).exists());
    }

    void initButtons() {
        // Looks up the three buttons in rootView, so that view must contain them.
        initButtons(rootView.findViewById(R.id.btnBackup), rootView.findViewById(R.id.btnRestore), rootView.findViewById(R.id.btnDeleteUserArchive));
    }

    public void backup(Button backup, Button restore, Button delete) {
        SQLiteDatabase db = withBackup(activity, config, dbName);
        // Dropping and recreating the table makes each backup replace the previous one entirely
        // instead of adding to it.
        db.execSQL("drop table if exists backup.userdraws");
        db.execSQL("create table backup.userdraws as select * from userdraws");
        // The count comes from the backup table, so the message states what was actually copied.
        long saved = DatabaseUtils.queryNumEntries(db, "backup.userdraws");
        db.close();
        toast(activity, MessageFormat.format(activity.getString(R.string.backupDone), saved, backupFile(activity).getPath()));
        initButtons(backup, restore, delete);
    }

    /** Reads the backup back; entries already in the archive are not added again. */
    public static void restore(Activity activity, AdsConfig config, String dbName, View rootView, boolean isEnabled, int[] primaryColors, int[] secondaryColors) {
        SQLiteDatabase db = withBackup(activity, config, dbName);
        // EXCEPT removes backup rows that match an archive row in every column, and it also drops
        // repeats within the backup, so restoring twice adds nothing the second time.
        db.execSQL("insert into userdraws select * from backup.userdraws except select * from userdraws");
        // changes() counts the rows the last statement inserted, e.g. a backup of 10 rows of which
        // 4 are already in the archive gives 6.
        long restored = DatabaseUtils.longForQuery(db, "select changes()", null);
        db.close();
        toast(activity, MessageFormat.format(activity.getString(R.string.restoreDone), restored));
        new ArchiveManager(activity, dbName, config, rootView, isEnabled).initButtons();
    }

    public static void deleteArchive(Activity activity, AdsConfig config, String dbName, View rootView, boolean isEnabled, int[] primaryColors, int[] secondaryColors) {
        // Nothing is deleted unless the user confirms; Cancel only closes the dialog.
        new AlertDialog.Builder(activity).setMessage(R.string.deleteConfirm).setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    SQLiteDatabase db = AdUtils.openDatabase(activity, config, dbName);
                    db.execSQL("delete from userdraws");
                    db.close();
                    toast(activity, activity.getString(R.string.archiveDeleted));
                    new ArchiveManager(activity, dbName, config, rootView, isEnabled).initButtons();
                }).show();
    }

    /** The update needs the user's leave to go online. */
    public static void setupUpdateButton(Activity activity, Button update, View rootView) {
        // Enabled only while the online preference is on, which is on by default.
        update.setEnabled(new CloudPreferences(activity).isOnline());
    }

    public static void showServerInfo(Activity activity, View rootView, String url, String version) {
        ((TextView) rootView.findViewById(R.id.tvServerInfo)).setText(MessageFormat.format(activity.getString(R.string.serverInfo), NetworkUtils.serverUrl(url), version));
    }

    static void toast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
