/*
 * Shows a genre group header with a title and an arrow. The library's expand and collapse hooks
 * restyle it: green with the arrow at 180 degrees when open, black with the arrow at 0 when
 * closed, animated over 150 ms. GenreExpandableAdapter calls the same styling methods with
 * duration 0 during binding. Colours resolve through the static
 * ActivityDistributionNewRelease.sActivity, and the arrow animations are logged with Timber.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList;

import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList.model.Genre;

import timber.log.Timber;

public class GenreViewHolder extends GroupViewHolder {

    private ImageView arrow;
    private TextView genreTitle;
    private Genre groupGenre;

    public GenreViewHolder(View itemView) {
        super(itemView);
        genreTitle = itemView.findViewById(R.id.list_item_genre_name);
        arrow = itemView.findViewById(R.id.list_item_genre_arrow);
    }

    public void setGenreTitle(ExpandableGroup genre) {
        // A group that is not a Genre causes ClassCastException here.
        groupGenre = (Genre) genre;
        genreTitle.setText(genre.getTitle());
    }

    /**
     * Only "blue" selects green_obvino; anything else gives black. Colours resolve through the
     * static sActivity, so it must be set whenever a row binds.
     */
    public void setTitleColor(String color) {
        if (color.equals("blue")) {
            genreTitle.setTextColor(ActivityDistributionNewRelease.sActivity.getResources().getColor(R.color.green_obvino));
            ImageViewCompat.setImageTintList(arrow, ColorStateList.valueOf(ContextCompat.getColor(ActivityDistributionNewRelease.sActivity, R.color.green_obvino)));
        }
        else {
            genreTitle.setTextColor(ActivityDistributionNewRelease.sActivity.getResources().getColor(R.color.black));
            ImageViewCompat.setImageTintList(arrow, ColorStateList.valueOf(ContextCompat.getColor(ActivityDistributionNewRelease.sActivity, R.color.black)));
        }
    }

    @Override
    public void setOnGroupClickListener(OnGroupClickListener listener) {
        super.setOnGroupClickListener(listener);
    }

    /**
     * The superclass runs before the restyling. Collapse follows the same order.
     */
    @Override
    public void expand() {
        super.expand();
        setTitleColor("blue");
        animateExpand(150);
    }

    @Override
    public void collapse() {
        super.collapse();
        setTitleColor("black");
        animateCollapse(150);
    }

    /**
     * The single target value makes the animation start from the current rotation. Duration 0
     * makes it jump straight to 180.
     */
    public void animateExpand(int duration) {
        Timber.i("animate expand");
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation", 180);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * This returns the arrow to 0 from its current angle.
     */
    public void animateCollapse(int duration) {
        Timber.i("animate collapse");
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation", 0);
        animator.setDuration(duration);
        animator.start();
    }
}
