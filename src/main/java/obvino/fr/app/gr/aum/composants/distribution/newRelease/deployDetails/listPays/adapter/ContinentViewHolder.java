/*
 * Renders the header row for a continent: its title plus an arrow icon. The library's expand and
 * collapse hooks turn both green with the arrow rotated to 180 degrees, or black with the arrow at
 * 0, animating over 150 ms. ContinentExpandableAdapter calls setTitleColor and the animate methods
 * with duration 0 directly, to restore the state on recycled rows without visible motion. Colours
 * are resolved through the static ActivityDistributionNewRelease.sActivity.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.adapter;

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
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.model.Continent;

public class ContinentViewHolder extends GroupViewHolder {

    private ImageView arrow;
    private TextView genreTitle;
    private Continent groupGenre;

    public ContinentViewHolder(View itemView) {
        super(itemView);
        genreTitle = itemView.findViewById(R.id.list_item_genre_name);
        arrow = itemView.findViewById(R.id.list_item_genre_arrow);
    }

    /**
     * The cast means that passing any group other than a Continent throws ClassCastException.
     */
    public void setGenreTitle(ExpandableGroup genre) {
        groupGenre = (Continent)genre;
        genreTitle.setText(genre.getTitle());
    }

    /**
     * Only "blue" selects the accent colour green_obvino; any other string gives black. Both
     * colours come from the static sActivity, which must be set before any bind.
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
     * The library calls this when the group opens. The superclass runs first, and then the row is
     * restyled.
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
     * ofFloat with a single value animates from the arrow's current rotation to 180. Because of
     * this, repeated calls are harmless.
     */
    public void animateExpand(int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation", 180);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * This rotates back to 0 from wherever the arrow currently is. Duration 0 jumps there
     * immediately.
     */
    public void animateCollapse(int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation", 0);
        animator.setDuration(duration);
        animator.start();
    }
}
