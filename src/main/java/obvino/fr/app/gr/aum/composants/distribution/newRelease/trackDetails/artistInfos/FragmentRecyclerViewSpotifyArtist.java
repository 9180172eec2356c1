/*
 * Searches the Spotify Web API for artists matching a name and lists the results in a RecyclerView
 * with a loading indicator and an empty-state message. The lifecycle order matters: onCreate reads
 * the name, flag and helper from the arguments, and onCreateView inflates the layout, creates the
 * result list and hands that same list to the adapter. onViewCreated then clears the list and
 * starts the asynchronous search. The callback fills the shared list, refreshes the adapter and
 * switches between the indicator, the rows and the "no results" view.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.artistInfos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kaaes.spotify.webapi.android.models.Artist;
import kaaes.spotify.webapi.android.models.ArtistsPager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.adapter.ArtistSpotifyAdapter;
import obvino.fr.app.gr.aum.composants.spotify.SpotifyHelper;

import timber.log.Timber;

public class FragmentRecyclerViewSpotifyArtist extends Fragment {

    private TextView title;
    private ViewGroup rootView;
    private RecyclerView rv;
    private String artistName;
    private CircularProgressIndicator loadingIndicator;
    private TextView noResults;
    private ArtistSpotifyAdapter adapter;
    /**
     * The same list instance is given to the adapter, so adding results here and calling
     * notifyDataSetChanged is enough to show them; it is recreated on each onCreateView.
     */
    private List<Artist> listArtistSpotify;
    /**
     * Stays false when no arguments are set; it is only forwarded to the adapter.
     */
    private Boolean isPrimaryArtist = false;
    private SpotifyHelper spotifyHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the keys "artistName", "isPrimaryArtist" and "spotifyHelper"; getBoolean yields
        // false when the flag key is absent.
        if (getArguments() != null) {
            this.artistName = getArguments().getString("artistName");
            this.isPrimaryArtist = getArguments().getBoolean("isPrimaryArtist");
            this.spotifyHelper = getArguments().getParcelable("spotifyHelper");
        }
    }

    @Override
    public void onViewCreated(@NonNull View itemView, @Nullable Bundle savedInstanceState) {
        // The list is created in onCreateView, which runs before this method, so it exists here;
        // clearing it keeps a rebuilt view from stacking old results under new ones.
        this.listArtistSpotify.clear();
        if (this.spotifyHelper.getSpotifyApiClientCredential() != null
                && this.spotifyHelper.getSpotifyApiClientCredential().getService() != null
                && this.spotifyHelper.getSpotifyApiClientCredential() != null) {

            // The indicator is shown only when a request is actually sent; with no service the
            // views keep their layout defaults.
            this.loadingIndicator.setVisibility(View.VISIBLE);
            Map<String, Object> optionsArtistList = new HashMap<>();
            // Asks for at most 50 artists in a single page, so no further pages are requested.
            optionsArtistList.put("limit", 50);
            this.spotifyHelper.getSpotifyApiClientCredential().getService().searchArtists(this.artistName, optionsArtistList, new Callback<ArtistsPager>() {
                @Override
                public void success(ArtistsPager artistsPager, Response response) {
                    listArtistSpotify.addAll(artistsPager.artists.items);
                    // Zero items means the search ran but matched nothing, so the empty message is
                    // shown instead of rows.
                    if (listArtistSpotify.size() != 0) {
                        loadingIndicator.setVisibility(View.GONE);
                        noResults.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingIndicator.setVisibility(View.GONE);
                        noResults.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the error is logged and the empty state is shown.
                    Timber.i("spotify error " + error);
                    loadingIndicator.setVisibility(View.GONE);
                    noResults.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        this.rootView = (ViewGroup)inflater.inflate(R.layout.squelette_recyclerview, container, false);
        this.rv = rootView.findViewById(R.id.squelette_recyclerview);
        this.title = rootView.findViewById(R.id.title);
        this.noResults = rootView.findViewById(R.id.noResults);
        this.loadingIndicator = rootView.findViewById(R.id.circularLoading);

        this.title.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        this.title.setVisibility(View.VISIBLE);

        listArtistSpotify = new ArrayList<>();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        this.rv.setLayoutManager(mLayoutManager);
        // The adapter keeps a reference to listArtistSpotify rather than its own data, which is
        // what lets the search callback update the rows.
        this.adapter = new ArtistSpotifyAdapter(listArtistSpotify, getActivity().getSupportFragmentManager(), this.isPrimaryArtist);
        this.rv.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
