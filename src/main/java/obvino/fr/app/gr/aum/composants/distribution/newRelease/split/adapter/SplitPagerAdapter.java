/*
 * Pages through the tracks of a release for split editing, with one FragmentSplitItem per track.
 * Each page gets its position and its TrackForSplit as arguments. Each created fragment is
 * recorded in a map by position so callers can reach the live page. The page count follows the
 * size of the track list.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.split.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import obvino.fr.app.gr.aum.composants.distribution.model.TrackForSplit;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.split.FragmentSplitItem;

public class SplitPagerAdapter extends FragmentStateAdapter {

    private final HashMap<Integer, Fragment> mapFragments;
    private int nbTrack;
    private ArrayList<TrackForSplit> trackForSplitArrayList;

    public SplitPagerAdapter(Fragment fragment, ArrayList<TrackForSplit> trackForSplitArrayList) {
        super(fragment);
        this.trackForSplitArrayList = trackForSplitArrayList;
        this.mapFragments = new HashMap<>();
    }

    @Override
    public Fragment createFragment(int position) {
        FragmentSplitItem f = new FragmentSplitItem();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("currentItem", trackForSplitArrayList.get(position));
        f.setArguments(args);

        // A page created again for the same position replaces the earlier entry, so the map holds
        // the latest fragment for each index.
        mapFragments.put(position, f);
        return f;
    }

    public HashMap<Integer, Fragment> getMapFragments() {
        return mapFragments;
    }


    @Override
    public int getItemCount() {
        return trackForSplitArrayList.size();
    }
}
