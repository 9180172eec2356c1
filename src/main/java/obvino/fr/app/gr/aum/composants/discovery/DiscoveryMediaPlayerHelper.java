package obvino.fr.app.gr.aum.composants.discovery;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.function.Consumer;

import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;

import timber.log.Timber;

/**
 * The two players of the discovery screens: the discovery player, which plays the track of the
 * current page, and the preview player, which plays a search result. Each player is created by its
 * init method and released by the stop methods; a boolean isPreview picks the player.
 * <p>
 * Built with a FragmentDiscovery or FragmentArtistStage, the helper tells it the length of each
 * track, starts its progress thread and turns to the next page when a track ends. Parcelable only
 * so it can travel in a fragment's arguments: a copy read back from a parcel has no player.
 */
public class DiscoveryMediaPlayerHelper implements Parcelable {

    private Fragment fragment;
    private DiscoveryMediaPlayer discoveryMediaPlayer;
    private DiscoveryMediaPlayer previewMediaPlayer;
    private ProgressBar previewProgressBar;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows how far the preview has played, in seconds, twice a second while it plays.
     */
    private final Runnable previewProgress = new Runnable() {
        @Override
        public void run() {
            if (previewProgressBar != null && getIsPlayingMediaPlayer(true)) {
                previewProgressBar.setProgress(previewMediaPlayer.getCurrentPosition() / 1000);
                handler.postDelayed(this, 500);
            }
        }
    };

    public DiscoveryMediaPlayerHelper() {
    }

    public DiscoveryMediaPlayerHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public DiscoveryMediaPlayer getDiscoveryMediaPlayer() {
        return discoveryMediaPlayer;
    }

    public DiscoveryMediaPlayer getPreviewMediaPlayer() {
        return previewMediaPlayer;
    }

    /**
     * A new discovery player; an existing one is released first.
     */
    public void initDiscoveryMediaPlayer() {
        release(discoveryMediaPlayer);
        discoveryMediaPlayer = new DiscoveryMediaPlayer();
    }

    public void initPreviewMediaPlayer() {
        stopPlayerPreview();
        previewMediaPlayer = new DiscoveryMediaPlayer();
    }

    /**
     * Loads the track at url into the player and plays it once ready. The progress bar (the seek
     * bar of the discovery player, or the indicator of a search result) gets the track length in
     * seconds. A preview pauses the discovery player. Nothing happens without a player or a url.
     */
    public void setTrackToPlayer(MediaPlayer mediaPlayer, String url, ProgressBar progressBar, boolean isPreview) {
        if (mediaPlayer == null || url == null) {
            return;
        }
        if (isPreview) {
            pauseMediaPlayer(false);
            handler.removeCallbacks(previewProgress);
            previewProgressBar = progressBar;
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(player -> onTrackPrepared(player, progressBar, isPreview));
            mediaPlayer.setOnCompletionListener(player -> onTrackCompleted(progressBar, isPreview));
            // Handled here, so a track that fails to play does not count as ended; the emptied
            // player can load another one.
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                Timber.i("discovery player error " + what + " " + extra);
                player.reset();
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Timber.i("discovery player error " + e);
        }
    }

