package obvino.fr.app.gr.aum.utils;

import android.content.Context;

import com.parse.Parse;

import obvino.fr.app.gr.aum.R;

import timber.log.Timber;

/**
 * Connects the Parse SDK to the server named in res/values/parse.xml.
 */
public class ParseUtils {

    private static boolean registered = false;

    /**
     * Parse is a process-wide singleton, so only the first call initialises it.
     */
    public static void registerParse(Context context) {
        if (registered) {
            return;
        }
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId(context.getString(R.string.parse_application_id))
                .clientKey(context.getString(R.string.parse_client_key))
                .server(context.getString(R.string.parse_server_url))
                .build());
        registered = true;
        Timber.i("Parse initialised on " + context.getString(R.string.parse_server_url));
    }
}
