/*
 * Binds promotion deals held as ParseObjects into RecyclerView cards whose layout depends on
 * currentTab (0 to 3) and on the user's role as reported by Utils. Binding a row near the end of
 * the list asks PromotionAPI for the next page. Each bind also wires click handlers: they post
 * accept, decline and done events on EventBus, save submitted links or feedback back to the deal
 * with saveInBackground, or open a rating dialog. One shared DiscoveryMediaPlayerHelper plays one
 * track preview at a time, mSelectedPreviewPlayer marks the row that owns it, and a background
 * thread polls the playback position into that row's seek bar through mHandler. Once every
 * requested item is saved, animationVector marks the deal done and, after a short animation, posts
 * a "done" event for the row.
 */
package obvino.fr.app.gr.aum.composants.promotion.deals.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.PromotionAPI;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.DiscoveryMediaPlayerHelper;
import obvino.fr.app.gr.aum.composants.discovery.FragmentBottomSheetModal;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.promotion.deals.FragmentPromotionDeals;
import obvino.fr.app.gr.aum.composants.promotion.deals.FragmentTabDeals;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.promotion.EventBusPromotionDealsModif;
import obvino.fr.app.gr.aum.utils.UiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

/**
 * ViewHolderDeal is an inner, non-static class. Each holder therefore reads the adapter's
 * arrayListDeals, currentTab, mediaPlayerHelper and preview selection directly, and its helper
 * methods can call adapter methods such as checkIfDealIsFeedback.
 */
public class TabDealItemAdapter extends RecyclerView.Adapter<TabDealItemAdapter.ViewHolderDeal> {

    /**
     * The constructor stores the caller's list reference without copying it, and getArrayListDeals
     * hands back that same list. Paging uses the list's current size as the offset of the next
     * request, so the list has to grow as pages arrive.
     */
    private List<ParseObject> arrayListDeals;
    private DiscoveryMediaPlayerHelper mediaPlayerHelper;
    /**
     * Holds the last polling thread started by startThreadProgressBar. Pausing passes it to
     * removeCallbacks, but the loop inside it only ends through
     * FragmentPromotionDeals.stopThreadPlayer or once the position passes 30 seconds.
     */
    Thread threadUpdateProgressBar;
    /**
     * Shows the day number, the full month name and the year, using the default locale, for the
     * done and declined dates in tabs 2 and 3.
     */
    SimpleDateFormat format = new SimpleDateFormat("d MMMM, yyyy");
    private int mSelectedPosition = -1;
    /**
     * Adapter position of the row whose preview is loaded in the shared player, or -1 for none.
     * display gives that row the pause icon, and only that row accepts seek drags and progress
     * updates.
     */
    private int mSelectedPreviewPlayer = -1;
    /**
     * The no-argument Handler attaches to the looper of the thread that builds the adapter.
     * threadUpdate and the IOException path in setTrackToPlayer post through it to reach the
     * views, so the adapter has to be created on the main thread.
     */
    Handler mHandler = new Handler();
    /**
     * Playback position in whole seconds. The polling thread writes it and the runnables posted to
     * mHandler read it. A value above 30 ends the polling loop.
     */
    private int mCurrentPosition = 0;
    /**
     * Set through setStopPagging. While it is false, binding one of the last rows requests another
     * page.
     */
    private boolean stopPagging = false;
    private FragmentTabDeals fragmentTabDeals;
    /**
     * Fixed when the adapter is built. display switches on it: 0 and 1 show countdowns, 2 shows
     * the done date with the submitted links, and 3 shows the declined date. The link fields open
     * their URL on click only when it is 2.
     */
    private int currentTab;
    private Context context;
    private LayoutInflater mInflater;

    public TabDealItemAdapter(List<ParseObject> arrayListDeals, FragmentTabDeals fragmentTabDeals, int currentTab, DiscoveryMediaPlayerHelper mediaPlayerHelper) {
        this.arrayListDeals = arrayListDeals;
        this.fragmentTabDeals = fragmentTabDeals;
        this.currentTab = currentTab;
        this.mediaPlayerHelper = mediaPlayerHelper;
    }

    public List<ParseObject> getArrayListDeals() {
        return arrayListDeals;
    }
    public void setmSelectedPreviewPlayer(int mSelectedPreviewPlayer) {
        this.mSelectedPreviewPlayer = mSelectedPreviewPlayer;
    }

    public void setmSelectedPosition(int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;
    }

