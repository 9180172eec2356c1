/*
 * Shows a bottom sheet of actions for either a discovery post or a promotion deal; the constructor
 * that was used sets `fromPromotion` and the objects each mode works on. `onCreateView` inflates
 * the buttons, then picks which ones are visible and wires their listeners for the chosen mode,
 * plus the go-to-stage and go-to-profile buttons shared by both. Most actions change Parse objects
 * or the user's lists through `UserAPI`, save in the background, and report back by posting
 * EventBus events for navigation, popups and snackbars. `fromStage` is shared state: it is passed
 * in for discoveries and read from the deal's "artistStage" for promotions. Cancelling the sheet
 * resumes the calling fragment's media player.
 */
package obvino.fr.app.gr.aum.composants.discovery;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DiscoveryAPI;
import obvino.fr.app.gr.aum.api.PromotionAPI;
import obvino.fr.app.gr.aum.api.UserAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.promotion.deals.FragmentTabDeals;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusPopUp;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryDisplayLayoutPlayPause;
import obvino.fr.app.gr.aum.eventbus.promotion.EventBusPromotionDealsModif;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

public class FragmentBottomSheetModal extends BottomSheetDialogFragment {

    /**
     * Buttons are looked up in onCreateView, so they are null until the view has been inflated;
     * every listener and label helper relies on that having happened.
     */
    private MaterialButton favorite;
    private MaterialButton goToStage;
    private MaterialButton goToInfluencer;
    private MaterialButton share;
    private MaterialButton noSee;
    private MaterialButton delete;
    private MaterialButton shareStage;
    private MaterialButton cancelDeal;
    private MaterialButton resetDeal;
    private MaterialButton complaint;
    private MaterialButton pinInfluencer;
    private MaterialButton moneyPrice;
    /**
     * Root of the inflated sheet, kept so it can be returned at the end of onCreateView.
     */
    private View view;

    UserAPI userAPI = new UserAPI();
    /**
     * True when the discovery's Parse class is "DiscoveryHighlighted"; it changes the delete
     * confirmation and is passed to the discovery counter decrement.
     */
    private Boolean isHighlighted = false;
    /**
     * Set when the sheet is opened from a stage page rather than from the wall; together with
     * isManager it selects one of the four layouts in setupOption.
     */
    private Boolean artistStage = false;
    /**
     * True only when the current user has "accountManager" set and InitialActivity.appManaged has
     * the same objectId as fromStage.
     */
    private Boolean isManager = false;
    private ParseObject currentDiscovery;
    /**
     * Stage the content belongs to; favorite, ignore, share and go-to-stage all act on it and do
     * nothing or fall back when it is null.
     */
    private ParseObject fromStage;
    /**
     * Fragment whose media player is resumed in onCancel; null for promotion sheets.
     */
    private FragmentGeneralDiscovery fromFragment;
    private Boolean fromPromotion = false;
    private ParseObject currentPromotionDeal;
    private FragmentTabDeals fragmentTabDeals;
    /**
     * Adapter position of the deal, used to refresh that one row after a reset and to identify the
     * deal in the decline event.
     */
    private int currentPomotionDealPosition;
    /**
     * Deal tab index from 0 to 3 that selects the promotion buttons in initOptions; tab 2 labels
     * the price as earned and tab 3 as missed.
     */
    private int tabNumber;

    /**
     * Needed because the framework recreates fragments through a public no-argument constructor;
     * in that case every field keeps its default, so fromPromotion is false and the discovery
     * branch runs with null discovery and stage.
     */
    public FragmentBottomSheetModal() {
    }

    /**
     * Discovery mode: fromPromotion stays false, so onCreateView takes the discovery branch.
     */
    public FragmentBottomSheetModal(ParseObject currentDiscovery, ParseObject fromStage, Boolean artistStage, FragmentGeneralDiscovery fromFragment) {
        this.artistStage = artistStage;
        this.currentDiscovery = currentDiscovery;
        this.fromStage = fromStage;
        this.fromFragment = fromFragment;
    }

