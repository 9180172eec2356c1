package obvino.fr.app.gr.aum.composants.feature;

import androidx.fragment.app.Fragment;

import com.parse.ParseObject;

/**
 * The former stage page, which nothing opens any more (stages show in FragmentArtistStage). What
 * the app still uses of it: the stage on display, and the callback its host activity implements.
 */
public class FragmentFeaturePage extends Fragment {

    /**
     * The stage on display, shared by every screen that reads it.
     */
    public static ParseObject app = null;

    /**
     * Implemented by the host activity, which gives the stage on display.
     */
    public interface FeaturePageCallback {
        ParseObject getapp();
    }
}
