/*
 * Shows the Streams tab of the distribution section in one of two states, chosen by the integer
 * "hasReleaseLive" argument. In onCreate, before any view exists, a value of 1 with a managed app
 * present starts three DistributionStreamsAPI requests (top streams, total streams, first release
 * date), each of which receives this fragment. onCreateView then inflates the layout and shows the
 * waiting panel for 2, or the data panel for any other value. The data panel binds a
 * StreamTrackAdapter to the shared arrayList, and the public getters hand that list, the adapter,
 * the total-streams text, its spinner and the date text to whoever holds the fragment.
 */
package obvino.fr.app.gr.aum.composants.distribution.stream;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionStreamsAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.stream.adapter.StreamTrackAdapter;

// Onglet "Streams" : top tracks + total streams via Distribution Lambda
public class FragmentStream extends Fragment {

    // Vues principales
    private TextView title_section, text_content, waiting_title;
    private TextView nbTotalStreams, textStreamInfo, titleTrackList, textStreamInfoDate;
    private CircularProgressIndicator loadingTotal; // Spinner pendant le calcul du total
    private ImageView image;
    private RelativeLayout layoutWaitData, layoutData;
    private ViewGroup rootView;

    /**
     * Read once from the arguments; with no arguments or no key it stays 0, which starts no
     * request but still shows the data panel with an empty list.
     */
    private int hasReleaseLive; // 1 = appels API lancés, 2 = affichage d'attente
    /**
     * This same instance is given to the adapter in displayData, so items added to it appear once
     * the adapter is notified; setArrayList swaps only this field and leaves the adapter on the
     * list it was built with.
     */
    private ArrayList<ParseObject> arrayList = new ArrayList<>(); // Top tracks
    private RecyclerView rv_track;
    private StreamTrackAdapter streamTrackAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Récupérer hasReleaseLive transmis en argument
        Bundle b = getArguments();
        if (b != null){
            hasReleaseLive = b.getInt("hasReleaseLive");
        }
        // Déclencher les appels API (top streams, total streams, date de première sortie)
        DistributionStreamsAPI distributionStreamsAPI = new DistributionStreamsAPI();
        // The requests start here in onCreate, so their callbacks may arrive before onCreateView
        // has set the view fields, and until then getNbTotalStreams, getLoadingTotal and
        // getTextStreamInfoDate return null. Nothing is requested for the value 2 or when
        // appManaged is null.
        if(hasReleaseLive == 1 && InitialActivity.appManaged != null){
            distributionStreamsAPI.callTopStreamsLambda(InitialActivity.appManaged.getObjectId(), InitialActivity.appManaged.getString("fugaArtistId"), "topStreams",this);
            distributionStreamsAPI.callTotalStreamsLambda(InitialActivity.appManaged.getObjectId(), "totalStreams",this);
            distributionStreamsAPI.getFirstReleaseDate(InitialActivity.appManaged,this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_fragment_streams, container, false);

        title_section = rootView.findViewById(R.id.title_section);
        text_content = rootView.findViewById(R.id.text_content);
        waiting_title = rootView.findViewById(R.id.waiting_title);
        nbTotalStreams = rootView.findViewById(R.id.nbTotalStreams);
        textStreamInfo = rootView.findViewById(R.id.textStreamInfo);
        titleTrackList = rootView.findViewById(R.id.titleSocial1);
        textStreamInfoDate = rootView.findViewById(R.id.textStreamInfoDate);
        loadingTotal = rootView.findViewById(R.id.loadingTotal);
        image = rootView.findViewById(R.id.image);
        layoutWaitData = rootView.findViewById(R.id.layoutWaitData);
        layoutData = rootView.findViewById(R.id.layoutData);
        rv_track = rootView.findViewById(R.id.rv_track);

        title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
        title_section.setText("Streams");

        // Only 2 selects the waiting panel; 0, 1 and any other value go to displayData, including
        // 1 while its requests are still pending.
        if (hasReleaseLive == 2) {
            displayWaitingData();
        } else {
            displayData();
        }
        return rootView;
    }

    private void displayWaitingData() {
        layoutWaitData.setVisibility(View.VISIBLE);
        layoutData.setVisibility(View.GONE);
        Picasso.get().load(R.drawable.distrib_icon_stream).into(image);
        waiting_title.setText(R.string.defDistributionStreamWaitingTitle);
        text_content.setText(R.string.defDistributionStreamWaitingContent);
        text_content.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        waiting_title.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
    }

    private void displayData() {
        layoutWaitData.setVisibility(View.GONE);
        layoutData.setVisibility(View.VISIBLE);

        nbTotalStreams.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        textStreamInfo.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular(), Typeface.ITALIC);
        titleTrackList.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());

        // The anonymous subclass adds nothing, so this behaves as a plain vertical
        // LinearLayoutManager.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext()) {
        };
        // A new adapter is built each time the view is created, wrapping the current arrayList
        // reference, so a recreated view keeps the items already collected.
        streamTrackAdapter = new StreamTrackAdapter(arrayList);
        rv_track.setLayoutManager(layoutManager);
        rv_track.setAdapter(streamTrackAdapter);
    }

    @Override
    public void onDestroyView() {
        // Only delegates, so the view fields keep pointing at the destroyed views until
        // onCreateView runs again.
        super.onDestroyView();
    }

    public ArrayList<ParseObject> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<ParseObject> arrayList) {
        this.arrayList = arrayList;
    }

    /**
     * Null until displayData has run, which happens only when hasReleaseLive is not 2.
     */
    public StreamTrackAdapter getStreamTrackAdapter() {
        return streamTrackAdapter;
    }

    public TextView getNbTotalStreams() {
        return nbTotalStreams;
    }

    public void setNbTotalStreams(TextView nbTotalStreams) {
        this.nbTotalStreams = nbTotalStreams;
    }

    public CircularProgressIndicator getLoadingTotal() {
        return loadingTotal;
    }

    public TextView getTextStreamInfoDate() {
        return textStreamInfoDate;
    }
}
