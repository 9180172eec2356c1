package obvino.fr.app.gr.aum.api;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import timber.log.Timber;

public class CloudCodeAPI {

    public CloudCodeAPI() {
    }

    /**
     * Calls a server URL with a GET off the main thread. The answer is not read; a failure is only
     * logged.
     */
    public class CallCloudCodeUrl extends AsyncTask<Void, Void, Void> {
        private final String url;

        public CallCloudCodeUrl(String url) {
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Some callers build the URL with a leading space, hence the trim.
            try (InputStream stream = new URL(url.trim()).openStream()) {
                Timber.i("call cloud code url done " + url.trim());
            } catch (IOException e) {
                Timber.i("error call cloud code url " + e);
            }
            return null;
        }
    }
}
