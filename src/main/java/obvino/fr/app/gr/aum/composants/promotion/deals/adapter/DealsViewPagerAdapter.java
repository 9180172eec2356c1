/*
 * Supplies a ViewPager2 with four deal tab fragments. Each fragment is built fresh and gets its
 * position, the shared media helper and the no-data flag as arguments. Every fragment it creates
 * is recorded by position, so callers can reach the live tabs through getMapFragments.
 */
package obvino.fr.app.gr.aum.composants.promotion.deals.adapter;

import android.os.Bundle;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.HashMap;

import obvino.fr.app.gr.aum.composants.discovery.DiscoveryMediaPlayerHelper;
import obvino.fr.app.gr.aum.composants.promotion.deals.FragmentPromotionDeals;
import obvino.fr.app.gr.aum.composants.promotion.deals.FragmentTabDeals;

public class DealsViewPagerAdapter extends FragmentStateAdapter {

    private DiscoveryMediaPlayerHelper mediaPlayerHelper;
    private boolean noData = false;

    /**
     * Keyed by page position. A later createFragment for the same position replaces the earlier
     * entry, so the map holds the most recent instance for each page.
     */
    private final HashMap<Integer, FragmentTabDeals> mapFragments  = new HashMap<>();

    public DealsViewPagerAdapter(FragmentPromotionDeals fragmentDeal, DiscoveryMediaPlayerHelper sMediaHelper, boolean noData) {
        super(fragmentDeal);
        this.mediaPlayerHelper = sMediaHelper;
        this.noData = noData;
    }

    @Override
    public FragmentTabDeals createFragment(int position) {
        // Return a NEW fragment instance in createFragment(int)
        FragmentTabDeals fragment = new FragmentTabDeals();
        Bundle args = new Bundle();
        args.putInt("position",position);
        // Passing the helper with putParcelable requires DiscoveryMediaPlayerHelper to be
        // Parcelable.
        args.putParcelable("mediaHelper", this.mediaPlayerHelper);
        args.putBoolean("noData",this.noData);

        fragment.setArguments(args);

        mapFragments.put(position,fragment);

        return fragment;
    }

    public HashMap<Integer, FragmentTabDeals> getMapFragments() {
        return mapFragments;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at four, so createFragment only ever receives positions 0 to 3.
        return 4;
    }
}
