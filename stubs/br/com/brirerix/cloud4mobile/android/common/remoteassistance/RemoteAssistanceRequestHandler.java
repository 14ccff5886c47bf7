/* Stand-in for the maker's library br.com.brirerix.cloud4mobile.android.common: answers the agent's remote assistance request. */
package br.com.brirerix.cloud4mobile.android.common.remoteassistance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.brirerix.framework.android.logging.ILog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RemoteAssistanceRequestHandler {

    public static final String ACTION_REMOTE_ASSISTANCE_RESPONSE = "br.com.brirerix.c4m.android.library.ra.ACTION_REMOTE_ASSISTANCE_RESPONSE";
    public static final String AGENT_PACKAGE = "br.com.brirerix.c4m.android.agent";
    public static final String EXTRA_APP_NAME = "APP_NAME";
    public static final String EXTRA_DATABASE = "DATABASE";
    public static final String EXTRA_SHARED_PREFERENCES = "SHARED_PREFERENCES";

    /**
     * Sends the agent one broadcast with the app's name, its database file's bytes (left out when
     * the file cannot be read) and the entries of each named preferences file.
     */
    public static void handleRemoteAssistanceRequest(Context context, String appName, Intent request, ILog log,
                                                     File database, Map<String, SharedPreferences> sharedPreferences) {
        final Intent response = new Intent(ACTION_REMOTE_ASSISTANCE_RESPONSE);
        response.setPackage(AGENT_PACKAGE);
        response.putExtra(EXTRA_APP_NAME, appName);

        try {
            response.putExtra(EXTRA_DATABASE, readFully(database));
        } catch (IOException e) {
            log.w("Could not read the database " + database + ", sending the response without it.", e);
        }

        final HashMap<String, HashMap<String, Object>> preferences = new HashMap<String, HashMap<String, Object>>();
        for (Map.Entry<String, SharedPreferences> entry : sharedPreferences.entrySet()) {
            preferences.put(entry.getKey(), new HashMap<String, Object>(entry.getValue().getAll()));
        }
        response.putExtra(EXTRA_SHARED_PREFERENCES, preferences);

        context.sendBroadcast(response);
    }

    private static byte[] readFully(File file) throws IOException {
        final byte[] bytes = new byte[(int) file.length()];
        final DataInputStream input = new DataInputStream(new FileInputStream(file));
        try {
            input.readFully(bytes);
        } finally {
            input.close();
        }
        return bytes;
    }
}
