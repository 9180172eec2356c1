/*
 * Base fragment whose search, list, selection and player hooks are all empty or return null, so
 * subclasses override only the ones they use.
 */
package obvino.fr.app.gr.aum.composants.discovery;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import obvino.fr.app.gr.aum.composants.spotify.SpotifyResulModel;

public class FragmentGeneralDiscovery extends Fragment {

    public void launchSearchProcess(String spotifyQuery, String spotifyType, Boolean killList){}
    public void updateListTrackData(ArrayList<SpotifyResulModel> data){}
    public void initListTrack(){}
    public void resetSelectionPreviewList(Boolean enabled){}
    public DiscoveryMediaPlayerHelper getGeneralDiscoveryMediaPlayerHelper() { return null; }
}
