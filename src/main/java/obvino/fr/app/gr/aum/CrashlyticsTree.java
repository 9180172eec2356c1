package obvino.fr.app.gr.aum;

import timber.log.Timber;

/**
 * The Timber tree planted at start. With no crash reporting service, every log line goes to
 * logcat as the debug tree writes it.
 */
public class CrashlyticsTree extends Timber.DebugTree {
}
