package obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList.model;

import com.thoughtbot.expandablecheckrecyclerview.models.SingleCheckExpandableGroup;

import java.util.List;

/**
 * A distribution genre, expandable into its subgenres, of which one can be checked.
 */
public class Genre extends SingleCheckExpandableGroup {

    public Genre(String title, List<SubGenre> items) {
        super(title, items);
    }
}
