/*
 * Binds genre groups and their subgenre rows for the genre picker. Child rows only receive their
 * names; check marks come from the library's base holder. Group rows get their title, and their
 * colour and arrow angle are set at once from the expansion state of the static
 * Fragment_list_genre.adapter.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList.model.Genre;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList.model.SubGenre;

import timber.log.Timber;

public class GenreExpandableAdapter extends CheckableChildRecyclerViewAdapter<GenreViewHolder, SubGenreViewHolder> {

    public GenreExpandableAdapter(List<Genre> groups) {
        super(groups);
    }

    @Override
    public SubGenreViewHolder onCreateCheckChildViewHolder(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.distribution_item_subgenre, viewGroup, false);
        return new SubGenreViewHolder(mView);
    }

    /**
     * Only the text is set here, so check marks come from the library's handling of the checkable
     * view.
     */
    @Override
    public void onBindCheckChildViewHolder(SubGenreViewHolder checkableChildViewHolder, int flatPosition, CheckedExpandableGroup group, int childIndex) {
        SubGenre subGenre = (SubGenre) group.getItems().get(childIndex);
        checkableChildViewHolder.setArtistName(subGenre.getName());
    }

    @Override
    public GenreViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.distribution_genre_item_list, viewGroup, false);
        return  new GenreViewHolder(mView);
    }

    @Override
    public void onBindGroupViewHolder(GenreViewHolder genreViewHolder, int position, ExpandableGroup group) {
        genreViewHolder.setGenreTitle(group);

        // Fragment_list_genre.adapter must be non-null here. The fragment assigns it before
        // attaching the adapter and clears it in onDestroyView.
        if(Fragment_list_genre.adapter.isGroupExpanded(position)){
            Timber.i("holder genre  " + group.getTitle() + " expand " + Fragment_list_genre.adapter.isGroupExpanded(position));
            genreViewHolder.setTitleColor("blue");
            // A duration of 0 applies the rotation instantly, overriding whatever angle a recycled
            // header held.
            genreViewHolder.animateExpand(0);
        }else {
            genreViewHolder.setTitleColor("black");
            genreViewHolder.animateCollapse(0);
        }
    }
}
