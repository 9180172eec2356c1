/*
 * Parcelable holder for a single sub-genre name, so a sub-genre can travel through a Bundle or
 * Intent as one string field.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class SubGenre implements Parcelable {

    private String name;

    public SubGenre(String name) {
        this.name = name;
    }


    /**
     * Reads back the one string that writeToParcel writes; both sides must handle fields in the
     * same order, or the values come back shifted.
     */
    protected SubGenre(Parcel in) {
        this.name = in.readString();
    }

    public static final Creator<SubGenre> CREATOR = new Creator<SubGenre>() {
        @Override
        public SubGenre createFromParcel(Parcel in) {
            return new SubGenre(in);
        }

        @Override
        public SubGenre[] newArray(int size) {
            return new SubGenre[size];
        }
    };

    public String getName() {
        return name;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(name);
    }
}
