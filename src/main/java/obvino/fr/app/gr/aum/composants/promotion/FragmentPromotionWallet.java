/*
 * Wallet screen that shows the current user's coin balance and the amount out for submission, and
 * lets the user buy one of four coin packs. onCreateView binds the views, starts the billing
 * connection, applies fonts, fetches both counts and wires the pack cards. Each pack click passes
 * through checkTotalCoins and then callBuyProcess, which either requests product details or
 * initializes billing with the pending product. EventBus registration lasts from onStart/onResume
 * until onPause. While registered, an EventBusRefreshTotalCoins event refetches the balance, and
 * onDestroy closes the billing connection.
 */
package obvino.fr.app.gr.aum.composants.promotion;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.inapp.service.NewBillingManager;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusPopUp;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.eventbus.promotion.EventBusRefreshTotalCoins;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;

public class FragmentPromotionWallet extends Fragment {
    /**
     * Each fragment instance has its own billing manager, and its connection is closed in
     * onDestroy.
     */
    NewBillingManager newBillingManager = new NewBillingManager();

    // UI Components
    private ViewGroup rootView;
    private LinearLayout layoutTotalCoin;

    private LinearLayout layoutCard1;
    private LinearLayout layoutCard2;

    private TextView textTotalCoin;
    private TextView textSubmission;
    private TextView textInfosFill;
    private TextView titleFillWallet;
    private TextView textCoin1;
    private TextView textCoin2;
    private TextView textCoin3;
    private TextView textCoin4;
    private TextView titrePack1;
    private TextView titrePack2;
    private TextView titrePack3;
    private TextView titrePack4;
    private TextView price1;
    private TextView price2;
    private TextView price3;
    private TextView price4;
    private TextView promo2;
    private TextView promo3;
    private TextView promo4;
    private ImageView imageTotalCoin;

