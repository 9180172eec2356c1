/*
 * ViewPager2 adapter that builds one FragmentDiscoveryPlayer card for each track in its host's
 * list. The constructor used sets one host, FragmentDiscovery or FragmentArtistStage, and that
 * host decides both the list and the newInstance overload. getItemCount and createFragment both
 * read the host's live list, so the list should change only together with a refresh of the pager.
 */
package obvino.fr.app.gr.aum.composants.discovery.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.parse.ParseObject;

import obvino.fr.app.gr.aum.composants.discovery.FragmentDiscovery;
import obvino.fr.app.gr.aum.composants.discovery.FragmentDiscoveryPlayer;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;

public class DiscoveryAdapter extends FragmentStateAdapter {

    private ParseObject discoveryData;
    private FragmentDiscovery fragmentDiscovery;
    private FragmentArtistStage fragmentArtistStage;

    public DiscoveryAdapter(FragmentDiscovery fragment) {
        super(fragment);
        this.fragmentDiscovery = fragment;
    }

    public DiscoveryAdapter(FragmentArtistStage fragment) {
        super(fragment);
        this.fragmentArtistStage = fragment;
    }

    @Override
    public Fragment createFragment(int position) {
        if(fragmentDiscovery != null) {
            // The position is an index into the host's list, and the host is passed along so the
            // card's tag matches it.
            return FragmentDiscoveryPlayer.newInstance(fragmentDiscovery.getListDiscoveryData().get(position), fragmentDiscovery);
        } else if (fragmentArtistStage != null) {
            return FragmentDiscoveryPlayer.newInstance(fragmentArtistStage.getListDiscoveryData().get(position), fragmentArtistStage);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {

        if(fragmentDiscovery != null) {
            return fragmentDiscovery.getListDiscoveryData().size();
        } else if(fragmentArtistStage != null) {
            return fragmentArtistStage.getListDiscoveryData().size();
        } else {
            // With no host set the pager has no pages, so createFragment is never reached.
            return 0;
        }
    }


}
