/*
 * Repository for whitelist rows. It takes its Dao from the shared DatabaseHelper once its context
 * has been injected, and adds two queries: every row marked visible, and the row for one fixed
 * package name. If the Dao cannot be obtained, the failure is only logged and dao remains null.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app.repository;

import android.content.Context;

import br.com.brirerix.cloud4mobile.android.launcher.app.database.DatabaseHelper;
import br.com.brirerix.cloud4mobile.android.launcher.app.models.WhitelistApplication;
import br.com.brirerix.framework.android.logging.log4j.Log4jWrapper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@EBean
public class WhitelistApplicationRepository extends BaseRepository<WhitelistApplication, String> {
    @RootContext
    protected Context context = null;

    WhitelistApplicationRepository() {
        super(WhitelistApplication.class);
    }

    /**
     * Runs after context has been set; WhitelistApplicationRepository_ calls it from init_ on
     * creation and on every rebind.
     */
    @AfterInject
    protected void initialize() {
        try {
            dao = DatabaseHelper.getInstance(context).getApplicationWhitelistDao();
        } catch (SQLException e) {
            Log4jWrapper log = new Log4jWrapper(context, "SQLEXCEPTION");
            log.w("Could not create the object to access the whitelist.");
        }
    }

    public List<WhitelistApplication> getAllVisibleApplications() throws SQLException {
        // Callers always get a list, never null: an empty ArrayList when no row has visible set to
        // true.
        List<WhitelistApplication> result = this.dao.queryForEq("visible", true);
        if (result == null || result.isEmpty()) {
            result = new ArrayList<WhitelistApplication>();
        }
        return result;
    }

    public WhitelistApplication getC4mAgent() throws SQLException {
        // packageName is the id column, so at most one row can match; the method returns that row,
        // or null when the package is not stored.
        List<WhitelistApplication> result = this.dao.queryForEq("packageName", "br.com.brirerix.c4m.android.agent");
        if (result != null && result.size() > 0) {
            return result.get(0);
        }

        return null;
    }
}