    /**
     * Promotion mode: the stage is not passed in but read from the deal, so the go-to-stage button
     * still has a target.
     */
    public FragmentBottomSheetModal(ParseObject currentPromotionDeal, boolean fromPromotion, FragmentTabDeals fragmentTabDeals, int currentPosition, int tabNumber) {
        this.currentPromotionDeal = currentPromotionDeal;
        this.fromPromotion = fromPromotion;
        this.fragmentTabDeals = fragmentTabDeals;
        this.currentPomotionDealPosition = currentPosition;
        this.tabNumber = tabNumber;
        if (currentPromotionDeal != null) {
            // Left null if the deal has no "artistStage", which makes go-to-stage show the "no
            // longer available" snackbar.
            this.fromStage = currentPromotionDeal.getParseObject("artistStage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the bottom sheet dialog attaches the returned view itself.
        view = inflater.inflate(R.layout.discovery_bottomsheetmodal, container, false);

        //BUTTONS
        favorite = view.findViewById(R.id.favorite);
        goToStage = view.findViewById(R.id.goToStage);
        share = view.findViewById(R.id.share);
        noSee = view.findViewById(R.id.noSee);
        delete = view.findViewById(R.id.delete);
        shareStage = view.findViewById(R.id.shareStage);
        cancelDeal = view.findViewById(R.id.cancelDeal);
        resetDeal = view.findViewById(R.id.resetDeal);
        pinInfluencer = view.findViewById(R.id.pinInfluencer);
        moneyPrice = view.findViewById(R.id.moneyPrice);
        complaint = view.findViewById(R.id.complaint);
        goToInfluencer = view.findViewById(R.id.goToInfluencer);

        // Each button gets the app-wide regular typeface held by the static
        // InitialActivity.sActivity, so that activity must already exist when the sheet is built.
        favorite.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        goToStage.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        share.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        noSee.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        delete.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        shareStage.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        cancelDeal.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        resetDeal.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        complaint.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        pinInfluencer.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        moneyPrice.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        goToInfluencer.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());

        // Promotion sheets get their own visibility rules and listeners; discovery sheets first
        // hide the two deal-only buttons and then compute highlight and manager state before
        // setupOption uses them.
        if (fromPromotion) {
            initOptions();
            initClickListenerPromotion();
        } else {
            cancelDeal.setVisibility(View.GONE);
            resetDeal.setVisibility(View.GONE);
            // The className check is how a highlighted discovery is told apart; a null discovery
            // counts as not highlighted.
            if (currentDiscovery != null && currentDiscovery.getClassName().equals("DiscoveryHighlighted")) {
                isHighlighted = true;
            } else {
                isHighlighted = false;
            }

            // Manager status needs three facts together: a signed-in user, the "accountManager"
            // flag, and a managed app whose id matches the stage.
            if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("accountManager")) {
                if (fromStage != null) {
                    if (InitialActivity.appManaged != null && InitialActivity.appManaged.getObjectId().equals(fromStage.getObjectId())) {
                        isManager = true;
                    }
                }
            }
            // Must run after isHighlighted and isManager are set, because it reads isManager to
            // decide which buttons to hide.
            setupOption();

            if (fromStage != null) {
                // Sets the favorite label from the current favorite state when the sheet opens.
                switchFav(userAPI.appIsFav(fromStage));
            }
            // Passing false only refreshes the ignore label from the user's ignoreList without
            // changing the list.
            switchNoSee(false);

            initClickListenerDiscovery();
        }
        // Wired for both modes, since the go-to-stage and go-to-profile buttons can appear in
        // either.
        initClickListenerGoToStage();


        return view;
    }

