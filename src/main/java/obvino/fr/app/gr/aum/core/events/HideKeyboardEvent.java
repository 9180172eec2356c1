package obvino.fr.app.gr.aum.core.events;

import android.app.Activity;

/**
 * Asks to hide the soft keyboard of the given activity.
 */
public class HideKeyboardEvent {
    private final Activity mActivity;

    public HideKeyboardEvent(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
