/*
 * A subgenre row that exposes its CheckedTextView as the Checkable the library toggles. The
 * adapter fills in its text through setArtistName.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList;

import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;

import obvino.fr.app.gr.aum.R;

public class SubGenreViewHolder extends CheckableChildViewHolder {

    private CheckedTextView childCheckedTextView;

    private OnChildCheckChangedListener listener;

    public SubGenreViewHolder(View itemView) {
        super(itemView);

        childCheckedTextView =  itemView.findViewById(R.id.list_item_singlecheck_artist_name);

    }

    /**
     * Returning the CheckedTextView lets the base holder's check state show directly on this row.
     */
    @Override
    public Checkable getCheckable() {
        return (Checkable) childCheckedTextView;
    }


    public void setArtistName(String artistName) {
        childCheckedTextView.setText(artistName);
    }


}