    @Override
    public ViewHolderDeal onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_deal_item, parent, false);
        context = parent.getContext();
        return new ViewHolderDeal(view);
    }

    @Override
    public int getItemCount() {
        return arrayListDeals.size();
    }

    public void setStopPagging(boolean stopPagging) {
        this.stopPagging = stopPagging;
    }

    /**
     * Listeners are set again on every bind because holders are recycled. Each one captures the
     * holder and asks getBindingAdapterPosition for the position at click time, rather than
     * capturing i, so it still finds the right deal after items are inserted or removed.
     */
    @Override
    public void onBindViewHolder(ViewHolderDeal holder, int i) {

        // For example, with 10 deals only binding position 9 (i > 8) requests more, with offset
        // 10. A list of 2 or fewer deals never pages. Each later bind of that last row sends
        // another request until setStopPagging(true) is called.
        if (!stopPagging && arrayListDeals.size() > 2 && i > arrayListDeals.size()-2) {
            PromotionAPI promotionAPI = new PromotionAPI();
            // The flag passed to getPromotionDeal is true when Utils reports an influencer or
            // curator. Otherwise it is false, and the request is sent only when
            // InitialActivity.appManaged is non-null.
            if (Utils.checkIfUserIsInfluencerOrCurator()) {
                promotionAPI.getPromotionDeal(fragmentTabDeals, currentTab, true, arrayListDeals.size());
            } else {
                if (InitialActivity.appManaged != null) {
                    promotionAPI.getPromotionDeal(fragmentTabDeals, currentTab, false, arrayListDeals.size());
                }
            }
        }

        // Elevation on the action buttons is cleared on each bind. The holder constructor does the
        // same for the cards once.
        holder.btnAccept.setElevation(0);
        holder.btnDecline.setElevation(0);
        holder.btnValidSocial1_1.setElevation(0);
        holder.btnValidSocial1_2.setElevation(0);
        holder.btnValidSocial2.setElevation(0);

        // The three link fields act as links only in tab 2, where they show URLs that were already
        // submitted. In other tabs the click does nothing here and the field behaves as a normal
        // input. Utils.openLink is given null as its first argument.
        holder.social1Url1Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 2 && holder.social1Url1Edit != null) {
                    Utils.openLink(null, holder.social1Url1Edit.getText().toString());
                }
            }
        });

        holder.social1Url2Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 2 && holder.social1Url2Edit != null) {
                    Utils.openLink(null, holder.social1Url2Edit.getText().toString());
                }
            }
        });

        holder.social2Url1Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 2 && holder.social2Url1Edit != null) {
                    Utils.openLink(null, holder.social2Url1Edit.getText().toString());
                }
            }
        });

        // The preview button has four cases, decided by whether the shared player is playing and
        // whether its data source equals this deal's urlTrackPreview: pause, switch track, resume
        // or load.
        holder.imagePlayerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The deal is looked up again on each use through the current binding position.
                // Deals without urlTrackPreview ignore the tap, and display hides the player for
                // them anyway.
                if (arrayListDeals.get(holder.getBindingAdapterPosition()).getString("urlTrackPreview") != null) {
                    if (mediaPlayerHelper != null
                            && mediaPlayerHelper.getDiscoveryMediaPlayer() != null && mediaPlayerHelper.getDiscoveryMediaPlayer().isPlaying()) {
                        // The same preview is playing, so it pauses. Setting stopThreadPlayer
                        // makes the polling loop exit and put back the play icon. removeCallbacks
                        // is given the thread as a Runnable, in case it was posted to the seek
                        // bar.
                        if (checkUrlPlayerIsPlaying(arrayListDeals.get(holder.getBindingAdapterPosition()).getString("urlTrackPreview"))) {
                            holder.imagePlayerPlay.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_play));
                            mediaPlayerHelper.tooglePlayStopMediaPlayer(false);
                            FragmentPromotionDeals.stopThreadPlayer = true;
                            holder.progressbar.removeCallbacks(threadUpdateProgressBar);
                        } else {
                            // Another deal's preview is playing. notifyItemChanged rebinds the old
                            // row on a later layout pass, after the selection is reassigned at the
                            // end of this handler, so display then gives that row the play icon.
                            notifyItemChanged(mSelectedPreviewPlayer);
                            holder.imagePlayerPlay.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_pause_promotion));
                            FragmentPromotionDeals.stopThreadPlayer = true;
                            holder.progressbar.removeCallbacks(threadUpdateProgressBar);
                            setTrackToPlayer(arrayListDeals.get(holder.getBindingAdapterPosition()).getString("urlTrackPreview"), holder);
                        }
                    } else {
                        //le player n'est pas utilisé, on lance le thread de la progessbar
                        if (checkUrlPlayerIsPlaying(arrayListDeals.get(holder.getBindingAdapterPosition()).getString("urlTrackPreview"))) {
                            holder.imagePlayerPlay.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_pause_promotion));
                            startThreadProgressBar(holder);
                            mediaPlayerHelper.tooglePlayStopMediaPlayer(false);
                        } else {
                            holder.imagePlayerPlay.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_pause_promotion));
                            setTrackToPlayer(arrayListDeals.get(holder.getBindingAdapterPosition()).getString("urlTrackPreview"), holder);
                        }
                    }
                    // The selection is recorded even when loading fails. The catch block in
                    // setTrackToPlayer posts -1 through mHandler, so that reset runs after this
                    // assignment and wins.
                    mSelectedPreviewPlayer = holder.getBindingAdapterPosition();
                }
            }
        });

        // Accepting only asks for confirmation and then posts the position with "accepted" and 0
        // on the default EventBus. Nothing on the deal changes here. The message depends on the
        // role, and no message is set when Utils reports neither role.
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
                builder.setTitle("Accept the deal");

                if (Utils.checkIfUserIsInfluencer()) {
                    builder.setMessage("You have 5 days to do this deal.\nOnce completed you must share the url of the TikTok, Reel or Story in the ACCEPTED section of the related deal.\n\nIf you don't do it after 5 days it will automatically switch to the DECLINED section. Once completed you will receive your SBCoins 2 days later.");
                } else if (Utils.checkIfUserIsCurator()) {
                    builder.setMessage("You have 5 days to share a feedback in the deal card within the \"ACCEPTED\" section.\n\nIf you don't, it will automatically switch to the DECLINED section.\n\nIf completed, you will receive SBCoins 2 days later, feel free to share on your playlists & media, it is always appreciated.");
                }

                builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new EventBusPromotionDealsModif(holder.getBindingAdapterPosition(), "accepted", 0));
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        });

        // Declining works the same way as accepting. The message stays null when Utils reports
        // neither influencer nor curator, so the dialog shows its title and buttons only.
        holder.btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
                builder.setTitle("Decline deal");

                String message = null;
                if (Utils.checkIfUserIsInfluencer()) {
                    message = "Are you sure you want to decline the current deal?\n\nThis deal will go into your Declined section and cannot be taken back. The artist will be refunded.";
                } else {
                    if (Utils.checkIfUserIsCurator()) {
                        message = "Do you confirm that you don't want to review this track?\n\nYour account will not be credited and the deal cannot be taken back.\n";
                    }
                }
                builder.setMessage(message);
                builder.setPositiveButton("Decline", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new EventBusPromotionDealsModif(holder.getBindingAdapterPosition(), "declined", 0));
                    }
                });
                builder.setNegativeButton("Close", null);
                builder.show();
            }
        });

        // Progress values are whole seconds, with max 30 set in display, and are passed to
        // seekMediaPlayerTo unchanged. setProgress calls from the polling thread arrive with
        // fromUser false, so they never cause a seek. Drags on rows that don't own the player are
        // ignored.
        holder.progressbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && holder.getBindingAdapterPosition() == mSelectedPreviewPlayer) {
                    mediaPlayerHelper.seekMediaPlayerTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Tapping the title row opens urlTrack when the deal has one. Without a preview, display
        // shows that same URL as the title.
        holder.layoutTrackTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (arrayListDeals != null && arrayListDeals.get(holder.getBindingAdapterPosition()).getString("urlTrack") != null) {
                    Utils.openLink(null, arrayListDeals.get(holder.getBindingAdapterPosition()).getString("urlTrack"));
                }
            }
        });

        // The same button serves two roles. Influencers and curators submit the story link with
        // btnUrlProcess under the key "urlStoryInstagram". Other users get the rating dialog, and
        // that key is passed on to rateDeal as the type.
        holder.btnValidSocial1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.checkIfUserIsInfluencerOrCurator()) {
                    btnUrlProcess(holder.social1Url1, holder.social1Url1Edit, holder, holder.btnValidSocial1_1, holder.textBtnSocial1_1, holder.sentSocial1_1, "urlStoryInstagram");
                } else {
                    customDialogRate(holder.btnValidSocial1_1, holder.social1Url1, holder, "urlStoryInstagram");
                }
            }
        });

        holder.btnValidSocial1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // typeUrl becomes "urlReelInstagram" only when the bound deal requests a reel.
                // Otherwise it stays null and is passed on unchanged to btnUrlProcess or
                // customDialogRate.
                String typeUrl = null;
                if (holder.hasReel) {
                    typeUrl = "urlReelInstagram";
                }
                if (Utils.checkIfUserIsInfluencerOrCurator()) {
                    btnUrlProcess(holder.social1Url2, holder.social1Url2Edit, holder, holder.btnValidSocial1_2, holder.textBtnSocial1_2, holder.sentSocial1_2, typeUrl);
                } else {
                    customDialogRate(holder.btnValidSocial1_2, holder.social1Url2, holder, typeUrl);
                }
            }
        });

        holder.btnValidSocial2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.checkIfUserIsInfluencerOrCurator()) {
                    btnUrlProcess(holder.social2Url1, holder.social2Url1Edit, holder, holder.btnValidSocial2, holder.textBtnSocial2, holder.sentSocial2, "urlTiktok");
                } else {
                    customDialogRate(holder.btnValidSocial2, holder.social2Url1, holder, "urlTiktok");
                }
            }
        });

        // Rating the feedback uses the type "rateFeedback". initRateBtn checks a field of that
        // same name to hide the button once a rating exists.
        holder.btnRateFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogRate(holder.btnRateFeedback, holder.feedback_input, holder, "rateFeedback");
            }
        });

        holder.btnSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending requires testFieldWithoutEmoji to pass and at least 200 characters. The
                // button is disabled before the dialog opens so repeated taps can't queue a second
                // confirmation. The cancel listener enables it again, and sendFeedback does the
                // same itself when the save fails.
                if (CommonMethod.testFieldWithoutEmoji(holder.feedback_input, holder.feedback_edit, null) && checkLengthFeedback(holder.feedback_input, holder.feedback_edit)) {
                    holder.btnSendFeedback.setEnabled(false);
                    holder.btnSendFeedback.setClickable(false);
                    holder.btnSendFeedback.setFocusable(false);
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
                    builder.setTitle("Confirm");
                    builder.setMessage("You are about to send your feedback to the artist, are you sure?");
                    builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendFeedback(holder);
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            holder.btnSendFeedback.setEnabled(true);
                            holder.btnSendFeedback.setClickable(true);
                            holder.btnSendFeedback.setFocusable(true);
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                }
            }
        });

        // Opens FragmentBottomSheetModal for the deal at the current binding position, passing
        // true, the fragment, that position and the tab read back through
        // fragmentTabDeals.getTabDealItemAdapter().
        holder.settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentBottomSheetModal bottomSheetDialog = new FragmentBottomSheetModal(arrayListDeals.get(holder.getBindingAdapterPosition()), true, fragmentTabDeals, holder.getBindingAdapterPosition(), fragmentTabDeals.getTabDealItemAdapter().currentTab);
                bottomSheetDialog.show(InitialActivity.sActivity.getSupportFragmentManager(), "discovery_modal");
            }
        });

        // display runs after all listeners are wired and fills the card from the deal at i, the
        // position RecyclerView asked to bind.
        display(holder, arrayListDeals.get(i));

    }

    /**
     * The length counts the raw text, spaces included. For example, 199 characters sets the error
     * and returns false, while 200 clears any earlier error and returns true.
     */
    private boolean checkLengthFeedback(TextInputLayout input, TextInputEditText edit) {
        if (edit.getText().toString().length() >= 200) {
            input.setError(null);
            return true;
        } else {
            input.setError("Too short! At least 200 characters required.");
            return false;
        }
    }

    /**
     * Each call creates a fresh AnimatedVectorDrawableCompat from the resource id, puts it on
     * downloadingView and starts it. animationVector uses it first for the begin animation and
     * then for the finish animation.
     */
    private void swapAnimation(int animationId, ViewHolderDeal holder) {
        AnimatedVectorDrawableCompat ironmanAnimation =
                AnimatedVectorDrawableCompat.create(InitialActivity.sActivity, animationId);

        holder.downloadingView.setImageDrawable(ironmanAnimation);
        Animatable animatable = (Animatable) ironmanAnimation;
        animatable.start();
    }

    /**
     * The text goes into the in-memory deal under "feedbackValue" before saving. When the save
     * succeeds, the send button is hidden and animationVector marks the deal done. When it fails,
     * the button becomes usable again and a snackbar event is posted, but the put value stays on
     * the local object.
     */
    private void sendFeedback(ViewHolderDeal holder) {
        arrayListDeals.get(holder.getBindingAdapterPosition()).put("feedbackValue", holder.feedback_edit.getText().toString());
        arrayListDeals.get(holder.getBindingAdapterPosition()).saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    holder.btnSendFeedback.setVisibility(View.GONE);
                    animationVector(holder);
                } else {
                    holder.btnSendFeedback.setEnabled(true);
                    holder.btnSendFeedback.setClickable(true);
                    holder.btnSendFeedback.setFocusable(true);
                    EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                }
            }
        });
    }

    /**
     * The field must pass CommonMethod.testField and checkUrlField. It is disabled while the save
     * runs so it can't be edited in between. The URL is stored under type. On success the card
     * style comes from !sentBoolean, the value captured at click time, and the holder's sent flags
     * are not changed here. On failure the card returns to SEND and the field becomes editable
     * again.
     */
    private void btnUrlProcess(TextInputLayout layoutField, TextInputEditText social1Url1Edit, ViewHolderDeal holder, MaterialCardView btnValidSocial1, TextView textSend, Boolean sentBoolean, String type) {
        if (CommonMethod.testField(layoutField, social1Url1Edit, null) && CommonMethod.checkUrlField(layoutField, social1Url1Edit, null)) {
            layoutField.setErrorEnabled(false);
            layoutField.setEnabled(false);
            arrayListDeals.get(holder.getBindingAdapterPosition()).put(type, social1Url1Edit.getText().toString());
            arrayListDeals.get(holder.getBindingAdapterPosition()).saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        holder.toogleCardSend(btnValidSocial1, textSend, !sentBoolean);
                        // For example, with story and TikTok requested, saving the story link
                        // alone gives false because the TikTok field is still empty. After the
                        // TikTok link is saved as well, the check passes and animationVector
                        // starts.
                        if (checkIfAllFieldOKForAccepted(holder, arrayListDeals.get(holder.getBindingAdapterPosition()))) {
                            animationVector(holder);
                        }
                    } else {
                        holder.toogleCardSend(btnValidSocial1, textSend, false);
                        layoutField.setErrorEnabled(true);
                        layoutField.setEnabled(true);
                        EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                    }
                }
            });
        }
    }

    /**
     * animationLaunched keeps two quick successful saves from starting this twice. The done fields
     * are set locally first (dateDone now, isDone true, isAccepted and isDeclined false) and then
     * saved together in one call.
     */
    private void animationVector(ViewHolderDeal holder) {
        if (!holder.animationLaunched) {
            holder.downloadingView.setVisibility(View.VISIBLE);
            swapAnimation(R.drawable.avd_downloading_begin, holder);
            holder.animationLaunched = true;
            arrayListDeals.get(holder.getBindingAdapterPosition()).put("dateDone", Calendar.getInstance().getTime());
            arrayListDeals.get(holder.getBindingAdapterPosition()).put("isDone", true);
            arrayListDeals.get(holder.getBindingAdapterPosition()).put("isAccepted", false);
            arrayListDeals.get(holder.getBindingAdapterPosition()).put("isDeclined", false);

            arrayListDeals.get(holder.getBindingAdapterPosition()).saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // When saving the done state fails, the card is rolled back so the user can
                    // send again. The sent flags and the three cards go back to SEND, and the
                    // feedback button reappears when the deal asks for feedback.
                    if (e != null) {
                        holder.animationLaunched = false;
                        holder.downloadingView.setVisibility(View.GONE);
                        // Links/feedback are stored; sending again retries marking the deal done.
                        holder.sentSocial1_1 = false;
                        holder.sentSocial1_2 = false;
                        holder.sentSocial2 = false;
                        holder.toogleCardSend(holder.btnValidSocial1_1, holder.textBtnSocial1_1, false);
                        holder.toogleCardSend(holder.btnValidSocial1_2, holder.textBtnSocial1_2, false);
                        holder.toogleCardSend(holder.btnValidSocial2, holder.textBtnSocial2, false);
                        if (holder.hasFeedback) {
                            holder.btnSendFeedback.setVisibility(View.VISIBLE);
                            holder.btnSendFeedback.setEnabled(true);
                            holder.btnSendFeedback.setClickable(true);
                            holder.btnSendFeedback.setFocusable(true);
                        }
                        EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                        return;
                    }
                    // On success the finish animation swaps in after 1 second and clears
                    // animationLaunched. Both steps run through downloadingView's message queue.
                    holder.downloadingView.postDelayed(() -> {
                        swapAnimation(R.drawable.avd_downloading_finish, holder);
                        holder.animationLaunched = false;
                    }, 1000);
                    // The "done" event is posted 2.5 seconds after the save, once the finish
                    // animation has had time to play. The position is read when this runnable
                    // runs, not when it is posted.
                    holder.downloadingView.postDelayed(() -> {
                        EventBus.getDefault().post(new EventBusPromotionDealsModif(holder.getBindingAdapterPosition(), "done", 1));
                    }, 2500);
                }
            });
        }
    }

    /**
     * Returns false at the first requested item whose input text or saved field fails
     * UiUtils.checkIfStringNotNull. Items the deal doesn't request are skipped, so a deal
     * requesting none of the three returns true at once.
     */
    private boolean checkIfAllFieldOKForAccepted(ViewHolderDeal holder, ParseObject currentDeal) {
        if (holder.hasStory && (!UiUtils.checkIfStringNotNull(holder.social1Url1Edit.getText().toString()) || !UiUtils.checkIfStringNotNull(currentDeal.getString("urlStoryInstagram")))) {
            return false;
        } else if (holder.hasReel && (!UiUtils.checkIfStringNotNull(holder.social1Url2Edit.getText().toString()) || !UiUtils.checkIfStringNotNull(currentDeal.getString("urlReelInstagram")))) {
            return false;
        } else if (holder.hasTiktok && (!UiUtils.checkIfStringNotNull(holder.social2Url1Edit.getText().toString()) || !UiUtils.checkIfStringNotNull(currentDeal.getString("urlTiktok")))) {
            return false;
        }
        return true;
    }

    /**
     * The shared player's data source is compared with the given URL, and a null data source
     * counts as no match. Both play-button branches use this to choose between pause or resume and
     * loading a new track.
     */
    private boolean checkUrlPlayerIsPlaying(String urlTrackPreview) {
        return (mediaPlayerHelper.getDiscoveryMediaPlayer().getDataSource() != null && mediaPlayerHelper.getDiscoveryMediaPlayer().getDataSource().equals(urlTrackPreview));
    }

    /**
     * A deal counts as a feedback deal when requestFeedbackCurator is set. display and
     * initFieldDone use this to swap the platform-link layout for the feedback layout.
     */
    private boolean checkIfDealIsFeedback(ParseObject deal) {
        return deal.getBoolean("requestFeedbackCurator");
    }

    /**
     * A preview exists exactly when urlTrackPreview is non-null. Both display and the play button
     * rely on this same test.
     */
    private boolean checkIfDealHasPreview(ParseObject deal) {
        return deal.getString("urlTrackPreview") != null;
    }

    /**
     * Fills the card in order: header by role, direction text, player, feedback or promotion
     * buttons, requested items, then the parts specific to each tab. Holders are recycled, so most
     * branches set visibility both ways.
     */
    public void display(ViewHolderDeal holder, ParseObject deal) {
        if (deal != null) {
            // Influencers and curators see the artist's name, music styles and stage image. Other
            // users, and only while InitialActivity.appManaged is non-null, see the influencer's
            // name, categories and profile image.
            if (Utils.checkIfUserIsInfluencerOrCurator()) {
                holder.nameUser.setText(deal.getString("artistName"));
                holder.setMusicStyle(deal);
                if (deal.getParseObject("artistStage") != null && deal.getParseObject("artistStage").getParseFile("Image") != null) {
                    Picasso.get().load(deal.getParseObject("artistStage").getParseFile("Image").getUrl()).into(holder.imageUser);
                }
            } else {
                if (InitialActivity.appManaged != null) {
                    holder.nameUser.setText(deal.getString("influencerName"));
                    holder.setCategoryIf(deal);
                    if (deal.getParseObject("influencerProfile") != null && deal.getParseObject("influencerProfile").getParseFile("imgUser") != null) {
                        Picasso.get().load(deal.getParseObject("influencerProfile").getParseFile("imgUser").getUrl()).into(holder.imageUser);
                    }
                }
            }

            if (deal.getString("direction") != null) {
                holder.layout_deal_direction.setVisibility(View.VISIBLE);
                holder.content_text_dealinfo.setText(deal.getString("direction"));
                // While a finger is down on the direction text, the parent is told not to
                // intercept touches, so the text scrolls inside the card instead of the list
                // scrolling. ACTION_UP releases that. Masking with ACTION_MASK ignores the
                // pointer-index bits, and returning false lets the view handle the event as usual.
                holder.content_text_dealinfo.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (v.getId() == R.id.content_text_dealinfo) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        return false;
                    }
                });
                // The same scroll handling is attached to the feedback input, but only in this
                // branch, when the deal has a direction.
                holder.feedback_edit.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (v.getId() == R.id.feedback_edit) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        return false;
                    }
                });
            } else {
                holder.layout_deal_direction.setVisibility(View.GONE);
            }

            // With a preview, the seek bar is capped at 30 seconds and the icon shows whether this
            // row owns the player. Without one, the player is hidden and the title shows the raw
            // urlTrack.
            if (checkIfDealHasPreview(deal)) {
                holder.layoutPlayer.setVisibility(View.VISIBLE);
                holder.progressbar.setMax(30);
                if (holder.getBindingAdapterPosition() == mSelectedPreviewPlayer) {
                    holder.imagePlayerPlay.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_pause_promotion));
                } else {
                    holder.imagePlayerPlay.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_play));
                }
                holder.trackTitle.setText(deal.getString("trackTitle"));
            } else {
                holder.layoutPlayer.setVisibility(View.GONE);
                holder.trackTitle.setText(deal.getString("urlTrack"));
            }

            // A feedback deal hides the requested-platform text and the decline button, relabels
            // the accept button and sets hasFeedback. initRequestValue then resets and recomputes
            // all four flags from the same keys, so hasFeedback stays true for these deals.
            if (checkIfDealIsFeedback(deal)) {
                holder.requestPromotion.setVisibility(View.GONE);
                holder.requestPromotionValue.setVisibility(View.GONE);
                holder.btnDecline.setVisibility(View.GONE);
                holder.btnAccept.setText("Do a feedback");
                holder.hasFeedback = true;
            } else {
                holder.requestPromotion.setVisibility(View.VISIBLE);
                holder.requestPromotionValue.setVisibility(View.VISIBLE);
                holder.btnDecline.setVisibility(View.VISIBLE);
                holder.btnAccept.setText("Accept");
            }

            // This has to run before the switch, because initFieldSocial, btnUrlProcess and the
            // completion check all read the has flags it computes.
            holder.initRequestValue(deal, holder);
            holder.setRequestValueConcat(deal);

            // Case 0 counts down 4 days from the creation date and shows the accept and decline
            // buttons only to influencers and curators. Case 1 counts down 5 days from
            // dateAccepted, or from creation when that date is missing.
            switch (currentTab) {
                case 0:
                    holder.dateTitle.setText("Time left to accept: ");
                    holder.setTimeLeft(deal, 4);
                    if (Utils.checkIfUserIsInfluencerOrCurator()) {
                        holder.layoutBtnNew.setVisibility(View.VISIBLE);
                    }
                    holder.layoutUrlAccepted.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.dateTitle.setText("Time left to do: ");
                    holder.layoutBtnNew.setVisibility(View.GONE);
                    holder.setTimeLeft(deal, 5);
                    // In the accepted tab, curators get the feedback area and send button.
                    // Influencers get only the link inputs their deal requests, and saved links
                    // show as SENT because isAccepted is true.
                    if (Utils.checkIfUserIsInfluencerOrCurator()) {
                        if (Utils.checkIfUserIsCurator()) {
                            holder.layoutUrlAccepted.setVisibility(View.VISIBLE);
                            holder.layout_feedback.setVisibility(View.VISIBLE);
                            holder.btnSendFeedback.setVisibility(View.VISIBLE);
                        } else {
                            holder.layoutUrlAccepted.setVisibility(View.VISIBLE);
                            holder.initFieldSocial(holder);
                            holder.initUrlField(deal, true);
                        }
                    }
                    break;

                // In the done tab, the link fields are filled but not marked SENT. initFieldDone
                // then applies the final state for each role, and initRateBtn runs after it so
                // that it can hide rate buttons for items already rated.
                case 2:
                    holder.dateTitle.setText("Done: ");
                    holder.layoutBtnNew.setVisibility(View.GONE);
                    holder.layoutUrlAccepted.setVisibility(View.VISIBLE);
                    if (deal.getDate("dateDone") != null) {
                        holder.dateValue.setText(format.format(deal.getDate("dateDone").getTime()));
                    }
                    holder.initFieldSocial(holder);
                    holder.initUrlField(deal, false);
                    holder.initFieldDone(holder, deal);
                    holder.initRateBtn(deal, holder);
                    break;

                // Declined cards only change the date line and hide the accept and decline
                // buttons.
                case 3:
                    holder.dateTitle.setText("Declined: ");
                    if (deal.getDate("dateDeclined") != null) {
                        holder.dateValue.setText(format.format(deal.getDate("dateDeclined").getTime()));
                    }
                    holder.layoutBtnNew.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * The URL is loaded only when the helper's testIfPlaying and resetPlayer both return true for
     * the shared player. Loading sets the data source and prepares asynchronously. When
     * preparation finishes, the listener caps the seek bar at 30, starts polling and begins
     * playback.
     */
    private void setTrackToPlayer(String url, ViewHolderDeal holder) {
        if (mediaPlayerHelper != null) {
            try {
                if (mediaPlayerHelper.testIfPlaying(mediaPlayerHelper.getDiscoveryMediaPlayer())) {
                    if (mediaPlayerHelper.resetPlayer(mediaPlayerHelper.getDiscoveryMediaPlayer())) {
                        mediaPlayerHelper.resetPlayer(mediaPlayerHelper.getDiscoveryMediaPlayer());
                        mediaPlayerHelper.getDiscoveryMediaPlayer().setDataSource(url);
                        mediaPlayerHelper.getDiscoveryMediaPlayer().prepareAsync();
                        mediaPlayerHelper.getDiscoveryMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer player) {
                                if (holder.progressbar != null) {
                                    holder.progressbar.setMax(30);
                                }
                                startThreadProgressBar(holder);
                                mediaPlayerHelper.playMediaPlayer(false);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // An IOException from setDataSource puts back the play icon and posts a snackbar
                // event, so the user can tap again.
                Timber.i("error player illegal state test isPlaying");
                e.printStackTrace();
                holder.imagePlayerPlay.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_play));
                // Posted rather than assigned directly so that it runs after the play-button
                // handler records this row as selected, leaving the selection at -1.
                mHandler.post(() -> mSelectedPreviewPlayer = -1);
                EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
            }
        }
    }

    /**
     * The position and the stop flag are reset before the thread starts, so an earlier stop can't
     * end the new loop at once. Each pass takes about 500 ms. The loop ends when the position
     * reaches 31 seconds or the flag is set, and only a stop changes the icon.
     */
    private void startThreadProgressBar(ViewHolderDeal holder) {
        mCurrentPosition = 0;
        FragmentPromotionDeals.stopThreadPlayer = false;
        threadUpdateProgressBar = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mCurrentPosition <= 30 && !FragmentPromotionDeals.stopThreadPlayer) {
                    threadUpdate(holder);
                }

                if (FragmentPromotionDeals.stopThreadPlayer) {
                    // The icon change is posted to the view's thread, and it applies only if this
                    // row still owns the player, because the holder may have been rebound to
                    // another deal.
                    holder.imagePlayerPlay.post(() -> {
                        if (holder.getBindingAdapterPosition() == mSelectedPreviewPlayer) {
                            holder.imagePlayerPlay.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_play));
                        }
                    });
                }
            }
        });
        threadUpdateProgressBar.start();
    }

    /**
     * Runs on the polling thread. Milliseconds become whole seconds by integer division, so for
     * example 12750 becomes 12. If getCurrentPosition throws, the error is logged and the previous
     * value is kept, so the loop goes on.
     */
    private void threadUpdate(ViewHolderDeal holder) {
        if (mediaPlayerHelper.getDiscoveryMediaPlayer() != null) {
            try {
                mCurrentPosition = mediaPlayerHelper.getDiscoveryMediaPlayer().getCurrentPosition() / 1000;
            } catch (Exception e) {
                Timber.i("discovery error currentposition");
            }
        }
        // The posted runnable reads mCurrentPosition when it runs on the main thread, not when it
        // is posted. It skips rows that no longer own the player.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (holder.getBindingAdapterPosition() == mSelectedPreviewPlayer) {
                    holder.progressbar.setProgress(mCurrentPosition);
                }
            }
        });
        try {
            // With this sleep the bar updates about twice a second. An interruption is only
            // printed, and the loop continues.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons get null listeners and are replaced after show(), because getButton returns
     * null before the dialog is shown. Replacing the button's own click listener also stops the
     * dialog from closing by itself, so Ok closes it only after the rating calls. The rating
     * starts at 4.
     */
    public void customDialogRate(MaterialCardView btnSocial, TextInputLayout field, ViewHolderDeal holder, String type) {
        View dialogView = InitialActivity.sActivity.getLayoutInflater().inflate(R.layout.promotion_dialog_rating_deals, null);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
        builder.setTitle("Rate this deal");
        builder.setView(dialogView);

        TextView textRating = dialogView.findViewById(R.id.textRating);
        RatingBar simpleRatingBar = dialogView.findViewById(R.id.simpleRatingBar);

        simpleRatingBar.setRating(4F);
        textRating.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        textRating.setText("Tell us if you are satisfied with this promotion.");

        simpleRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // A rating of 0 or 0.5 is raised to 1, so the lowest value ever submitted is 1.
                if (v == 0F || v == 0.5) {
                    simpleRatingBar.setRating(1F);
                }
            }
        });
        AlertDialog progressDialog = builder.create();
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
        progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", (DialogInterface.OnClickListener) null);

        progressDialog.show();

        progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.dismiss();
            }
        });

        progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PromotionAPI promotionAPI = new PromotionAPI();
                // rateInfluencer runs only when the deal has an influencerProfile with a
                // promotionUserConfiguration. rateDeal always runs with the deal and type.
                // Afterwards the rate button is hidden and the field gets the check icon.
                if (arrayListDeals.get(holder.getBindingAdapterPosition()).getParseObject("influencerProfile") != null && arrayListDeals.get(holder.getBindingAdapterPosition()).getParseObject("influencerProfile").getParseObject("promotionUserConfiguration") != null) {
                    promotionAPI.rateInfluencer(simpleRatingBar.getRating(), arrayListDeals.get(holder.getBindingAdapterPosition()).getParseObject("influencerProfile").getParseObject("promotionUserConfiguration"));
                }

                promotionAPI.rateDeal(simpleRatingBar.getRating(), arrayListDeals.get(holder.getBindingAdapterPosition()), type);

                progressDialog.dismiss();
                btnSocial.setVisibility(View.GONE);
                holder.initEndIconTextField(field);
            }
        });
    }

    /**
     * Caches every view of the card and keeps per-row state. The has flags are recomputed on each
     * bind by initRequestValue. The sent flags come from saved URLs in initUrlField and are reset
     * when marking a deal done fails.
     */
    public class ViewHolderDeal extends RecyclerView.ViewHolder {

        ImageView imageUser;
        ImageView settings;
        ImageView imagePlayerPlay;
        ImageView imagePlayerPause;
        TextView nameUser;
        TextView categoryUser;
        TextView dateTitle;
        TextView dateValue;
        TextView requestPromotion;
        TextView requestPromotionValue;

        TextView trackTitle;
        TextView header;
        TextView content_text_dealinfo;
        AppCompatSeekBar progressbar;

        LinearLayout layoutBtnNew;
        RelativeLayout layoutUrlAccepted;
        LinearLayout layoutPlayer;
        MaterialCardView layout_deal_direction;
        MaterialCardView card_item;

        TextInputLayout social1Url1;
        TextInputLayout social2Url1;
        TextInputLayout social1Url2;

        TextInputEditText social1Url1Edit;
        TextInputEditText social2Url1Edit;
        TextInputEditText social1Url2Edit;

        MaterialCardView btnValidSocial1_1;
        MaterialCardView btnValidSocial1_2;
        MaterialCardView btnValidSocial2;

        RelativeLayout social1Url2Layout;
        RelativeLayout social1Url1Layout;
        RelativeLayout social2Url1Layout;

        TextView textBtnSocial1_1;
        TextView textBtnSocial1_2;
        TextView textBtnSocial2;


        TextInputEditText feedback_edit;
        MaterialButton btnSendFeedback;
        TextInputLayout feedback_input;
        MaterialCardView btnRateFeedback;
        TextView textRateFeedback;

        MaterialButton btnAccept;
        MaterialButton btnDecline;
        ImageView downloadingView;

        /**
         * These are boxed Booleans. btnUrlProcess receives their value at click time and uses it
         * to pick the card style.
         */
        Boolean sentSocial1_1 = false;
        Boolean sentSocial1_2 = false;
        Boolean sentSocial2 = false;
        Boolean sentFeedback = false;

        LinearLayout layoutTrackTitle;
        RelativeLayout layout_feedback;
        MaterialCardView layout_feedback_card;

        /**
         * Record which items the bound deal requests. initRequestValue clears them and then sets
         * them again on every bind.
         */
        boolean hasStory = false, hasReel = false, hasTiktok = false, hasFeedback = false;

        /**
         * Set while the done animation runs. It is cleared when the finish animation swaps in, or
         * when saving the done state fails.
         */
        boolean animationLaunched = false;

        ViewHolderDeal(View v) {
            super(v);
            imageUser = v.findViewById(R.id.imageUser);
            settings = v.findViewById(R.id.settings);
            imagePlayerPlay = v.findViewById(R.id.imagePlayerPlay);
            imagePlayerPause = v.findViewById(R.id.imagePlayerPause);
            nameUser = v.findViewById(R.id.nameUser);
            categoryUser = v.findViewById(R.id.categoryUser);
            dateTitle = v.findViewById(R.id.dateTitle);
            dateValue = v.findViewById(R.id.dateValue);
            requestPromotion = v.findViewById(R.id.requestPromotion);
            requestPromotionValue = v.findViewById(R.id.requestPromotionValue);

            trackTitle = v.findViewById(R.id.trackTitle);
            header = v.findViewById(R.id.header);
            content_text_dealinfo = v.findViewById(R.id.content_text_dealinfo);
            progressbar = v.findViewById(R.id.progressbar);

            layoutBtnNew = v.findViewById(R.id.layoutBtnNew);
            layoutUrlAccepted = v.findViewById(R.id.layoutUrlAccepted);
            layoutPlayer = v.findViewById(R.id.layoutPlayer);
            layout_deal_direction = v.findViewById(R.id.layout_deal_direction);
            card_item = v.findViewById(R.id.card_item);

            social1Url1 = v.findViewById(R.id.social1Url1);
            social2Url1 = v.findViewById(R.id.social2Url1);
            social1Url2 = v.findViewById(R.id.social1Url2);

            social1Url1Edit = v.findViewById(R.id.social1Url1Edit);
            social2Url1Edit = v.findViewById(R.id.social2Url1Edit);
            social1Url2Edit = v.findViewById(R.id.social1Url2Edit);

            btnValidSocial1_1 = v.findViewById(R.id.btnValidSocial1_1);
            btnValidSocial1_2 = v.findViewById(R.id.btnValidSocial1_2);
            btnValidSocial2 = v.findViewById(R.id.btnValidSocial2);

            social1Url2Layout = v.findViewById(R.id.social1Url2Layout);
            social1Url1Layout = v.findViewById(R.id.social1Url1Layout);
            social2Url1Layout = v.findViewById(R.id.social2Url1Layout);

            textBtnSocial1_1 = v.findViewById(R.id.textBtnSocial1_1);
            textBtnSocial1_2 = v.findViewById(R.id.textBtnSocial1_2);
            textBtnSocial2 = v.findViewById(R.id.textBtnSocial2);

            feedback_edit = v.findViewById(R.id.feedback_edit);
            btnSendFeedback = v.findViewById(R.id.btnSendFeedback);
            feedback_input = v.findViewById(R.id.feedback_input);
            btnRateFeedback = v.findViewById(R.id.btnRateFeedback);
            textRateFeedback = v.findViewById(R.id.textRateFeedback);

            btnAccept = v.findViewById(R.id.btnAccept);
            btnDecline = v.findViewById(R.id.btnDecline);

            downloadingView = v.findViewById(R.id.downloading);

            layoutTrackTitle = v.findViewById(R.id.layoutTrackTitle);
            layout_feedback = v.findViewById(R.id.layout_feedback);
            layout_feedback_card = v.findViewById(R.id.layout_feedback_card);

            layout_deal_direction.setElevation(0);
            card_item.setElevation(0);
            btnRateFeedback.setElevation(0);

            layout_feedback_card.setElevation(0);

            // Web URLs in the feedback become clickable spans. Linkify runs on the current text,
            // and the TextWatcher runs it again after every edit so that newly typed URLs get
            // spans too.
            feedback_edit.setLinksClickable(true);
            feedback_edit.setAutoLinkMask(Linkify.WEB_URLS);
            feedback_edit.setMovementMethod(MyMovementMethod.getInstance());
            Linkify.addLinks(feedback_edit, Linkify.WEB_URLS);
            feedback_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    Linkify.addLinks(s, Linkify.WEB_URLS);
                }
            });

            // Fonts are applied only when InitialActivity.sActivity exists. Otherwise these views
            // keep the layout's fonts.
            if (InitialActivity.sActivity != null) {
                dateTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
                requestPromotion.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
                nameUser.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
                requestPromotionValue.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
                dateValue.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
                trackTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            }
        }

        /**
         * Sets the final state of a done card by role. Influencers get read-only link fields with
         * check icons. Curators get the feedback area with a check icon and no rate button.
         * Everyone else gets RATE buttons, on the feedback for feedback deals and otherwise on the
         * three link cards.
         */
        private void initFieldDone(ViewHolderDeal holder, ParseObject deal) {
            if (Utils.checkIfUserIsInfluencer()) {
                btnValidSocial1_1.setVisibility(View.GONE);
                btnValidSocial1_2.setVisibility(View.GONE);
                btnValidSocial2.setVisibility(View.GONE);
                initEndIconTextField(social1Url1);
                initEndIconTextField(social1Url2);
                initEndIconTextField(social2Url1);
                social1Url1.setEnabled(false);
                social1Url2.setEnabled(false);
                social2Url1.setEnabled(false);
            } else {
                if (Utils.checkIfUserIsCurator()) {
                    layout_feedback.setVisibility(View.VISIBLE);
                    btnRateFeedback.setVisibility(View.GONE);
                    initEndIconTextField(feedback_input);
                } else {
                    if (checkIfDealIsFeedback(deal)) {
                        btnRateFeedback.setVisibility(View.VISIBLE);
                        toogleRateBtn(btnRateFeedback, textRateFeedback, feedback_input, feedback_edit, holder, true);
                    } else {
                        toogleRateBtn(btnValidSocial1_1, textBtnSocial1_1, social1Url1, social1Url1Edit, holder, true);
                        toogleRateBtn(btnValidSocial1_2, textBtnSocial1_2, social1Url2, social1Url2Edit, holder, true);
                        toogleRateBtn(btnValidSocial2, textBtnSocial2, social2Url1, social2Url1Edit, holder, true);
                    }
                }
            }
        }

        /**
         * When isDone is true, the button is shown with RATE and the input is made non-focusable,
         * so tapping it reaches the link-opening click listener instead of starting text entry.
         * When it is false, the button is hidden and the field gets the check icon, meaning the
         * item is settled.
         */
        private void toogleRateBtn(MaterialCardView btn, TextView textSend, TextInputLayout layout, TextInputEditText edit, ViewHolderDeal holder, boolean isDone) {
            if (isDone) {
                btn.setVisibility(View.VISIBLE);
                layout.setEnabled(true);
                edit.setFocusable(false);
                textSend.setText("RATE");
            } else {
                btn.setVisibility(View.GONE);
                holder.initEndIconTextField(layout);
            }
        }

        /**
         * Each rating field that is present means that item was already rated. Its button is
         * hidden and its field gets the check icon.
         */
        private void initRateBtn(ParseObject deal, ViewHolderDeal holder) {
            if (deal.getNumber("rateStoryInstagram") != null) {
                toogleRateBtn(btnValidSocial1_1, textBtnSocial1_1, social1Url1, social1Url1Edit, holder, false);
            }
            if (deal.getNumber("rateReelInstagram") != null) {
                toogleRateBtn(btnValidSocial1_2, textBtnSocial1_2, social1Url2, social1Url2Edit, holder, false);
            }
            if (deal.getNumber("rateTiktok") != null) {
                toogleRateBtn(btnValidSocial2, textBtnSocial2, social2Url1, social2Url1Edit, holder, false);
            }
            if (deal.getNumber("rateFeedback") != null) {
                toogleRateBtn(btnRateFeedback, textRateFeedback, feedback_input, feedback_edit, holder, false);
            }
        }

        /**
         * For example, with urlTiktok saved and isAccepted true: sentSocial2 becomes true, the
         * text is filled in, the card shows SENT and ignores taps, and the field is disabled.
         * Fields with no saved URL are cleared and enabled, because the holder may still show text
         * from an earlier row.
         */
        private void initUrlField(ParseObject deal, boolean isAccepted) {
            if (deal != null) {
                if (deal.getString("urlStoryInstagram") != null) {
                    sentSocial1_1 = true;
                    social1Url1Edit.setText(deal.getString("urlStoryInstagram"));
                    toogleCardSend(btnValidSocial1_1, textBtnSocial1_1, isAccepted);
                    toogleUrlField(social1Url1, false);
                } else {
                    sentSocial1_1 = false;
                    social1Url1Edit.setText(null);
                    toogleCardSend(btnValidSocial1_1, textBtnSocial1_1, false);
                    toogleUrlField(social1Url1, true);
                }
                if (deal.getString("urlReelInstagram") != null) {
                    sentSocial1_2 = true;
                    social1Url2Edit.setText(deal.getString("urlReelInstagram"));
                    toogleCardSend(btnValidSocial1_2, textBtnSocial1_2, isAccepted);
                    toogleUrlField(social1Url2, false);
                } else {
                    sentSocial1_2 = false;
                    social1Url2Edit.setText(null);
                    toogleCardSend(btnValidSocial1_2, textBtnSocial1_2, false);
                    toogleUrlField(social1Url2, true);
                }
                if (deal.getString("urlTiktok") != null) {
                    sentSocial2 = true;
                    social2Url1Edit.setText(deal.getString("urlTiktok"));
                    toogleCardSend(btnValidSocial2, textBtnSocial2, isAccepted);
                    toogleUrlField(social2Url1, false);
                } else {
                    sentSocial2 = false;
                    social2Url1Edit.setText(null);
                    toogleCardSend(btnValidSocial2, textBtnSocial2, false);
                    toogleUrlField(social2Url1, true);
                }
                // Saved feedback is locked: no touch focus, no long click, focus cleared, and grey
                // text for curators. Without saved feedback, the input goes back to editable black
                // text.
                if (deal.getString("feedbackValue") != null) {
                    feedback_edit.setText(deal.getString("feedbackValue"));
                    if (Utils.checkIfUserIsCurator()) {
                        feedback_edit.setTextColor(InitialActivity.sActivity.getResources().getColor(R.color.gray_notfocused));
                    }
                    feedback_edit.setFocusableInTouchMode(false);
                    feedback_edit.setLongClickable(false);
                    feedback_edit.clearFocus();
                } else {
                    feedback_edit.setText(null);
                    feedback_edit.setTextColor(InitialActivity.sActivity.getResources().getColor(R.color.black));
                    feedback_edit.setFocusableInTouchMode(true);
                    feedback_edit.setLongClickable(true);
                }
            }
        }

        /**
         * Turns the enabled and clickable states on or off together, so a field that has been
         * submitted accepts neither typing nor taps.
         */
        private void toogleUrlField(TextInputLayout socialUrl1, boolean toogle) {
            socialUrl1.setEnabled(toogle);
            socialUrl1.setClickable(toogle);
        }

        /**
         * Adds the check_circle end icon tinted insta_violet. The same colour is listed for both
         * the enabled and pressed states. Nothing happens when InitialActivity.sActivity is null.
         */
        private void initEndIconTextField(TextInputLayout social) {
            if (InitialActivity.sActivity != null) {
                int color = InitialActivity.sActivity.getResources().getColor(R.color.insta_violet);
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{android.R.attr.state_pressed} // pressed
                };

                int[] colors = new int[]{
                        color,
                        color
                };

                ColorStateList myList = new ColorStateList(states, colors);

                social.setEndIconDrawable(R.drawable.check_circle_24);
                social.setEndIconTintList(myList);
            }
        }

        /**
         * When true, the card is filled insta_violet with no stroke and white SENT text. When
         * false, it is white with a 1.5 dp stroke, for example 4 px at density 3.0 because 4.5 is
         * cast down, and black SEND text. The card is clickable only in the SEND state.
         */
        private void toogleCardSend(MaterialCardView btnSocial, TextView textBtnSocial, Boolean toogle) {
            if (toogle) {
                btnSocial.setCardBackgroundColor(InitialActivity.sActivity.getResources().getColor(R.color.insta_violet));
                btnSocial.setStrokeWidth(0);
                textBtnSocial.setTextColor(InitialActivity.sActivity.getResources().getColor(R.color.white));
                textBtnSocial.setText("SENT");
            } else {
                btnSocial.setCardBackgroundColor(InitialActivity.sActivity.getResources().getColor(R.color.white));
                btnSocial.setStrokeWidth((int) (1.5 * InitialActivity.sActivity.getResources().getDisplayMetrics().density));
                textBtnSocial.setTextColor(InitialActivity.sActivity.getResources().getColor(R.color.black));
                textBtnSocial.setText("SEND");
            }
            btnSocial.setClickable(!toogle);
        }

        /**
         * Shows one input per requested item, with its icon and hint, and shows the feedback area
         * only for feedback deals. Every caller passes this same holder, so the flags read here
         * are the ones initRequestValue set.
         */
        private void initFieldSocial(ViewHolderDeal holder) {
            Timber.i("hasReel test " + holder.getBindingAdapterPosition() + "   ... " + holder.hasReel);
            if (holder.hasStory) {
                holder.social1Url1Layout.setVisibility(View.VISIBLE);
                holder.social1Url1.setStartIconDrawable(R.drawable.ic_promotion_instagram_24);
                holder.social1Url1.setHint("Url of your Story");
            } else {
                holder.social1Url1Layout.setVisibility(View.GONE);
            }

            if (holder.hasReel) {
                holder.social1Url2Layout.setVisibility(View.VISIBLE);
                holder.social1Url2.setStartIconDrawable(R.drawable.ic_promotion_instagram_24);
                holder.social1Url2.setHint("Url of your Reel");
            } else {
                holder.social1Url2Layout.setVisibility(View.GONE);
            }

            if (holder.hasTiktok) {
                holder.social2Url1Layout.setVisibility(View.VISIBLE);
                holder.social2Url1.setStartIconDrawable(R.drawable.ic_promotion_tiktok_24);
                holder.social2Url1.setHint("Url of your Tiktok");
            } else {
                holder.social2Url1Layout.setVisibility(View.GONE);
            }

            if (holder.hasFeedback) {
                holder.layout_feedback.setVisibility(View.VISIBLE);
            } else {
                holder.layout_feedback.setVisibility(View.GONE);
            }
        }

        /**
         * The flags are cleared first because the holder may still carry an earlier deal's values.
         * For example, a deal with requestTiktok and requestFeedbackCurator set ends up with
         * hasTiktok and hasFeedback true and the other two false.
         */
        private void initRequestValue(ParseObject deal, ViewHolderDeal holder) {
            holder.hasReel = false;
            holder.hasTiktok = false;
            holder.hasFeedback = false;
            holder.hasStory = false;
            ArrayList<String> requestValueList = new ArrayList<>();
            requestValueList.add("requestTiktok");
            requestValueList.add("requestStoryInstagram");
            requestValueList.add("requestReelInstagram");
            requestValueList.add("requestFeedbackCurator");
            for (int i = 0; i < requestValueList.size(); i++) {
                if (deal.getBoolean(requestValueList.get(i))) {
                    switch (requestValueList.get(i)) {
                        case "requestStoryInstagram":
                            holder.hasStory = true;
                            break;
                        case "requestReelInstagram":
                            holder.hasReel = true;
                            break;
                        case "requestTiktok":
                            holder.hasTiktok = true;
                            break;
                        case "requestFeedbackCurator":
                            holder.hasFeedback = true;
                            break;
                    }
                }
            }
        }

        /**
         * The story and reel flags give one combined label or a single one, then each set entry of
         * the list adds " + " once count passes 1. For example, story, reel and TikTok give "Story
         * + Reel Instagram + TikTok", TikTok alone gives "TikTok", and nothing set gives empty
         * text.
         */
        private void setRequestValueConcat(ParseObject deal) {
            int count = 0;
            StringBuilder requestValue = new StringBuilder();
            ArrayList<String> requestValueList = new ArrayList<>();
            requestValueList.add("requestTiktok");

            if (deal.getBoolean("requestStoryInstagram") && deal.getBoolean("requestReelInstagram")) {
                requestValue.append("Story + Reel Instagram");
                count++;
            } else {
                if (deal.getBoolean("requestStoryInstagram")) {
                    requestValue.append("Story Instagram");
                    count++;
                } else {
                    if (deal.getBoolean("requestReelInstagram")) {
                        requestValue.append("Reel Instagram");
                        count++;
                    }
                }
            }
            for (int i = 0; i < requestValueList.size(); i++) {
                if (deal.getBoolean(requestValueList.get(i))) {
                    count++;
                    if (count > 1) {
                        requestValue.append(" + ");
                    }
                    if ("requestTiktok".equals(requestValueList.get(i))) {
                        requestValue.append("TikTok");
                    }
                }
            }
            requestPromotionValue.setText(requestValue);
        }

        /**
         * The countdown starts from the creation date for 4 days, and for other values from
         * dateAccepted when present. For example, 4 days from creation viewed 2.3 days later
         * leaves 1.7, which ceil shows as "2 days". Less than one day left, including a passed
         * deadline, shows the short-time text.
         */
        private void setTimeLeft(ParseObject promotionInfluencerDeal, int numberOfDays) {
            Calendar now = Calendar.getInstance();
            Calendar calculatedDate = Calendar.getInstance();

            if (numberOfDays == 4) {
                calculatedDate.setTime(promotionInfluencerDeal.getCreatedAt());
            } else if (promotionInfluencerDeal.getDate("dateAccepted") != null) {
                calculatedDate.setTime(promotionInfluencerDeal.getDate("dateAccepted"));
            } else {
                calculatedDate.setTime(promotionInfluencerDeal.getCreatedAt());
            }
            calculatedDate.add(Calendar.DAY_OF_MONTH, numberOfDays);

            // The millisecond difference is converted to fractional days. A passed deadline gives
            // a negative value, which takes the first branch.
            double dateRemaining = ((calculatedDate.getTime().getTime() - now.getTime().getTime()) / 1000.0 / 60.0 / 60.0 / 24.0);

            if (dateRemaining < 1) {
                dateValue.setText("Little time left");
            } else {
                int dayRemaining = (int) Math.ceil(dateRemaining);
                dateValue.setText(dayRemaining + " days");
            }
        }

        /**
         * Joins the categories with ", ", so for example ["Pop", "Rap"] gives "Pop, Rap" and an
         * empty list gives empty text. When any object along the chain is missing, categoryUser
         * keeps its previous text.
         */
        private void setCategoryIf(ParseObject deal) {
            if (deal != null && deal.getParseObject("influencerProfile") != null && deal.getParseObject("influencerProfile").getParseObject("promotionUserConfiguration") != null &&
                    deal.getParseObject("influencerProfile").getParseObject("promotionUserConfiguration").<String>getList("category") != null) {
                List<String> listCategory = deal.getParseObject("influencerProfile").getParseObject("promotionUserConfiguration").getList("category");
                StringBuilder categoryConcat = new StringBuilder();

                if (listCategory != null && listCategory.size() != 0) {
                    for (int i = 0; i < listCategory.size(); i++) {
                        String category = listCategory.get(i);
                        categoryConcat.append(category);
                        if (i != listCategory.size() - 1) {
                            categoryConcat.append(", ");
                        }
                    }
                }
                categoryUser.setText(categoryConcat);
            }
        }

        /**
         * Each style code is mapped through StyleMusicAPI.mapstyle, lowercased, and given an
         * uppercase first character. The regex "." in replaceFirst matches that first character.
         * For example, a mapped "HIP HOP" becomes "Hip hop". The last code is handled separately
         * so no trailing ", " is left. A code missing from the map throws a NullPointerException,
         * which is caught, leaving the earlier text.
         */
        private void setMusicStyle(ParseObject deal) {
            if (deal != null && deal.getParseObject("artistStage") != null) {
                List<String> listdeal = deal.getParseObject("artistStage").getList("MusicStyles");
                if (listdeal != null && listdeal.size() != 0) {
                    try {
                        String artistStyleInitial;
                        String artistStyleConcat = "";
                        for (int i = 0; i < listdeal.size() - 1; i++) {
                            artistStyleInitial = StyleMusicAPI.mapstyle.get(listdeal.get(i)).toLowerCase();
                            artistStyleConcat += artistStyleInitial.replaceFirst(".", ("" + artistStyleInitial.charAt(0)).toUpperCase()) + ", ";
                        }
                        artistStyleInitial = StyleMusicAPI.mapstyle.get(listdeal.get(listdeal.size() - 1)).toLowerCase();
                        artistStyleConcat += artistStyleInitial.replaceFirst(".", ("" + artistStyleInitial.charAt(0)).toUpperCase());
                        categoryUser.setText(artistStyleConcat);
                    } catch (NullPointerException e) {

                    }
                }
            }
        }
    }
}
