/*
 * Opens the app's SQLite database through ORMLite, creates the whitelist table on a fresh install
 * and upgrades older schemas one version at a time. getInstance hands out one shared instance.
 * Each getWritableDatabase or getReadableDatabase call raises a shared counter and each close
 * lowers it, so the real connection closes only when the count returns to zero. The
 * WhitelistApplication DAO is built on first request and cached on the instance, and repositories
 * reach the table through it.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.brirerix.cloud4mobile.android.launcher.app.models.WhitelistApplication;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of the
 * database. This class also provides the DAOs used by the other
 * classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    public static final String DATABASE_NAME = "c4m.launcher.db";
    // any time you make changes to your database objects, you may have to
    // increase the database version
    private static final int DATABASE_VERSION = 4;
    // the DAO object we use to access the Whitelist Application Table
    private Dao<WhitelistApplication, String> applicationWhitelistDao = null;
    /**
     * Count of opens not yet matched by a close. It is changed only inside the synchronized open
     * and close methods, which lock the single shared instance.
     */
    private static int openConnections = 0;

    /**
     * volatile, so a thread that sees a non-null value from the unlocked check in getInstance also
     * sees a fully constructed helper.
     */
    private static volatile DatabaseHelper singleton = null;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first caller's context is used; on later calls the context argument is ignored and
     * the existing helper is returned.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (singleton == null) {
            synchronized (DatabaseHelper.class) {
                if (singleton == null) {
                    singleton = new DatabaseHelper(context);
                }
            }
        }
        return singleton;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        openConnections++;
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        openConnections++;
        return super.getReadableDatabase();
    }


    /**
     * Builds the table from the current WhitelistApplication fields, so a fresh install already
     * has every column and onUpgrade never runs for it. SQLException is wrapped because this
     * override cannot throw checked exceptions.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, WhitelistApplication.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Runs each step between the two versions in order, because each step adds one column to
        // the schema left by the previous step. From version 1 to 4 it runs 2, 3 and 4; from 3 to
        // 4 it runs only 4.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            doMigrations(sqLiteDatabase, version);
        }
    }

    @Override
    public synchronized void close() {
        // Each opener must call close once. With two opens and one close the count is 1, so the
        // database stays open.
        openConnections--;
        if (openConnections == 0) {
            super.close();
        }
    }

    private void doMigrations(SQLiteDatabase db, int version) {
        // Versions with no case, such as 1, do nothing.
        switch (version) {
            case 2: {
                doMigrationToV2(db);
                break;
            }
            case 3: {
                doMigrationToV3(db);
                break;
            }
            case 4: {
                doMigrationToV4(db);
                break;
            }
        }
    }

    private void doMigrationToV2(SQLiteDatabase db) {
        try {
            // SQLite needs a default to add a NOT NULL column to existing rows. TRUE keeps every
            // existing app visible to getAllVisibleApplications.
            final String sql = "ALTER TABLE `whitelistApplication` ADD COLUMN `visible` BOOLEAN  NOT NULL DEFAULT TRUE";
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            // The failure is logged and swallowed, so the upgrade goes on to the next version.
            Log.w(DatabaseHelper.class.getSimpleName(), "Failed adding the 'visible' column to the whitelistApplication table.", e);
        }
    }

    private void doMigrationToV3(SQLiteDatabase db) {
        try {
            // Existing rows get NULL here; WhitelistApplication's getter turns a null list into an
            // empty one.
            final String sql = "ALTER TABLE `whitelistApplication` ADD COLUMN `executionRestrictions` BLOB";
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            Log.w(DatabaseHelper.class.getSimpleName(), "Failed adding the 'executionRestrictions' column to the whitelistApplication table.", e);
            // Unlike the version 2 and 4 steps, this failure is rethrown, so it leaves onUpgrade
            // and the later steps do not run.
            throw e;
        }
    }

    private void doMigrationToV4(SQLiteDatabase db) {
        try {
            // FALSE leaves badges off for apps that were already stored.
            final String sql = "ALTER TABLE `whitelistApplication` ADD COLUMN `showNotificationBadge` BOOLEAN  NOT NULL DEFAULT FALSE";
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            Log.w(DatabaseHelper.class.getSimpleName(), "Failed adding the 'showNotificationBadge' column to the whitelistApplication table.", e);
        }
    }

    /**
     * getDao runs only on the first call; later calls return the cached DAO.
     */
    public Dao<WhitelistApplication, String> getApplicationWhitelistDao() throws SQLException {
        if (applicationWhitelistDao == null) {
            applicationWhitelistDao = getDao(WhitelistApplication.class);
        }
        return applicationWhitelistDao;
    }
}