    private MaterialCardView cardview_Coin1;
    private MaterialCardView cardview_Coin2;
    private MaterialCardView cardview_Coin3;
    private MaterialCardView cardview_Coin4;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_promotion_wallet, container, false);

        layoutTotalCoin = (LinearLayout) rootView.findViewById(R.id.layoutTotalCoin);
        layoutCard1 = (LinearLayout) rootView.findViewById(R.id.layoutCard1);
        layoutCard2 = (LinearLayout) rootView.findViewById(R.id.layoutCard2);
        textTotalCoin = rootView.findViewById(R.id.textTotalCoin);
        textSubmission = rootView.findViewById(R.id.textSubmission);
        textInfosFill = rootView.findViewById(R.id.textInfosFill);
        titleFillWallet = rootView.findViewById(R.id.titleFillWallet);
        textCoin1 = rootView.findViewById(R.id.textCoin1);
        textCoin2 = rootView.findViewById(R.id.textCoin2);
        textCoin3 = rootView.findViewById(R.id.textCoin3);
        textCoin4 = rootView.findViewById(R.id.textCoin4);
        titrePack1 = rootView.findViewById(R.id.titrePack1);
        titrePack2 = rootView.findViewById(R.id.titrePack2);
        titrePack3 = rootView.findViewById(R.id.titrePack3);
        titrePack4 = rootView.findViewById(R.id.titrePack4);
        price1 = rootView.findViewById(R.id.price1);
        price2 = rootView.findViewById(R.id.price2);
        price3 = rootView.findViewById(R.id.price3);
        price4 = rootView.findViewById(R.id.price4);
        promo2 = rootView.findViewById(R.id.promo2);
        promo3 = rootView.findViewById(R.id.promo3);
        promo4 = rootView.findViewById(R.id.promo4);
        imageTotalCoin = rootView.findViewById(R.id.imageTotalCoin);
        cardview_Coin1 = rootView.findViewById(R.id.cardview_Coin1);
        cardview_Coin2 = rootView.findViewById(R.id.cardview_Coin2);
        cardview_Coin3 = rootView.findViewById(R.id.cardview_Coin3);
        cardview_Coin4 = rootView.findViewById(R.id.cardview_Coin4);

        // Zero elevation renders the four pack cards flat, without shadows.
        cardview_Coin1.setElevation(0);
        cardview_Coin2.setElevation(0);
        cardview_Coin3.setElevation(0);
        cardview_Coin4.setElevation(0);

        // Starts the connection with the "initBilling" tag and no product, so a later click can
        // often go straight to product details.
        newBillingManager.initializeBilling(InitialActivity.sActivity,"initBilling",null);
        initTypo();
        // These two calls each fetch the current user separately, and each callback fills only its
        // own text view.
        initTotalCoins();
        setOutForSubmissionValue();
        initClickListerner();
        return rootView;
    }

    /**
     * Returns true only for a signed-in user whose "totalCoins" is missing or at most 1200. For
     * example, 1200 passes, while 1201 shows the limit dialog and returns false. With no user, it
     * posts an EventBusPopUp tagged "FAV" and returns false without a dialog.
     */
    private boolean checkTotalCoins() {
        if(ParseUser.getCurrentUser() != null) {
            // longValue drops any fraction, so a stored 1200.9 compares as 1200 and passes.
            if (ParseUser.getCurrentUser().getNumber("totalCoins") != null && ParseUser.getCurrentUser().getNumber("totalCoins").longValue() > 1200L) {
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(InitialActivity.sActivity, R.style.myMaterialDialog);
                MessageUiUtils messageUiUtils = new MessageUiUtils();
                messageUiUtils.displayInformativePopUp(materialAlertDialogBuilder, null, "You have reached the maximum limit of SB Coins.\n\nUse them in the promotion section and make deals with our influencers before you can buy more!", "Ok");
                return false;
            } else {
                return true;
            }
        } else {
            EventBus.getDefault().post(new EventBusPopUp("FAV"));
            return false;
        }
    }

    /**
     * A ready client asks for details of the product as type "inapp". Otherwise billing is
     * initialized with the "purchaseInApp" tag and the product id, in place of the startup
     * "initBilling" tag and null.
     */
    private void callBuyProcess (String productId) {
        if (newBillingManager.checkIfInit()) {
            newBillingManager.getIapDetail(productId,InitialActivity.sActivity,"inapp");
        } else {
            newBillingManager.initializeBilling(InitialActivity.sActivity,"purchaseInApp", productId);
        }
    }

    /**
     * Each card is bound to one fixed product id, and all four listeners run the same limit check
     * before buying.
     */
    private void initClickListerner() {
        cardview_Coin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTotalCoins()) {

                    callBuyProcess("fr.obvino.sb.packsbcoins_a");
                }
            }
        });
        cardview_Coin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTotalCoins()) {

                    callBuyProcess("fr.obvino.sb.packsbcoins_b");
                }
            }
        });
        cardview_Coin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTotalCoins()) {

                    callBuyProcess("fr.obvino.sb.packsbcoins_c");
                }
            }
        });
        cardview_Coin4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTotalCoins()) {

                    callBuyProcess("fr.obvino.sb.packsbcoins_d");
                }
            }
        });
    }

    /**
     * Does nothing when no user is signed in, so the text keeps its layout value. The callback
     * ignores both the fetched object and the error and rereads the current user. A failed fetch
     * therefore shows the cached value, and a missing field shows "0".
     */
    private void initTotalCoins() {
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getNumber("totalCoins") != null) {
                        textTotalCoin.setText(ParseUser.getCurrentUser().getNumber("totalCoins").toString());
                    } else {
                        textTotalCoin.setText("0");
                    }
                }
            });

        }
    }

    /**
     * Follows the same pattern as initTotalCoins but adds a suffix; for example, a stored 35
     * displays as "35 Out for submission.".
     */
    private void setOutForSubmissionValue() {
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getNumber("totalCoinsOutForSubmission") != null) {
                        textSubmission.setText(ParseUser.getCurrentUser().getNumber("totalCoinsOutForSubmission").toString() + " Out for submission.");
                    } else {
                        textSubmission.setText("0 Out for submission.");
                    }
                }
            });

        }
    }

    /**
     * Skipped entirely when the shared activity is null, so the layout's default fonts remain.
     * Pack titles get semi-bold italic, and the other texts get regular.
     */
    private void initTypo() {
        if (InitialActivity.sActivity != null) {
            titleFillWallet.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            textTotalCoin.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            textSubmission.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            textInfosFill.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            titrePack1.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold(), Typeface.ITALIC);
            titrePack2.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold(), Typeface.ITALIC);
            titrePack3.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold(), Typeface.ITALIC);
            titrePack4.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold(), Typeface.ITALIC);
            price1.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            price2.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            price3.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            price4.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            textCoin1.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            textCoin2.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            textCoin3.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            textCoin4.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            promo2.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            promo3.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            promo4.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause means refresh events posted while the screen is paused are not
        // delivered here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered guard lets both onStart and onResume call register without registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Sends the toolbar an update with false and an empty list, and marks the promotion item
        // in the bottom navigation. It then refetches both counts each time the screen returns.
        ArrayList<String> al = new ArrayList<>();
        EventBus.getDefault().post(new EventBusToolbarTop(false, al));

        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_promotion));
        initTotalCoins();
        setOutForSubmissionValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Refreshes only the balance; the out-for-submission text is updated only on create and
     * resume.
     */
    @Subscribe
    public void onEvent(EventBusRefreshTotalCoins eventBusRefreshTotalCoins) {
        initTotalCoins();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (newBillingManager != null)
            newBillingManager.endConnectionBillingClient();
    }
}