    /**
     * The profile button's wording depends on the deal's "requestFeedbackCurator" flag: true gives
     * the curator text, otherwise the influencer text.
     */
    private void initSeeThisPromotion() {
        if (currentPromotionDeal != null) {
            String text = "";
            if (currentPromotionDeal.getBoolean("requestFeedbackCurator")) {
                text = "See this curator";
            } else {
                text = "See this influencer";
            }
            goToInfluencer.setText(text);
        }
    }

    /**
     * Hides all discovery-only buttons, then shows buttons by role and tab. Influencers and
     * curators see deal actions: cancel and reset on tab 1 (influencers only) or the price line on
     * tabs 2 and 3. Other signed-in users with a managed app see pin and profile buttons on tabs 0
     * to 3, plus complaint on tab 2 when the date check passes. The deal must be set, because the
     * pin label reads it directly.
     */
    private void initOptions() {
        favorite.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
        noSee.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        shareStage.setVisibility(View.GONE);

        // The pin label starts from the profile's current pinned state, as read through UserAPI.
        tooglePinText(userAPI.influencerIsPinned(currentPromotionDeal.getParseObject("influencerProfile")));
        initSeeThisPromotion();

        if (Utils.checkIfUserIsInfluencerOrCurator()) {
            if (tabNumber == 1) {
                //show buttons for influencer or curator
                if (Utils.checkIfUserIsInfluencer()) {
                    cancelDeal.setVisibility(View.VISIBLE);
                    resetDeal.setVisibility(View.VISIBLE);
                }
            } else if (tabNumber == 2 || tabNumber == 3) {
                // The price row is shown only when "totalDollarsPrice" exists; for example 50 on
                // tab 2 gives "Amount earned with this deal: 50$".
                if (currentPromotionDeal != null && currentPromotionDeal.getNumber("totalDollarsPrice") != null) {
                    moneyPrice.setVisibility(View.VISIBLE);
                    String text = "";
                    if (tabNumber == 2) {
                        text = "Amount earned with this deal: ";
                        text += currentPromotionDeal.getNumber("totalDollarsPrice").toString() + "$";
                        moneyPrice.setText(text);
                    }
                    if (tabNumber == 3) {
                        text = "Amount missed with this deal: ";
                        text += currentPromotionDeal.getNumber("totalDollarsPrice").toString() + "$";
                        moneyPrice.setText(text);
                    }
                }
            }
        } else {
            //show buttons for artist
            if (ParseUser.getCurrentUser() != null && InitialActivity.appManaged != null) {
                // In the artist branch go-to-stage is hidden, because the stage is the user's own
                // managed app.
                goToStage.setVisibility(View.GONE);
                if (tabNumber == 0 || tabNumber == 1) {
                    pinInfluencer.setVisibility(View.VISIBLE);
                    goToInfluencer.setVisibility(View.VISIBLE);
                } else if (tabNumber == 2) {
                    pinInfluencer.setVisibility(View.VISIBLE);
                    goToInfluencer.setVisibility(View.VISIBLE);
                    // The complaint button appears only on tab 2 and only while
                    // checkDateForComplaint allows it.
                    if (checkDateForComplaint()) {
                        complaint.setVisibility(View.VISIBLE);
                    }
                } else if (tabNumber == 3) {
                    goToInfluencer.setVisibility(View.VISIBLE);
                    pinInfluencer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Allows a complaint only if "dateDone" is no more than one day before now. If dateDone is
     * yesterday at 10:00 and it is now 09:00, now minus one day is yesterday at 09:00, which is
     * not after 10:00, so it returns true; at 11:00 it returns false. A missing deal or date
     * returns false.
     */
    private boolean checkDateForComplaint() {
        if (currentPromotionDeal != null && currentPromotionDeal.getDate("dateDone") != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            if (calendar.getTime().after(currentPromotionDeal.getDate("dateDone"))) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The label offers the opposite action of the given state: pinned gives "Unpin", not pinned
     * gives "Pin". The noun is curator or influencer, by "requestFeedbackCurator".
     */
    private void tooglePinText(boolean influencerIsPinned) {
        String text = "";
        if (influencerIsPinned) {
            if (currentPromotionDeal.getBoolean("requestFeedbackCurator")) {
                text = "Unpin this curator";
            } else {
                text = "Unpin this influencer";
            }
        } else {
            if (currentPromotionDeal.getBoolean("requestFeedbackCurator")) {
                text = "Pin this curator";
            } else {
                text = "Pin this influencer";
            }
        }
        pinInfluencer.setText(text);
    }


    private void initClickListenerGoToStage() {
        goToStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the navigation events are posted, so it is gone
                // when the target screen opens.
                dismiss();
                if (fromStage != null) {
                    // Hides the bottom navigation first, then asks for the stage screen with the
                    // stage object as payload.
                    EventBus.getDefault().post(new EventBusHideBottomNav(true));
                    EventBus.getDefault().post(new EventBusChangeFragment("GOTOSTAGE", fromStage));
                } else {
                    EventBus.getDefault().post(new SnackbarToShowEvent("Sorry, this profile is no longer available."));
                }
            }
        });
        // Opens the deal's influencer profile by passing the ParseObject as a Parcelable under
        // "singleInfluencerProfile" in a "PROMOTIONSINGLEIF" navigation event.
        goToInfluencer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                Bundle bundle = new Bundle();
                bundle.putParcelable("singleInfluencerProfile", currentPromotionDeal.getParseObject("influencerProfile"));
                EventBus.getDefault().post(new EventBusChangeFragment("PROMOTIONSINGLEIF", bundle));
            }
        });
    }


