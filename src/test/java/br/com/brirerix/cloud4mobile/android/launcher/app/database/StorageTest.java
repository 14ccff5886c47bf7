package br.com.brirerix.cloud4mobile.android.launcher.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.brirerix.cloud4mobile.android.launcher.app.LauncherTestBase;
import br.com.brirerix.cloud4mobile.android.launcher.app.models.*;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.WhitelistApplicationRepository_;

import org.junit.Test;

import java.io.File;
import java.util.*;

public class StorageTest extends LauncherTestBase {

    /**
     * Compared as a set, so column order in the table does not matter.
     */
    private static final Set<String> V4_COLUMNS =
            new HashSet<>(Arrays.asList("packageName", "showNotificationBadge", "visible", "executionRestrictions"));

    @Test
    public void aNewInstallGetsTheVersion4Table() {
        assertEquals(V4_COLUMNS, columns());
        assertEquals(4, DatabaseHelper.getInstance(context).getWritableDatabase().getVersion());
    }

    @Test
    public void aVersion1DatabaseIsUpgradedTo4KeepingItsRows() throws Exception {
        // The version 1 file is written at the path the helper opens before anything touches the
        // helper, so the helper takes its upgrade path instead of creating the table.
        File file = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE `whitelistApplication` (`packageName` VARCHAR PRIMARY KEY)");
        v1.execSQL("INSERT INTO `whitelistApplication` (`packageName`) VALUES (?)", new Object[]{"com.example.mail"});
        v1.setVersion(1);
        v1.close();

        // This first access through the repository opens the helper, which upgrades from 1 to 4.
        // The old row must come back visible, with no badge and no restrictions.
        WhitelistApplication kept = WhitelistApplicationRepository_.getInstance_(context).get("com.example.mail");

        assertEquals(V4_COLUMNS, columns());
        assertEquals(4, DatabaseHelper.getInstance(context).getWritableDatabase().getVersion());
        assertTrue(kept.isVisible());
        assertFalse(kept.getShowNotificationBadge());
        assertTrue(kept.getExecutionRestrictions().isEmpty());
    }

    @Test
    public void restrictionsAreKeptInTheirBlobColumnAndReadBack() throws Exception {
        WhitelistAppExecutionRestriction restriction = new WhitelistAppExecutionRestriction();
        restriction.setDayOfWeek(2);
        restriction.setStartTime(480);
        restriction.setStopTime(1020);
        WhitelistApplication app = new WhitelistApplication();
        app.setPackageName("com.example.mail");
        app.addExecutionRestriction(restriction);
        WhitelistApplicationRepository_.getInstance_(context).create(app);

        // Read through the DAO rather than the repository, so the restriction list is decoded from
        // the stored column.
        WhitelistAppExecutionRestriction read = DatabaseHelper.getInstance(context).getApplicationWhitelistDao()
                .queryForEq("packageName", "com.example.mail").get(0).getExecutionRestrictions().get(0);

        // Day 2, start 480 and stop 1020 must come back unchanged and in their own fields.
        assertEquals(Arrays.asList(2, 480, 1020), Arrays.asList(read.getDayOfWeek(), read.getStartTime(), read.getStopTime()));
        // SQLite's typeof reports the storage class of the stored value, so this asserts the
        // restrictions column holds a blob rather than text.
        try (Cursor type = DatabaseHelper.getInstance(context).getWritableDatabase().rawQuery(
                "SELECT typeof(executionRestrictions) FROM whitelistApplication WHERE packageName = ?", new String[]{"com.example.mail"})) {
            assertTrue(type.moveToFirst());
            assertEquals("blob", type.getString(0));
        }
    }

    private Set<String> columns() {
        Set<String> names = new HashSet<>();
        // Opening the writable database first lets the helper create or upgrade the table.
        // table_info returns one row per column with the name at index 1.
        try (Cursor info = DatabaseHelper.getInstance(context).getWritableDatabase().rawQuery("PRAGMA table_info(whitelistApplication)", null)) {
            while (info.moveToNext()) {
                names.add(info.getString(1)); // cid, name, type, ...
            }
        }
        return names;
    }
}
