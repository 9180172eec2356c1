/*
 * Shows the final summary of a new release before it is sent, and starts the send. On creation it
 * fills labels from the activity's distribution data: title, artist, artwork, release date, store
 * count, territory wording and a track count tagged Album, EP or Single. It also lists the tracks
 * through a TrackListAdapter. The validate button shows a loading state and refreshes the release
 * object from the backend; only a successful fetch goes on to LaunchFinalSaveData. Static fields
 * expose this instance's artwork and background views to other classes while its view exists.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.summary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.transition.MaterialSharedAxis;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackList.TrackListAdapter;

public class FragmentSummary extends Fragment {

    /**
     * Set in onCreateView and used in onDestroyView to decide whether the static view fields still
     * belong to this instance.
     */
    private static FragmentSummary sfragment;
    public static ImageView imageRelease;
    public static RelativeLayout black_bg;
    /**
     * Set only when the host is an ActivityDistributionNewRelease, and cleared on detach.
     */
    private ActivityDistributionNewRelease activity;
    private TextView countriesList, title_release, title_section, primaryArtist, nbTrack, totalDsp, releaseDate;
    private MaterialButton validate;
    private CircularProgressIndicator loadingSave;
    private ViewGroup rootView;
    private RecyclerView rv_album;
    private TrackListAdapter trackListAdapter;
    /**
     * Becomes true once the final save starts and is read through isSendingData().
     */
    private boolean isSendingData = false;


    public boolean isSendingData() {
        return isSendingData;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityDistributionNewRelease) {
            activity = (ActivityDistributionNewRelease) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forward slide along the X axis when this screen enters.
        MaterialSharedAxis sharedAxis = new MaterialSharedAxis(MaterialSharedAxis.X, true);
        setEnterTransition(sharedAxis);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The enter transition is held back until the view is about to draw its first frame, so it
        // runs on a laid-out view.
        postponeEnterTransition();
        OneShotPreDrawListener.add(view, this::startPostponedEnterTransition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_summary, container, false);
        rv_album = (RecyclerView) rootView.findViewById(R.id.rv_album);

        title_section = rootView.findViewById(R.id.title_section);
        title_release = rootView.findViewById(R.id.title_release);
        primaryArtist = rootView.findViewById(R.id.primaryArtist);
        nbTrack = rootView.findViewById(R.id.nbTrack);
        totalDsp = rootView.findViewById(R.id.totalDsp);
        releaseDate = rootView.findViewById(R.id.releaseDate);
        countriesList = rootView.findViewById(R.id.countriesList);
        validate = rootView.findViewById(R.id.bt_validate);
        loadingSave = rootView.findViewById(R.id.loadingSave);
        imageRelease = rootView.findViewById(R.id.imageRelease);
        black_bg = rootView.findViewById(R.id.black_bg);

        // Must be set before initDataDisplay, which loads the artwork into the static imageRelease
        // assigned just above.
        sfragment = this;

        initDataDisplay();

        title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());

        RecyclerView.LayoutManager llm = new LinearLayoutManager(getContext()) ;
        // The adapter shares the activity's track list, and the third argument is null here.
        trackListAdapter = new TrackListAdapter(activity.getDataDistribution().
                getTrackArrayList(), activity, null);

        rv_album.setLayoutManager(llm);
        rv_album.setAdapter(trackListAdapter);

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button switches to its loading state before the fetch, so a failed fetch
                // must switch it back.
                CommonMethod.displayLoading(true ,validate, loadingSave, "RELEASE");
                ActivityDistributionNewRelease.activityDistributionNewRelease.getDataDistribution()
                        .getReleaseData()
                        .fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e != null) {
                            CommonMethod.displayLoading(false ,validate, loadingSave, "RELEASE");
                            return;
                        }
                        // The save runs only after the release data has been refreshed, so its
                        // upcCode check sees current backend values.
                        LaunchFinalSaveData();
                    }
                });
            }
        });

        return rootView;
    }

    private void LaunchFinalSaveData() {
        DistributionAPI distributionAPI = new DistributionAPI();
        isSendingData = true;
        // With no upcCode on the release, the data goes to getUpcCodeForRelease; otherwise the
        // DistributionAPI XML call gets the data and the release's objectId.
        if(ActivityDistributionNewRelease.activityDistributionNewRelease.getDataDistribution()
                .getReleaseData().getString("upcCode") == null){
            distributionAPI.getUpcCodeForRelease(ActivityDistributionNewRelease.activityDistributionNewRelease.getDataDistribution());
        } else {
            distributionAPI.callXmlFugaApi(ActivityDistributionNewRelease.activityDistributionNewRelease.getDataDistribution(),
                    ActivityDistributionNewRelease.activityDistributionNewRelease.getDataDistribution()
                    .getReleaseData().getObjectId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A newer instance may already have replaced the statics, so only the instance that set
        // them clears them.
        if (sfragment == this) {
            sfragment = null;
            imageRelease = null;
            black_bg = null;
        }
    }


    public TrackListAdapter getTrackListAdapter() {
        return trackListAdapter;
    }

    private void initDataDisplay() {
        // Nothing is filled unless the activity, its distribution data and its album data all
        // exist; labels then keep their layout text.
        if(activity != null & activity.getDataDistribution() != null
                && activity.getDataDistribution().getAlbumData() != null) {
            ParseObject album = activity.getDataDistribution().getAlbumData();


            if(activity.getDataDistribution().getArtworkUri() != null) {
                // The artwork is loaded resized to 150 by 150 pixels into the static imageRelease
                // view.
                Picasso.get()
                        .load(activity.getDataDistribution().getArtworkUri())
                        .resize(150, 150)
                        .into(FragmentSummary.imageRelease);
            }


            if(album.getString("title") != null) {
                title_release.setText(activity.getDataDistribution().getAlbumData().getString("title"));
            }
            if(InitialActivity.appManaged != null && InitialActivity.appManaged.getString("NameForTimeline") != null) {
                primaryArtist.setText("Release by " + InitialActivity.appManaged.getString("NameForTimeline"));
            }
            // The track label is only set for a non-empty list, so setTrackNbText never shows zero
            // tracks from here.
            if(activity.getDataDistribution().getTrackArrayList() != null
                    && activity.getDataDistribution().getTrackArrayList().size() != 0) {
                setTrackNbText();
            }

            if (album.getDate("dateRelease") != null ) {
                // Create a DateFormatter object for displaying date in specified format.
                SimpleDateFormat formatter = new SimpleDateFormat("d, MMMM yyyy");
                releaseDate.setText("Estimated released on " + formatter
                        .format(album.getDate("dateRelease").getTime() ));
            }

            if(album.getList("dspList") != null && album.getList("dspList").size() != 0) {
                totalDsp.setText("Released on " + album.getList("dspList").size() +  " Stores.");
            }

            // An empty or missing territory list leaves the label unchanged.
            if(album.getList("territories") != null && album.getList("territories").size() != 0) {
                String territories = "" ;
                // A list of exactly 249 entries, or a single "WORLD" entry, reads "All
                // countries."; one other entry reads "1 country selected."; for example, 12
                // entries read "12 countries selected."
                if(album.getList("territories").size() == 249) {
                             territories =  "All countries.";
                } else if(album.getList("territories").size() == 1) {
                    if( album.getList("territories").get(0).equals("WORLD")) {
                        territories =  "All countries.";
                    } else {
                        territories =  album.getList("territories").size() + " country selected.";
                    }
                } else {
                    territories =  album.getList("territories").size() + " countries selected.";
                }

                countriesList.setText(territories);
            }

        }
    }

    /**
     * Labels by track count: more than 6 is "Album", 4 to 6 is "EP", 1 to 3 is "Single". For
     * example, 2 tracks gives "2 Tracks (Single).".
     */
    public void setTrackNbText() {
        // Called directly, an empty list reaches the last branch and reads "0 Tracks (Single).".
        int nbItem = activity.getDataDistribution().getTrackArrayList().size();
        StringBuilder nbFormated = new StringBuilder();
        nbFormated.append(nbItem);
        if(nbItem > 6) {
            nbFormated.append(" Tracks (Album).");
        }else if (nbItem <= 6 && nbItem > 3) {
            nbFormated.append(" Tracks (EP).");
        }
        else if (nbItem <= 3) {
            nbFormated.append(" Tracks (Single).");
        }
        nbTrack.setText(nbFormated);
    }

}