    /**
     * Builds a complaint dialog by reusing the ISRC dialog layout: the ISRC field is hidden, the
     * message field is shown, and the explanatory text is replaced with the complaint wording.
     */
    private void customDialogComplaint(final String dealId) {
        View viewDialog = InitialActivity.sActivity.getLayoutInflater().inflate(R.layout.distribution_custom_dialog_isrc, null);
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
        dialog.setTitle("Complaint");
        dialog.setView(viewDialog);
        TextInputLayout isrc_title = (TextInputLayout) viewDialog.findViewById(R.id.isrc_title);
        final TextInputLayout messageEditLayout = (TextInputLayout) viewDialog.findViewById(R.id.message_input);
        final TextInputEditText input = (TextInputEditText) viewDialog.findViewById(R.id.isrc_edit);
        final TextInputEditText messageEdit = (TextInputEditText) viewDialog.findViewById(R.id.message_edit);
        TextView textIsrc = viewDialog.findViewById(R.id.textIsrc);
        isrc_title.setVisibility(View.GONE);
        messageEditLayout.setVisibility(View.VISIBLE);
        textIsrc.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        textIsrc.setText(getString(R.string.defComplaintPromotionDeal));
        // The buttons are added with null listeners and given their real click listeners only
        // after show(), because getButton returns the buttons only once the dialog is shown. Their
        // own listeners also stop the automatic dismiss, so the dialog stays open when validation
        // fails.
        final AlertDialog progressDialog = dialog.create();
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", (DialogInterface.OnClickListener) null);
        progressDialog.show();

        progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });
        progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any old error on the hidden ISRC layout before the message is validated.
                isrc_title.setError(null);
                // Nothing is sent unless CommonMethod.testField accepts the message field.
                if (CommonMethod.testField(messageEditLayout, messageEdit, null)) {
                    try {
                        // The text is URL-encoded in UTF-8 before it is placed in the hand-built
                        // JSON, so quotes and line breaks in the message cannot end the string
                        // early; for example "bad "mix"" becomes "bad+%22mix%22".
                        String encodedMessage = URLEncoder.encode(messageEdit.getText().toString(), "utf-8");
                        String requestJson = "{\"dealId\":\"" + dealId + "\",\"requestType\":\"promotion_dealComplaint\",\"messageComplaint\":\"" + encodedMessage + "\"}";
                        PromotionAPI promotionAPI = new PromotionAPI();
                        // The request is handed to PromotionAPI without waiting for a result; the
                        // pause flag and confirmation follow at once in popUpComplaintSend.
                        promotionAPI.callLambdaDeal(requestJson);
                        popUpComplaintSend(progressDialog);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Closes the dialog and the sheet first, then flags the deal as paused; the outcome is shown
     * through the activity-based popup or a posted snackbar event.
     */
    private void popUpComplaintSend(AlertDialog progressDialog) {
        progressDialog.dismiss();
        dismiss();
        // The flag is set on the local deal object, and the same object is then saved in the
        // background.
        currentPromotionDeal.put("onPauseForComplaint", true);
        currentPromotionDeal.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException error) {
                // The sheet is already dismissed here, so success is shown through a dialog built
                // on the activity and failure through a snackbar event.
                if (error == null) {
                    MessageUiUtils messageUiUtils = new MessageUiUtils();

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity, R.style.myMaterialDialog);
                    messageUiUtils.displayInformativePopUp(builder, "Complaint deal", "Thank you for your message, we will analyse this deal and get back to you shortly.", "Ok");
                } else {
                    EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                }
            }
        });
    }


    /**
     * Wires the promotion actions: complaint, pin toggle, reset, and decline.
     */
    private void initClickListenerPromotion() {
        complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogComplaint(currentPromotionDeal.getObjectId());
            }
        });

        pinInfluencer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the pinned state before the change and shows the label for the new state;
                // the actual change is done by pinInfluencerPromotion.
                boolean checker = userAPI.influencerIsPinned(currentPromotionDeal.getParseObject("influencerProfile"));
                tooglePinText(!checker);
                userAPI.pinInfluencerPromotion(currentPromotionDeal.getParseObject("influencerProfile"));
            }
        });

        // Resetting clears the three submitted post links from the deal and redraws its row.
        resetDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentTabDeals != null && currentPromotionDeal != null) {
                    // Removes the Instagram story, Instagram reel and TikTok links on the local
                    // object, so the adapter row shows the change before the background save ends.
                    currentPromotionDeal.remove("urlStoryInstagram");
                    currentPromotionDeal.remove("urlReelInstagram");
                    currentPromotionDeal.remove("urlTiktok");
                    currentPromotionDeal.saveInBackground();
                    // Refreshes only the row at the stored position; the adapter reads the same
                    // deal object that was just changed.
                    fragmentTabDeals.getTabDealItemAdapter().notifyItemChanged(currentPomotionDealPosition);
                    dismiss();
                }
            }
        });

        // Declining asks for confirmation in a separate dialog and, if confirmed, posts the change
        // for the deals screen to carry out.
        cancelDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); // dismiss the bottom sheet modal
                // The dialog is built on the activity, since this sheet was dismissed just above.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
                builder.setTitle("Decline deal");
                String message = null;
                // The warning text differs for influencers and curators; if the user is neither,
                // the message stays null.
                if (Utils.checkIfUserIsInfluencer()) {
                    message =
                            "Are you sure you want to decline the current deal?\n\nThis deal will go into your Declined section and cannot be taken back. The artist will be refunded.";
                } else if (Utils.checkIfUserIsCurator()) {
                    message =
                            "Do you confirm that you don't want to review this track?\n\nYour account will not be credited and the deal cannot be taken back.\n";
                }
                builder.setMessage(message);
                // Confirming posts an EventBusPromotionDealsModif with the row position,
                // "declined" and 1; this sheet does not update the deal itself.
                builder.setPositiveButton("Decline",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //decline deal
                                EventBus.getDefault().post(new EventBusPromotionDealsModif(currentPomotionDealPosition, "declined", 1));
                            }
                        });
                builder.setNegativeButton("Close", null);
                builder.show();
            }
        });
    }


    /**
     * Wires the discovery actions: delete, ignore, favorite, and the two share buttons.
     */
    private void initClickListenerDiscovery() {

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDiscovery != null) {
                    // Deleting a highlighted discovery needs an extra confirmation; other
                    // discoveries are deleted at once.
                    if (isHighlighted) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
                        builder.setTitle("Delete Discovery");
                        builder.setMessage("Warning, this is currently your sponsored discovery.");
                        builder.setPositiveButton("Delete",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        deleteDiscovery(currentDiscovery);
                                    }
                                });
                        builder.setNegativeButton("Cancel", null);
                        builder.show();
                    } else {
                        deleteDiscovery(currentDiscovery);
                    }
                }
            }
        });

        noSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParseUser.getCurrentUser() != null) {
                    // Ignoring changes the user's ignore list and closes the sheet; a guest gets
                    // the "FAV" popup instead.
                    switchNoSee(true);
                    dismiss();
                } else {
                    EventBus.getDefault().post(new EventBusPopUp("FAV"));
                }

            }
        });

        // The favorite click goes through a series of checks: without a stage it does nothing; a
        // guest gets the "FAV" popup; a user who still needs a username gets "ASKUSERNAME"; a
        // stage that is already a favorite is removed; otherwise a non-null result from
        // userAllowedToAction shows "ISBAN" instead of adding.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromStage != null) {
                    if (ParseUser.getCurrentUser() != null) {
                        if (UserAPI.checkFordisplayUsernamePopUp(ParseUser.getCurrentUser())) {
                            EventBus.getDefault().post(new EventBusPopUp("ASKUSERNAME"));
                        } else {
                            // Both branches call addAppFav; which label and snackbar follow is
                            // chosen by the favorite state read just before the call.
                            if (userAPI.appIsFav(fromStage)) {
                                userAPI.addAppFav(fromStage);
                                switchFav(false);
                                EventBus.getDefault().post(new SnackbarToShowEvent("Stage removed from your favorites"));
                                dismiss();
                            } else {
                                if (UserAPI.userAllowedToAction(fromStage) != null) {
                                    dismiss();
                                    EventBus.getDefault().post(new EventBusPopUp("ISBAN"));
                                } else {
                                    userAPI.addAppFav(fromStage);
                                    switchFav(true);
                                    EventBus.getDefault().post(new SnackbarToShowEvent("Stage added to your favorites"));
                                    dismiss();
                                }
                            }
                        }
                    } else {
                        EventBus.getDefault().post(new EventBusPopUp("FAV"));
                    }
                }
            }
        });
        shareStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                if (fromStage != null) {
                    // The shared text joins the share string resource, the stage's
                    // "NameForTimeline" in quotes, a newline, and a stage link built from its
                    // objectId.
                    String shareBody = getString(R.string.defShareStageText) + " \"" + fromStage.getString("NameForTimeline") + "\" \n" + "https://www.stageshare.example/stage/inapp/artist-" + fromStage.getObjectId();
                    myIntent.setAction(Intent.ACTION_SEND);
                    myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    myIntent.setType("text/plain");
                    InitialActivity.sActivity.startActivity(Intent.createChooser(myIntent, "Share"));
                }
            }
        });
        // Shares the discovery's own "urlShare" value through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                // The guard checks the stage, not the discovery; setupOption hides this button
                // when the discovery is null.
                if (fromStage != null) {
                    String deepLinkDiscovery = currentDiscovery.getString("urlShare");

                    myIntent.setAction(Intent.ACTION_SEND);
                    myIntent.putExtra(Intent.EXTRA_TEXT, deepLinkDiscovery);
                    myIntent.setType("text/plain");
                    InitialActivity.sActivity.startActivity(Intent.createChooser(myIntent, "Share"));
                }
            }
        });
    }

    /**
     * The parameter has the same name as the field, so this method deletes whichever object it is
     * given.
     */
    private void deleteDiscovery(ParseObject currentDiscovery) {
        currentDiscovery.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                // All follow-up happens only on success; after a failed delete the sheet stays
                // open and nothing is posted.
                if (e == null) {
                    DiscoveryAPI discoveryAPI = new DiscoveryAPI();
                    // The counter decrement is told whether the deleted post was the highlighted
                    // one.
                    discoveryAPI.decrementDiscoveryCount(isHighlighted);
                    dismiss();
                    // On a stage page the page is refreshed with the discovery's "fromStage";
                    // otherwise the app goes back to the discovery screen.
                    if (artistStage) {
                        EventBus.getDefault().post(new EventBusChangeFragment("REFRESHSTAGE", currentDiscovery.getParseObject("fromStage")));
                    } else {
                        EventBus.getDefault().post(new EventBusChangeFragment("DISCOVERY"));
                    }
                }
            }
        });
    }


    /**
     * Sets only the label: true offers removal, false offers adding.
     */
    private void switchFav(Boolean isfav) {
        if (isfav)
            favorite.setText("Remove from my favorites");
        else
            favorite.setText("Add to my favorites");
    }

    /**
     * Sets the ignore button label from whether the stage's objectId is in the user's
     * "ignoreList"; with true it also changes the list. A listed stage is removed from the list,
     * and an unlisted one is added, which needs only a non-null stage and no signed-in user.
     */
    private void switchNoSee(Boolean switchNoSee) {
        if (fromStage != null) {
            if (ParseUser.getCurrentUser() != null) {
                if (ParseUser.getCurrentUser().getList("ignoreList") != null) {
                    if (ParseUser.getCurrentUser().getList("ignoreList").contains(fromStage.getObjectId())) {
                        noSee.setText(getString(R.string.defStageNoIgnore));
                        // The label was chosen from the state before this removal; the click
                        // handler closes the sheet right after, so the label is not read again.
                        if (switchNoSee) {
                            userAPI.removeIgnoreList(fromStage.getObjectId());
                        }
                        return;
                    }
                }
            }
        }
        // Reached when the stage is not in the list, the list is missing, or there is no user or
        // stage; only the add case changes any data.
        if (switchNoSee && fromStage != null) {
            userAPI.addIgnoreList(fromStage.getObjectId());
        }
        noSee.setText(getString(R.string.defStageIgnore));
    }

    /**
     * Picks buttons from artistStage and isManager. The user's own post shows delete and hides
     * favorite and ignore. Someone else's post hides delete. From a stage page, go-to-stage is
     * also hidden. The final check overrides all four cases.
     */
    private void setupOption() {
        // click from sn or wall post
        if (!artistStage && isManager) {
            // my wall post
            favorite.setVisibility(View.GONE);
            noSee.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
        } else if (!artistStage && !isManager) {
            // others wall post
            delete.setVisibility(View.GONE);
        } else if (artistStage && isManager) {
            // my wall post from my page
            favorite.setVisibility(View.GONE);
            goToStage.setVisibility(View.GONE);
            noSee.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
        } else if (artistStage && !isManager) {
            // others wall post from an other stage
            goToStage.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }
        // Discovery
        if (currentDiscovery == null) {
            // Without a discovery, nothing can be shared or deleted, whatever setupOption chose
            // above.
            share.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }
    }

    /**
     * Called only when the user cancels the sheet, for example with back or a tap outside, not
     * when the button handlers call dismiss(); only then is the caller's player restarted.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Resumes the calling fragment's player through its helper, if the fragment and helper
        // exist, then posts the play/pause layout event with false.
        if (fromFragment != null && fromFragment.getGeneralDiscoveryMediaPlayerHelper() != null) {
            fromFragment.getGeneralDiscoveryMediaPlayerHelper().playMediaPlayer(false);
        }
        EventBus.getDefault().post(new EventBusDiscoveryDisplayLayoutPlayPause(false));
    }


}
