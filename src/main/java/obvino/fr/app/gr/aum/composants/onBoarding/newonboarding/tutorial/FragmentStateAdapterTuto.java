/*
 * Feeds the tutorial ViewPager2 with one page fragment per item in the host fragment's list,
 * passing the item and its index through the page's arguments. The count and the items are read
 * from the live list on each call.
 */
package obvino.fr.app.gr.aum.composants.onBoarding.newonboarding.tutorial;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Adapteur de pages du tutoriel d'onboarding : une
 * {@link FragmentItemOnboardingTuto} par entrée de
 * {@link FragmentTutoOnboarding#getArrayDataTuto()}.
 */
public class FragmentStateAdapterTuto extends FragmentStateAdapter {

    private FragmentTutoOnboarding fragmentTutoOnboarding;

    /**
     * Passing the host fragment to super places the pages in its child fragment manager and ties
     * them to its lifecycle.
     */
    public FragmentStateAdapterTuto(FragmentTutoOnboarding fragmentTutoOnboarding) {
        super(fragmentTutoOnboarding);

        this.fragmentTutoOnboarding = fragmentTutoOnboarding;
    }

    @Override
    public Fragment createFragment(int position) {
        // A new fragment is returned on each call, as FragmentStateAdapter requires. get(position)
        // relies on the position staying below getItemCount.
        Fragment fragment = new FragmentItemOnboardingTuto();
        Bundle args = new Bundle();
        args.putInt("position", position);

        args.putParcelable("data", (Parcelable) fragmentTutoOnboarding.getArrayDataTuto().get(position));

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getItemCount() {
        return fragmentTutoOnboarding.getArrayDataTuto().size();
    }
}
