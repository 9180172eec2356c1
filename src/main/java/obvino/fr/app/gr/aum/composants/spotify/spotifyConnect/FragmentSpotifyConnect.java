/*
 * Shows a screen where typing an artist name searches the Spotify Web API and lists the matching
 * artists. The access token comes from the fragment arguments and is set on a new SpotifyApi each
 * time the view is created. Each non-empty text change clears the shared list and sends a search.
 * Only a response whose query still matches the field's text refills the list and notifies the
 * adapter. The list object is shared with the adapter, so the adapter renders whatever this
 * fragment puts in it.
 */
package obvino.fr.app.gr.aum.composants.spotify.spotifyConnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.SpotifyService;
import kaaes.spotify.webapi.android.models.Artist;
import kaaes.spotify.webapi.android.models.ArtistsPager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.di.app.MyApplication;

import timber.log.Timber;

public class FragmentSpotifyConnect extends Fragment{

    private ViewGroup rootView;
    private EditText artist;
    private String token;
    private TextView title;
    private RecyclerView rv;
    private List<Artist> listArtistSpotify;
    private SpotifyAdapter adapter;
    /**
     * Built when the fragment object is constructed, so MyApplication.sContext must already be set
     * by then.
     */
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_spotify_connect_list, container, false);
        rv = (RecyclerView) rootView.findViewById(R.id.listSpotifyArtist);
        artist = (EditText) rootView.findViewById(R.id.search_artist);
        title = (TextView) rootView.findViewById(R.id.titleSpot);



        final Typeface typefaceLight = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        Typeface.createFromAsset(MyApplication.sContext.getAssets(),"fonts/avenir-next-bold.ttf");

        // Shows the onboarding header and puts its step indicator back on the first step, only
        // writing the step when it differs from 0.
        ActivityLogSign.displayHeaderIndicator(true);
        if(ActivityLogSign.indicator.getCurrentStep() != 0){
            ActivityLogSign.indicator.setCurrentStep(0);
        }
        title.setTypeface(typefaceLight);
        artist.setTypeface(typefaceLight);

        title.setText(getString(R.string.defTitleSpotifyConnect));
        artist.setHint(getString(R.string.defHintSpotifyConnect));

        listArtistSpotify = new ArrayList<>();
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no arguments, or no "token" key, token stays null and is handed to the API as is.
        Bundle args = getArguments();
        if (args != null) {
            token = args.getString("token");
        }

        final SpotifyApi api = new SpotifyApi();
        api.setAccessToken(token);
        SpotifyService spotify = api.getService();

        // The adapter gets this same list instance, which is why clearing and filling the list
        // here changes what the RecyclerView shows once notifyDataSetChanged runs.
        adapter = new SpotifyAdapter(listArtistSpotify, getActivity().getSupportFragmentManager());

        rv.setAdapter(adapter);

        artist.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Timber.i("text changed s");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Erasing the field to empty sends no request and leaves the last results in
                // place.
                if(s.length() != 0){
                    // The list is cleared when a request is sent and again when a response for
                    // the current text answers. Responses for older text are ignored.
                    listArtistSpotify.clear();
                    // The text is copied at send time so the response can be compared with the
                    // text current when it arrives.
                    final String query = s.toString();
                    spotify.searchArtists(query, new Callback<ArtistsPager>() {
                        @Override
                        public void success(ArtistsPager artistsPager, Response response) {
                            // For example, typing "ab" then "abc" sends two searches; if the "ab"
                            // answer arrives after "abc" was typed, it returns here and leaves the
                            // list alone.
                            if (!query.equals(artist.getText().toString())) {
                                return;
                            }
                            // Cleared again because other responses for the same text may already
                            // have filled the list.
                            listArtistSpotify.clear();
                            // Only the artists in this page of results are shown.
                            listArtistSpotify.addAll(artistsPager.artists.items);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Timber.i("text changed ");
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
