/*
 * A continent group for the country picker, holding a title and its Country items with multi-check
 * support. Parcelling is delegated entirely to the library superclass, so the group's state
 * survives being written to a Parcel.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.List;

public class Continent extends MultiCheckExpandableGroup{
    public String title;
    public List items;
    public Boolean expanded;

    /**
     * Parcel rebuilding goes through the protected Parcel constructor, which reads the
     * superclass's fields.
     */
    public final static Parcelable.Creator<Continent> CREATOR = new Parcelable.Creator<Continent>() {

        @Override
        public Continent createFromParcel(Parcel in) {
            return new Continent(in);
        }

        public Continent[] newArray(int size) {
            return (new Continent[size]);
        }

    };

    public Continent(String title, List items) {
        super(title, items);
    }

    protected Continent(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
