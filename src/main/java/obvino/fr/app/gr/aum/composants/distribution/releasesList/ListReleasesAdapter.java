package obvino.fr.app.gr.aum.composants.distribution.releasesList;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;

/**
 * Adapter pour afficher la liste des releases dans une RecyclerView
 * Chaque item affiche : image de la pochette, nom de l'album et nom de l'artiste
 * Clic sur un item ouvre le détail de la release (DISTRIBRELEASESDETAIL)
 */
public class ListReleasesAdapter extends RecyclerView.Adapter<ListReleasesAdapter.ViewHolder> {

    private Context context; // Contexte Android du parent
    private ArrayList<ParseObject> releasesList; // Liste des releases à afficher
    private FragmentReleasesList fragmentReleasesList; // Référence au fragment parent (pour setCurrentPosition lors du clic)

    /**
     * Constructeur de l'adapter
     * @param releasesList Liste des releases
     * @param fragmentReleasesList Fragment parent (pour enregistrer la position cliquée)
     */
    public ListReleasesAdapter(ArrayList<ParseObject> releasesList, FragmentReleasesList fragmentReleasesList){
        // The list is kept by reference, not copied, so the caller's later changes to it appear
        // here once the adapter is notified.
        this.releasesList = releasesList;
        this.fragmentReleasesList = fragmentReleasesList;
    }

    /**
     * Crée le ViewHolder en inflatant la vue distribution_list_releases_item.xml
     * Récupère le contexte du parent
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.distribution_list_releases_item, parent, false);
        // Overwritten on each holder creation, so it holds the context of the most recent parent.
        context = parent.getContext(); // Stocker le contexte
        return new ViewHolder(view);
    }

    /**
     * Lie les données de la release au ViewHolder à la position donnée
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null element is accepted: display() then leaves every view as it was last bound.
        holder.display(releasesList.get(position)); // Afficher les informations de l'objet Parse
    }

    /**
     * Retourne le nombre total de releases dans la liste
     */
    @Override
    public int getItemCount() {
        return releasesList.size();
    }

    /**
     * ViewHolder qui maintient les références aux vues de chaque item
     * Gère le clic sur l'item pour ouvrir le détail de la release
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageRelease;             // ImageView pour la pochette d'album
        MaterialCardView cardview;          // Carte Material pour l'image de la release
        TextView nameRelease;               // TextView pour le nom de l'album/single
        TextView artistRelease;             // TextView pour le nom de l'artiste
        RelativeLayout layoutItem;          // Layout principal de l'item
        ConstraintLayout layout_mainReleaseDetail; // Layout cliquable pour ouvrir le détail

        ViewHolder(View itemView) {
            super(itemView);
            // Initialiser toutes les vues depuis le layout
            imageRelease = (ImageView) itemView.findViewById(R.id.imageRelease);
            cardview = (MaterialCardView) itemView.findViewById(R.id.cardview);
            nameRelease = (TextView) itemView.findViewById(R.id.nameRelease);
            artistRelease = (TextView) itemView.findViewById(R.id.artistRelease);
            layoutItem = (RelativeLayout) itemView.findViewById(R.id.layoutItem);
            layout_mainReleaseDetail = (ConstraintLayout) itemView.findViewById(R.id.layout_mainReleaseDetail);
            cardview.setElevation(0f); // Désactiver l'ombre

            // Clic sur un item : ouvre le détail de la release via EventBus
            layout_mainReleaseDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getBindingAdapterPosition();
                    if(pos == RecyclerView.NO_POSITION){
                        return;
                    }
                    // The fragment reference may be null; the click still posts the event, it just
                    // records no position.
                    if(fragmentReleasesList != null){
                        // The position is read at click time, not captured at bind, so it follows
                        // the row this recycled holder currently shows.
                        fragmentReleasesList.setCurrentPosition(pos);
                    }
                    Bundle b = new Bundle();
                    // The detail screen receives the whole ParseObject as a Parcelable under the
                    // key "releaseData"; this key and the "DISTRIBRELEASESDETAIL" name are plain
                    // strings, so a mismatch with the receiver is not caught at compile time.
                    b.putParcelable("releaseData",releasesList.get(pos));
                    EventBus.getDefault().post(new EventBusChangeFragment("DISTRIBRELEASESDETAIL",b));
                }
            });
        }

        /**
         * Affiche les informations d'une release dans les vues du ViewHolder
         * Récupère l'album associé (champ album) et le stage (champ fromStage) puis charge l'image et les textes
         * @param object Objet Parse de la release
         */
        public void display(ParseObject object){
            // A null release leaves every view as a previous row set it on this recycled holder.
            // When the album, stage, artwork or a text field is missing, the matching view is
            // cleared.
            if(object != null){
                // Récupérer l'album associé à la release (pointer Parse)
                ParseObject releaseAlbum = null;
                ParseObject stage = null;
                if(object.getParseObject("album") != null){
                    releaseAlbum = object.getParseObject("album");
                }
                if(object.getParseObject("fromStage") != null){
                    stage = object.getParseObject("fromStage");
                }

                // Charger la pochette d'album avec Picasso (150x150px)
                if(releaseAlbum != null &&
                        releaseAlbum.getParseFile("artworkFile") != null &&
                        releaseAlbum.getParseFile("artworkFile").getUrl() != null){
                    // Resize without centerCrop or centerInside decodes to exactly 150x150 pixels
                    // whatever the source proportions.
                    Picasso.get().load(object.getParseObject("album").getParseFile("artworkFile").getUrl())
                            .resize(150,150)
                            .into(imageRelease);
                }else{
                    Picasso.get().cancelRequest(imageRelease);
                    imageRelease.setImageDrawable(null);
                }

                // Afficher le nom de l'artiste via le champ nameUserSpotify du stage
                if(stage != null && stage.getString("nameUserSpotify") != null){
                    // Only the stage's nameUserSpotify is shown as the artist; a release without a
                    // fromStage pointer shows no artist.
                    artistRelease.setText(stage.getString("nameUserSpotify"));
                }else{
                    artistRelease.setText("");
                }

                // Afficher le titre de la release via le champ title de l'Album
                if(releaseAlbum != null && releaseAlbum.getString("title") != null){
                    nameRelease.setText(releaseAlbum.getString("title"));
                }else{
                    nameRelease.setText("");
                }
            }
        }
    }

}
