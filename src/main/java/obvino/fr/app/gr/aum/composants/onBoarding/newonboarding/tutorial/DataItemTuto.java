package obvino.fr.app.gr.aum.composants.onBoarding.newonboarding.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * Modèle d'une page du tutoriel d'onboarding (image, icône du dessus, titre,
 * paragraphe). Transmis par {@link FragmentStateAdapterTuto} à chaque page
 * du tutoriel.
 */
@AllArgsConstructor
@Setter
@Getter
public class DataItemTuto implements Parcelable {
    /**
     * Lombok's all-args constructor follows this field order (image, icon, title, text).
     * Reordering fields changes the constructor that initArrayData calls.
     */
    private int imageSrc;
    private int iconTop;
    private String titleSection;
    private String text;


    /**
     * Fields are read in the same order writeToParcel writes them. Changing one order without the
     * other mixes up values.
     */
    protected DataItemTuto(Parcel in) {
        imageSrc = in.readInt();
        iconTop = in.readInt();
        titleSection = in.readString();
        text = in.readString();
    }

    public static final Creator<DataItemTuto> CREATOR = new Creator<DataItemTuto>() {
        @Override
        public DataItemTuto createFromParcel(Parcel in) {
            return new DataItemTuto(in);
        }

        @Override
        public DataItemTuto[] newArray(int size) {
            return new DataItemTuto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Même ordre de champs que la lecture dans DataItemTuto(Parcel)
        dest.writeInt(imageSrc);
        dest.writeInt(iconTop);
        dest.writeString(titleSection);
        dest.writeString(text);
    }
}