    private void onTrackPrepared(MediaPlayer player, ProgressBar progressBar, boolean isPreview) {
        int seconds = player.getDuration() / 1000;
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(seconds);
            progressBar.setProgress(0);
        }
        player.start();
        if (isPreview) {
            handler.post(previewProgress);
        } else if (fragment instanceof FragmentDiscovery) {
            ((FragmentDiscovery) fragment).setMaxTime(seconds);
            ((FragmentDiscovery) fragment).startThreadProgressBar(player, false);
        } else if (fragment instanceof FragmentArtistStage) {
            ((FragmentArtistStage) fragment).setMaxTime(seconds);
            ((FragmentArtistStage) fragment).startThreadProgressBar(player, false);
        }
    }

    private void onTrackCompleted(ProgressBar progressBar, boolean isPreview) {
        if (isPreview) {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
        } else if (fragment instanceof FragmentDiscovery) {
            ((FragmentDiscovery) fragment).setNextViewPager();
        } else if (fragment instanceof FragmentArtistStage) {
            ((FragmentArtistStage) fragment).setNextViewPager();
        }
    }

    /**
     * Plays again a track that is loaded and paused.
     */
    public void playMediaPlayer(boolean isPreview) {
        DiscoveryMediaPlayer player = isPreview ? previewMediaPlayer : discoveryMediaPlayer;
        if (player != null && player.isPrepared() && !player.isPlaying()) {
            player.start();
            if (isPreview) {
                handler.post(previewProgress);
            }
        }
    }

    public void pauseMediaPlayer(boolean isPreview) {
        if (getIsPlayingMediaPlayer(isPreview)) {
            (isPreview ? previewMediaPlayer : discoveryMediaPlayer).pause();
        }
    }

    public void tooglePlayStopMediaPlayer(boolean isPreview) {
        if (getIsPlayingMediaPlayer(isPreview)) {
            pauseMediaPlayer(isPreview);
        } else {
            playMediaPlayer(isPreview);
        }
    }

    public boolean getIsPlayingMediaPlayer(boolean isPreview) {
        DiscoveryMediaPlayer player = isPreview ? previewMediaPlayer : discoveryMediaPlayer;
        return player != null && player.isPrepared() && player.isPlaying();
    }

    /**
     * Moves the discovery player to the given second.
     */
    public void seekMediaPlayerTo(int progress) {
        if (discoveryMediaPlayer != null && discoveryMediaPlayer.isPrepared()) {
            discoveryMediaPlayer.seekTo(progress * 1000);
        }
    }

    /**
     * Releases both players; they must be created again before playing.
     */
    public void stopMediaplayers() {
        release(discoveryMediaPlayer);
        discoveryMediaPlayer = null;
        stopPlayerPreview();
    }

    public void stopPlayerPreview() {
        handler.removeCallbacks(previewProgress);
        release(previewMediaPlayer);
        previewMediaPlayer = null;
    }

    /**
     * True when the player exists and still answers, i.e. it has not been released.
     */
    public boolean testIfPlaying(MediaPlayer mediaPlayer) {
        return answers(mediaPlayer, MediaPlayer::isPlaying);
    }

    /**
     * Empties the player so that another track can be loaded; false when it can't be.
     */
    public boolean resetPlayer(MediaPlayer mediaPlayer) {
        return answers(mediaPlayer, MediaPlayer::reset);
    }

    private static boolean answers(MediaPlayer mediaPlayer, Consumer<MediaPlayer> call) {
        if (mediaPlayer == null) {
            return false;
        }
        try {
            call.accept(mediaPlayer);
            return true;
        } catch (IllegalStateException e) {
            Timber.i("error player illegal state " + e);
            return false;
        }
    }

    private static void release(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<DiscoveryMediaPlayerHelper> CREATOR = new Creator<DiscoveryMediaPlayerHelper>() {
        @Override
        public DiscoveryMediaPlayerHelper createFromParcel(Parcel in) {
            return new DiscoveryMediaPlayerHelper();
        }

        @Override
        public DiscoveryMediaPlayerHelper[] newArray(int size) {
            return new DiscoveryMediaPlayerHelper[size];
        }
    };

    /**
     * A MediaPlayer that tells which track it holds (getDataSource) and whether it is ready to
     * play, whoever sets its listener.
     */
    public static class DiscoveryMediaPlayer extends MediaPlayer {
        private String dataSource;
        private boolean prepared;

        @Override
        public void setDataSource(String path) throws IOException {
            super.setDataSource(path);
            dataSource = path;
        }

        @Override
        public void reset() {
            super.reset();
            dataSource = null;
            prepared = false;
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            super.setOnPreparedListener(player -> {
                prepared = true;
                if (listener != null) {
                    listener.onPrepared(player);
                }
            });
        }

        public String getDataSource() {
            return dataSource;
        }

        public boolean isPrepared() {
            return prepared;
        }
    }
}
