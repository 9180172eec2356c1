/*
 * Shows one discovery track as a card in a pager: the track image fills the card, and tapping it
 * toggles playback in the host's player helper while a pause overlay fades in or out. The track
 * and a "from" tag ("discovery" or "stage") arrive through the fragment arguments. The host is
 * recovered from the parent fragment in onCreateView, and the tag picks which host's helper a tap
 * uses. Between onStart/onResume and onPause, EventBusDiscoveryDisplayLayoutPlayPause events also
 * show or hide the overlay, and pausing always hides it.
 */
package obvino.fr.app.gr.aum.composants.discovery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryDisplayLayoutPlayPause;

import timber.log.Timber;

public class FragmentDiscoveryPlayer extends Fragment {

    private ParseObject discoveryData;
    private ImageView trackImage;
    private ImageView playbutton;
    private RelativeLayout layout_opacity;
    private CardView cardView;
    private LinearLayout highlight_layout;

    private ViewGroup rootView;

    /**
     * Set to "discovery" or "stage" by newInstance; it stays null when a constructor is used, and
     * then a card tap does nothing.
     */
    private String from = null;
    /**
     * The host whose pager shows this card.
     */
    private FragmentDiscovery fragmentDiscovery;
    private FragmentArtistStage fragmentArtistStage;

    /**
     * No-argument constructor the system uses when it recreates the fragment; state then comes
     * back from the arguments and the parent fragment.
     */
    public FragmentDiscoveryPlayer() {}

    /**
     * These constructors store the track and host directly but leave "from" unset, so onCreateView
     * keeps this track while the click handler matches no branch.
     */
    public FragmentDiscoveryPlayer(ParseObject discoveryData, FragmentDiscovery fragmentDiscovery) {
        this.discoveryData = discoveryData;
        this.fragmentDiscovery = fragmentDiscovery;
    }

    public FragmentDiscoveryPlayer(ParseObject discoveryData, FragmentArtistStage fragmentArtistStage) {
        this.discoveryData = discoveryData;
        this.fragmentArtistStage =  fragmentArtistStage;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both onStart and onResume run this check because EventBus throws when an already
        // registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After unregistering, events posted while paused no longer reach the card; hiding the
        // overlay means a card coming back does not show a stale pause state.
        EventBus.getDefault().unregister(this);
        displayLayoutPlayPause(false);
    }

    public static FragmentDiscoveryPlayer newInstance(ParseObject discoveryData, FragmentDiscovery fragment) {

        FragmentDiscoveryPlayer fragmentDiscoveryPlayer = new FragmentDiscoveryPlayer();
        Bundle args = new Bundle();
        args.putParcelable("discoveryData", discoveryData);
        // The "discovery" tag sends taps to fragmentDiscovery's player helper.
        args.putString("from", "discovery");
        // Only the track and the "from" tag go into the arguments.
        fragmentDiscoveryPlayer.fragmentDiscovery = fragment;
        fragmentDiscoveryPlayer.setArguments(args);

        return fragmentDiscoveryPlayer;
    }

    public static FragmentDiscoveryPlayer newInstance(ParseObject discoveryData, FragmentArtistStage fragment) {
        FragmentDiscoveryPlayer fragmentDiscoveryPlayer = new FragmentDiscoveryPlayer();
        Bundle args = new Bundle();
        args.putParcelable("discoveryData", discoveryData);
        // The "stage" tag sends taps to fragmentArtistStage's player helper.
        args.putString("from", "stage");
        fragmentDiscoveryPlayer.fragmentArtistStage = fragment;
        fragmentDiscoveryPlayer.setArguments(args);
        return fragmentDiscoveryPlayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_discovery_player, container, false);

        trackImage = rootView.findViewById(R.id.trackImage);
        playbutton = rootView.findViewById(R.id.playbutton);
        layout_opacity = rootView.findViewById(R.id.layout_opacity);
        cardView = rootView.findViewById(R.id.cardView);

        // When arguments exist they replace any track set by a constructor.
        if (this.getArguments() != null) {
            discoveryData = getArguments().getParcelable("discoveryData");
            from = getArguments().getString("from");
        }
        // A card the system restores has no host given: it is the fragment whose pager holds it.
        if (getParentFragment() instanceof FragmentDiscovery) fragmentDiscovery = (FragmentDiscovery) getParentFragment();
        if (getParentFragment() instanceof FragmentArtistStage) fragmentArtistStage = (FragmentArtistStage) getParentFragment();

        // The image loads only when the track has an "img" file; otherwise the layout's default
        // image stays.
        if(discoveryData != null && discoveryData.getParseFile("img") != null) {
            Picasso.get().load(discoveryData.getParseFile("img").getUrl()).into(trackImage);
        }

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The overlay follows the playing state read before the toggle call: if the helper
                // reports playing, the overlay fades in, then the helper toggles.
                if(from != null && from.equals("stage") && fragmentArtistStage != null) {
                    displayLayoutPlayPause(fragmentArtistStage.getDiscoveryMediaPlayerHelper().getIsPlayingMediaPlayer(false));
                    fragmentArtistStage.getDiscoveryMediaPlayerHelper().tooglePlayStopMediaPlayer(false);
                } else if (from != null && from.equals("discovery") && fragmentDiscovery != null) {
                    displayLayoutPlayPause(fragmentDiscovery.getDiscoveryMediaPlayerHelper().getIsPlayingMediaPlayer(false));
                    fragmentDiscovery.getDiscoveryMediaPlayerHelper().tooglePlayStopMediaPlayer(false);
                }
            }
        });

        return rootView;
    }

    /**
     * A null value is treated like false and hides the overlay.
     */
    public void displayLayoutPlayPause(Boolean enable) {

        if(enable != null && enable) {

            Timber.i("click pause "+layout_opacity.getVisibility());

            // The button is shrunk to an absolute scale of 0.7, so running this branch again, for
            // example while the overlay is still fading out, keeps it at 0.7.
            if(layout_opacity.getVisibility() != View.VISIBLE || layout_opacity.getAlpha() < 1.0f) {

                // Cancelling first stops a running fade-out so it no longer drives alpha toward 0
                // while the fade-in starts.
                layout_opacity.animate().cancel();
                layout_opacity.setVisibility(View.VISIBLE);
                playbutton.setVisibility(View.VISIBLE);
                layout_opacity.animate()
                        .alpha(1.0f)
                        .setDuration(200L)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });

                // The play button fades in and shrinks in 100 ms, half the overlay's 200 ms fade.
                playbutton.animate()
                        .alpha(1.0f)
                        .scaleX(0.7f)
                        .scaleY(0.7f)
                        .setDuration(100L);
            }

        } else {
            // The hide path sets an absolute scale of 1.0, which undoes the shrink
            // however it was reached.
            layout_opacity.animate()
                    .alpha(0.0f)
                    .setDuration(200L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // GONE is set only after the fade finishes, so the overlay visibly
                            // fades out before it leaves the layout.
                            layout_opacity.setVisibility(View.GONE);
                        }
                    });

            playbutton.animate()
                    .alpha(0.0f)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(100L);
        }
    }

    @Subscribe
    public void displayLayoutPlayPause(EventBusDiscoveryDisplayLayoutPlayPause event) {
        // Forwards the event's flag, so a null flag hides the overlay as well.
        displayLayoutPlayPause(event.enable);
    }

    public String getCurrentTrackId() {
        // Returns the track object's "idSpotifyTrack" string.
        return this.discoveryData.getString("idSpotifyTrack");
    }
}
