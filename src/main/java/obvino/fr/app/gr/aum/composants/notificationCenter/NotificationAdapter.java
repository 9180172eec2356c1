/*
 * Shows a list of Parse notification objects as rows in a RecyclerView, each with a sender image,
 * a date and a message built from the notification's Type. onCreateViewHolder inflates a row,
 * onBindViewHolder passes the ParseObject at that position to NotificationHolder.display, and
 * display fills the views and installs a click handler. The click handler posts EventBus events to
 * switch fragments or opens a playlist link. Rows whose notification has no FromUser are collapsed
 * to zero size instead of being removed from the list. goToStage works on the static
 * currentAppNotification, which must be non-null before it is called.
 */
package obvino.fr.app.gr.aum.composants.notificationCenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.NotificationAPI;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusApp;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.utils.Utils;

/**
 * The adapter keeps no selection or paging state; every row is rebuilt from its ParseObject on
 * each bind.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

    public static ParseObject currentNotification;
    /**
     * Static, so one value is shared by every adapter instance; goToStage reads it.
     */
    public static ParseObject currentAppNotification;
    public static Boolean countRelation = false;
    public static ParseObject currentChorusNotification = null;
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
    /**
     * Replaced by the constructor with the caller's own list reference, so later changes to that
     * list show up in getItemCount and binding once the adapter is notified.
     */
    List<ParseObject> listNotification = new ArrayList<ParseObject>();

    public NotificationAdapter(List<ParseObject> listNotif) {
        this.listNotification = listNotif;
    }

    /**
     * Formats each row's updatedAt with a long date and a medium time in the device's default
     * locale; the formatter is created once per adapter and reused for every row.
     */
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.getDefault());

    @Override
    public NotificationAdapter.NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; attaching here would
        // add it to the parent twice.
        View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_notification_layout, parent, false);

        return new NotificationAdapter.NotificationHolder(myView);
    }


    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {
        // position comes from RecyclerView and is within 0..getItemCount()-1, so it indexes
        // listNotification directly.
        ParseObject notifCursor = listNotification.get(position);

        holder.display(notifCursor);
    }

    @Override
    public int getItemCount() {
        return listNotification.size();
    }

    /**
     * Non-static inner class so display can call the adapter's showItemView and hideItemView.
     */
    public class NotificationHolder extends RecyclerView.ViewHolder {

        private TextView notifText;
        private TextView notifDate;
        private ImageView notifImage;
        private LinearLayout blocNotif;
        private RelativeLayout notifMore;

        private ParseObject app = null;
        private ParseObject chorus = null;

        //constructor
        public NotificationHolder(View itemView) {
            super(itemView);
            notifText = (TextView) itemView.findViewById(R.id.notif_text);
            notifDate = (TextView) itemView.findViewById(R.id.notif_date);
            notifImage = (ImageView) itemView.findViewById(R.id.notifImage);
            blocNotif = (LinearLayout) itemView.findViewById(R.id.blocNotif);
            notifMore = (RelativeLayout) itemView.findViewById(R.id.rlNotifMore);
        }

        //Display information
        public void display(ParseObject notification) {

            // These locals are reset on every bind because holders are recycled; nothing from a
            // previous notification may leak into this row.
            String notifType = null;
            ParseUser fromUser = null;
            String fromName = null;
            String imgUrl = null;
            ParseObject fromApp = null;

            if (notification != null) {
                // Only notifications with a sender are shown; the rest are hidden in the else
                // branch below.
                if (notification.getParseObject("FromUser") != null) {

                    // Needed because a recycled holder may have been collapsed by hideItemView for
                    // an earlier notification.
                    showItemView(itemView);

                    fromUser = notification.getParseUser("FromUser");
                    // A sender flagged as accountManager with a linked mgnApps object is shown as
                    // that app, not as a person.
                    if (fromUser.getBoolean("accountManager") && fromUser.getParseObject("mgnApps") != null) {
                        fromApp = fromUser.getParseObject("mgnApps");
                        // The app's image URL and its NameForTimeline are taken together, only
                        // when the Image file has a URL; otherwise both stay null.
                        if (fromApp.getParseFile("Image") != null && fromApp.getParseFile("Image").getUrl() != null) {
                            imgUrl = fromApp.getParseFile("Image").getUrl();
                            fromName = fromApp.getString("NameForTimeline");
                        }
                    } else {
                        // An ordinary sender shows its username, and its imgUser picture when that
                        // file has a URL.
                        fromName = fromUser.getUsername();
                        if (fromUser.getParseFile("imgUser") != null && fromUser.getParseFile("imgUser").getUrl() != null) {
                            imgUrl = fromUser.getParseFile("imgUser").getUrl();
                        }
                    }

                    //Get time
                    String time = df.format(notification.getUpdatedAt());

                    //SET DATE
                    notifDate.setText(time);

                    //Get type
                    notifType = notification.getString("Type");

                    //SET MESSAGE
                    String notifTo = "";
                    // Promotion notifications build their whole message from the linked
                    // promotionDeal. Where the deal's profile or stage has an image, that image
                    // replaces the sender's.
                    if (notifType.equals("promotion_artistDealDone") || notifType.equals("promotion_influencerDealDone")
                            || notifType.equals("promotion_influencerNewDeal") || notifType.equals("promotion_curatorNewDeal")
                    || notifType.equals("promotion_curatorDealDone")
                            || notifType.equals("promotion_artistFeedbackDone") || notifType.equals("promotion_acceptFeedback")
                            || notifType.equals("promotion_acceptDeal")) {
                        ParseObject promotionDeal = notification.getParseObject("promotionDeal");
                        if (notifType.equals("promotion_artistDealDone")) {
                            String influencer = promotionDeal.getString("influencerName");
                            String trackTitle = promotionDeal.getString("trackTitle");
                            // For example, influencerName "Nova" and trackTitle "Sunrise" give
                            // "Nova has shared your track Sunrise".
                            notifTo += influencer + " has shared your track " + trackTitle;
                            if (promotionDeal.getParseObject("influencerProfile") != null
                                    && promotionDeal.getParseObject("influencerProfile").getParseFile("imgUser") != null) {
                                imgUrl = promotionDeal.getParseObject("influencerProfile").getParseFile("imgUser").getUrl();
                            }
                        } else if (notifType.equals("promotion_influencerDealDone")) {
                            // The Number is joined through its toString, so a stored 25 gives
                            // "Deal finished 25$ credited to your ObviNo wallet."; a floating
                            // value prints with its decimal part.
                            Number priceDeal = promotionDeal.getNumber("totalDollarsPrice");
                            notifTo += "Deal finished " + priceDeal + "$ credited to your ObviNo wallet.";
                            if (notification.getParseObject("promotionDeal") != null && notification.getParseObject("promotionDeal").getParseObject("artistStage") != null
                                    && notification.getParseObject("promotionDeal").getParseObject("artistStage").getParseFile("Image") != null) {
                                imgUrl = notification.getParseObject("promotionDeal").getParseObject("artistStage").getParseFile("Image").getUrl();
                            }
                        } else if (notifType.equals("promotion_influencerNewDeal")) {
                            // Same text shape as the curator case below; only the verb phrase
                            // differs ("share" versus "review").
                            String artistName = promotionDeal.getString("artistName");
                            notifTo += "New Deal! " + artistName + " wants to share his/her music.";
                            if (promotionDeal != null && promotionDeal.getParseObject("artistStage") != null
                                    && promotionDeal.getParseObject("artistStage").getParseFile("Image") != null) {
                                imgUrl = notification.getParseObject("promotionDeal").getParseObject("artistStage").getParseFile("Image").getUrl();
                            }
                        } else if (notifType.equals("promotion_curatorNewDeal")) {
                            String artistName = promotionDeal.getString("artistName");
                            notifTo += "New Deal! " + artistName + " wants you to review his/her music.";
                            if (promotionDeal != null && promotionDeal.getParseObject("artistStage") != null
                                    && promotionDeal.getParseObject("artistStage").getParseFile("Image") != null) {
                                imgUrl = notification.getParseObject("promotionDeal").getParseObject("artistStage").getParseFile("Image").getUrl();
                            }
                        } else if (notifType.equals("promotion_curatorDealDone")) {
                            Number priceDeal = promotionDeal.getNumber("totalDollarsPrice");
                            notifTo += "Deal finished " + priceDeal + "$ credited to your ObviNo wallet.";
                            if (notification.getParseObject("promotionDeal") != null && notification.getParseObject("promotionDeal").getParseObject("artistStage") != null
                                    && notification.getParseObject("promotionDeal").getParseObject("artistStage").getParseFile("Image") != null) {
                                imgUrl = notification.getParseObject("promotionDeal").getParseObject("artistStage").getParseFile("Image").getUrl();
                            }
                        } else if (notifType.equals("promotion_artistFeedbackDone")) {
                            String influencer = promotionDeal.getString("influencerName");
                            notifTo += influencer + " has done your feedback.";
                            if (promotionDeal.getParseObject("influencerProfile") != null
                                    && promotionDeal.getParseObject("influencerProfile").getParseFile("imgUser") != null) {
                                imgUrl = promotionDeal.getParseObject("influencerProfile").getParseFile("imgUser").getUrl();
                            }
                        } else if (notifType.equals("promotion_acceptFeedback")) {
                            String influencer = promotionDeal.getString("influencerName");
                            String trackTitle = promotionDeal.getString("trackTitle");
                            notifTo += influencer + " accept to share " + trackTitle;
                            if (promotionDeal.getParseObject("influencerProfile") != null
                                    && promotionDeal.getParseObject("influencerProfile").getParseFile("imgUser") != null) {
                                imgUrl = promotionDeal.getParseObject("influencerProfile").getParseFile("imgUser").getUrl();
                            }
                        } else if (notifType.equals("promotion_acceptDeal")) {
                            String influencer = promotionDeal.getString("influencerName");
                            notifTo += influencer + " has accepted your request for feedback.";
                            if (promotionDeal.getParseObject("influencerProfile") != null
                                    && promotionDeal.getParseObject("influencerProfile").getParseFile("imgUser") != null) {
                                imgUrl = promotionDeal.getParseObject("influencerProfile").getParseFile("imgUser").getUrl();
                            }
                        }
                    } else {
                        //Begin message
                        notifTo += fromName + InitialActivity.sActivity.getString(R.string.defNotifMessageBegin1);
                        // The prefix built on the line above survives only in the "favorite" case.
                        // Every other case overwrites notifTo, and an unknown type sets it to
                        // null, which leaves the TextView empty.
                        switch (notifType) {
                            case "collabz":
                                // Collabz messages use the short string joined to the sender name
                                // with a space; the longer begin prefix is dropped.
                                notifTo = fromName + " " + InitialActivity.sActivity.getString(R.string.defNotifMessageShortCollabz);
                                break;
                            case "collabzAccepted":
                                notifTo = fromName + " " + InitialActivity.sActivity.getString(R.string.defNotifMessageShortCollabzAccepted);
                                break;
                            case "autoPlaylist":
                                notifTo = InitialActivity.sActivity.getString(R.string.defNotifMessageTypeAutoPlaylist) + " " +
                                        NotificationAPI.mapPlaylistName.get(notification.getString("fromPlaylist"));
                                break;
                            case "playlistInDiscovery":
                                notifTo = fromName + " " + InitialActivity.sActivity.getString(R.string.defNotifMessageTypeDiscoveryInPlaylist);
                                break;
                            case "favorite":
                                // For example, sender "Nova" gives "Nova" + defNotifMessageBegin1
                                // + " " + defNotifMessageTypeFavorite.
                                notifTo = notifTo + " " + InitialActivity.sActivity.getString(R.string.defNotifMessageTypeFavorite);
                                break;
                            case "trendingDiscovery":
                                notifTo = InitialActivity.sActivity.getString(R.string.defNotifMessageTypeTrendingDiscovery);
                                break;
                            default:
                                notifTo = null;
                                break;
                        }
                    }

                    notifText.setText(notifTo);

                    //IMAGE
                    if (imgUrl != null) {
                        // The image is scaled down to fit 110x110 and never enlarged, then cropped
                        // to a circle. The else branch always loads the default drawable, so a
                        // recycled row never keeps the previous row's picture.
                        Picasso.get().load(imgUrl).resize(110, 110).onlyScaleDown().centerInside().transform(new CircleTransform()).into(notifImage);
                    } else {
                        Picasso.get().load(R.drawable.user2).resize(110, 110).onlyScaleDown().centerInside().transform(new CircleTransform()).into(notifImage);
                    }
                } else {
                    // Rows with no sender stay in the list but take no space.
                    hideItemView(itemView);
                }
            }


            // fromApp and fromUser are reassigned above, so they are not effectively final; these
            // copies let the anonymous listener capture them.
            ParseObject finalFromApp = fromApp;
            ParseUser finalFromUser = fromUser;
            // Each bind replaces the listener on blocNotif. The notification's Type is read again
            // when the row is clicked, not cached at bind time.
            blocNotif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (notification.getString("Type").equals("promotion_artistDealDone")
                            || notification.getString("Type").equals("promotion_influencerDealDone")
                            || notification.getString("Type").equals("promotion_influencerNewDeal")
                            || notification.getString("Type").equals("promotion_curatorNewDeal")
                            || notification.getString("Type").equals("promotion_curatorDealDone")
                            || notification.getString("Type").equals("promotion_artistFeedbackDone")
                            || notification.getString("Type").equals("promotion_acceptFeedback")
                            || notification.getString("Type").equals("promotion_acceptDeal")) {

                        // Both "deal done" types open the DISTRIBUTIONMONEY fragment with
                        // fromPromotion set to true.
                        if (notification.getString("Type").equals("promotion_influencerDealDone")
                                || notification.getString("Type").equals("promotion_curatorDealDone")) {
                            Bundle args = new Bundle();
                            args.putBoolean("fromPromotion", true);
                            EventBus.getDefault().post(new EventBusChangeFragment("DISTRIBUTIONMONEY", args));
                        } else {
                            Bundle args = new Bundle();

                            // The value sets which page PROMOTIONDEALS opens on. acceptDeal and
                            // acceptFeedback pass 1, and artistDealDone and artistFeedbackDone
                            // pass 2. The influencer and curator "new deal" types pass an empty
                            // Bundle with no position key.
                            if (!notification.getString("Type").equals("promotion_acceptDeal")
                                    && !notification.getString("Type").equals("promotion_acceptFeedback")) {
                                if (notification.getString("Type").equals("promotion_artistDealDone")
                                        || notification.getString("Type").equals("promotion_artistFeedbackDone")) {
                                    args.putInt("position", 2);
                                }
                            } else {
                                args.putInt("position", 1);
                            }
                            EventBus.getDefault().post(new EventBusChangeFragment("PROMOTIONDEALS", args));
                        }
                    } else {
                        // Non-promotion types are handled in this order: trendingDiscovery opens
                        // TRENDYCHORUS, and autoPlaylist opens its mapped URL only when the map
                        // has one. Collabz or playlistInDiscovery from a person opens TALENTSCOUT
                        // for that user. Any other type from an app sender opens its stage; a
                        // click on anything else does nothing.
                        if (notification.getString("Type").equals("trendingDiscovery")) {
                            EventBus.getDefault().post(new EventBusChangeFragment("TRENDYCHORUS"));
                        } else if (notification.getString("Type") != null && notification.getString("Type").equals("autoPlaylist")) {
                            String linkToGo = NotificationAPI.mapPlaylistUrl.get(notification.getString("fromPlaylist"));
                            if (linkToGo != null) {
                                Utils.openLink(blocNotif.getContext(), linkToGo);
                            }
                        } else if (finalFromApp == null && (notification.getString("Type").equals("collabz") || notification.getString("Type").equals("playlistInDiscovery"))) {
                            EventBus.getDefault().post(new EventBusChangeFragment("TALENTSCOUT", finalFromUser));
                        } else {
                            if (finalFromApp != null) {
                                // The bottom-navigation hide event is posted before the fragment
                                // change so the stage screen opens without the bar.
                                EventBus.getDefault().post(new EventBusHideBottomNav(true));
                                EventBus.getDefault().post(new EventBusChangeFragment("GOTOSTAGE", finalFromApp));
                            }
                        }
                    }

                }
            });

        }
    }

    /**
     * Increments MostViewed on the shared currentAppNotification and saves it in the background.
     * The two events are posted right away without waiting for the save to finish.
     */
    public void goToStage() {
        currentAppNotification.increment("MostViewed");
        currentAppNotification.saveInBackground();
        EventBus.getDefault().post(new EventBusApp(currentAppNotification));
        // EventBusApp is posted before the FEATURE fragment change, so subscribers receive the app
        // object ahead of the screen switch.
        EventBus.getDefault().post(new EventBusChangeFragment("FEATURE"));
    }

    /**
     * Besides GONE, sets 0x0 layout params so the hidden row has no height or width in the list.
     */
    private void hideItemView(View v) {
        v.setVisibility(View.GONE);
        v.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
    }

    /**
     * Undoes hideItemView: full width, height wrapped to the content.
     */
    private void showItemView(View v) {
        v.setVisibility(View.VISIBLE);
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
