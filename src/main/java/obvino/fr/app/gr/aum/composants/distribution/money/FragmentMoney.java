/*
 * Shows a user's earnings and withdrawal history in one of two modes, chosen by the
 * "fromPromotion" argument: promotion money read from the current Parse user in dollars, or
 * distribution money read from InitialActivity.appManaged in euros. onCreate picks the mode,
 * decides whether any earnings exist and which Parse class holds the history, then starts the
 * history query. onCreateView builds the list, shows either a waiting panel or the money panel,
 * and wires the currency switch and the withdraw button. onResume refetches the balance, formats
 * both amounts through changeDeviseMoney, and reacts to static flags left by the purchase and
 * withdrawal screens.
 */
package obvino.fr.app.gr.aum.composants.distribution.money;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.DistributionConfigurationData;
import obvino.fr.app.gr.aum.composants.distribution.money.adapter.WithdrawHistoryAdapter;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.promotion.PromotionConfigurationData;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

public class FragmentMoney extends Fragment {

    private RelativeLayout layoutWaitData, layoutData, layoutTotalMoney, layoutDevise;
    private TextView title_section, text_content, waiting_title, moneyAvailable, textMoneyInfo, labelTotalMoney, valueTotalMoney, labelHistory, dollarTitle, euroTitle;
    private ImageView image;
    private ViewGroup rootView;
    private CircularProgressIndicator loadingMoneyAvailable;
    private SwitchMaterial switchDevise;
    private RecyclerView rv_history;
    private MaterialButton bt_withdraw;


    private FragmentMoney fragmentMoney;

    /**
     * Same list instance the adapter renders and the withdraw button passes on in its bundle; it
     * starts empty for each new fragment and is only appended to by the history query.
     */
    private ArrayList<ParseObject> arrayListWithdrawHistory = new ArrayList<>();
    private WithdrawHistoryAdapter withdrawHistoryAdapter;

    /**
     * Static so another screen can raise it; onResume reads it once, resets it to false and then
     * shows the success popup.
     */
    public static boolean displayWithdrawOK = false; // on détecte lorsqu'on a eu un withdraw OK pour afficher un popup
    /**
     * Chooses between the waiting panel and the money panel in onCreateView; it only reflects
     * whether the earnings key exists, not its amount.
     */
    private Boolean hasData = false;
    /**
     * Stays 0 until a fetch in getValueMoneyAvailable succeeds, so a tap on withdraw before then
     * hits the minimum-threshold popup.
     */
    private double moneyAvailableForWithdraw = 0;

    /**
     * Total earned, assigned only in displayData; in the waiting state it keeps its default of 0.
     */
    double valueTotal;

    MessageUiUtils messageUiUtils = new MessageUiUtils();
    MaterialAlertDialogBuilder materialAlertDialogBuilder;
    String popUpTitle = null;
    String bodyMessage = null;

    Boolean isFromPromotion = false;
    /**
     * Parse class name queried for history, set in onCreate before getWithdrawHistory reads it.
     */
    private String classParseWithdraw = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // on check si c lié à la promotion
        Bundle extra = getArguments();
        // Bundle.getBoolean yields false when the key is absent, so a missing argument means
        // distribution mode.
        if (extra != null) {
            isFromPromotion = extra.getBoolean("fromPromotion");
        }

        if (!isFromPromotion) {
            // on check si il y a de l'argent à retirer
            if (InitialActivity.appManaged != null && InitialActivity.appManaged.containsKey("totalMoneyFromFuga")) {
                hasData = true;
            }
            classParseWithdraw = "DistributionWithdrawHistory";
        } else {
            if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().containsKey("promotionAvailableDollars")) {
                hasData = true;
            }
            classParseWithdraw = "PromotionWithdrawHistory";
        }

        // The popup builder is created only when the activity reference exists; every popup in
        // this class is built from it.
        if (InitialActivity.sActivity != null) {
            // set up popup builder
            materialAlertDialogBuilder = new MaterialAlertDialogBuilder(InitialActivity.sActivity, R.style.myMaterialDialog);
        }

        // Runs before onCreateView, so results may arrive after the view and adapter exist.
        getWithdrawHistory();


    }


    private void getWithdrawHistory() {
        //SUIVANT SI C UNE PROMOTION OU PAS ON NE FAIT PAS LA MEME REQUETE
        if (ParseUser.getCurrentUser() != null && isFromPromotion || InitialActivity.appManaged != null && ParseUser.getCurrentUser() != null) {
            ParseQuery<ParseObject> queryHistory = ParseQuery.getQuery(classParseWithdraw);
            // Distribution history is narrowed to the current managed app; promotion history is
            // filtered only by user.
            if (!isFromPromotion) queryHistory.whereEqualTo("fromStage", InitialActivity.appManaged);
            queryHistory.whereEqualTo("fromUser", ParseUser.getCurrentUser());
            // Counts matches first, then uses that count as the limit, so the find returns every
            // row rather than Parse's default page size.
            queryHistory.countInBackground(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    queryHistory.setLimit(count);
                    queryHistory.orderByDescending("createdAt");
                    queryHistory.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> queryHistory, ParseException e) {
                            // On a query error nothing is added and the list stays empty.
                            if (e == null) {
                                // requete OK
                                arrayListWithdrawHistory.addAll(queryHistory);

                                // Relies on onCreateView having built the adapter by the time the
                                // query returns.
                                withdrawHistoryAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated unattached; the fragment manager attaches the returned root.
        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_fragment_money, container, false);
        fragmentMoney = this;

        title_section = rootView.findViewById(R.id.title_section);
        text_content = rootView.findViewById(R.id.text_content);
        waiting_title = rootView.findViewById(R.id.waiting_title);
        moneyAvailable = rootView.findViewById(R.id.moneyAvailable);
        textMoneyInfo = rootView.findViewById(R.id.textMoneyInfo);
        labelTotalMoney = rootView.findViewById(R.id.labelTotalMoney);
        valueTotalMoney = rootView.findViewById(R.id.valueTotalMoney);
        labelHistory = rootView.findViewById(R.id.labelHistory);
        dollarTitle = rootView.findViewById(R.id.dollarTitle);
        euroTitle = rootView.findViewById(R.id.euroTitle);
        switchDevise = rootView.findViewById(R.id.switchDevise);
        rv_history = rootView.findViewById(R.id.rv_history);
        image = rootView.findViewById(R.id.image);
        layoutWaitData = rootView.findViewById(R.id.layoutWaitData);
        layoutData = rootView.findViewById(R.id.layoutData);
        layoutTotalMoney = rootView.findViewById(R.id.layoutTotalMoney);
        layoutDevise = rootView.findViewById(R.id.layoutDevise);
        loadingMoneyAvailable = rootView.findViewById(R.id.loadingMoneyAvailable);
        bt_withdraw = rootView.findViewById(R.id.bt_withdraw);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
        }; // par défaut est "vertical"
        // The adapter gets the shared list, this fragment and the mode, so later appends show up
        // after a notify.
        withdrawHistoryAdapter = new WithdrawHistoryAdapter(arrayListWithdrawHistory, this, isFromPromotion);

        rv_history.setLayoutManager(layoutManager);
        rv_history.setAdapter(withdrawHistoryAdapter);

        // hasData was fixed in onCreate; the balance text is still filled later from onResume.
        if (!hasData) {
            displayWaitingData();
        } else {
            displayData();
        }

        // LISTENER said switch
        switchDevise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means dollars; the selected currency label is highlighted and the other
                // turns black.
                if (b) {
                    // conversion devise en $
                    dollarTitle.setTextColor(getResources().getColor(R.color.insta_violet_rose));
                    euroTitle.setTextColor(getResources().getColor(R.color.black));
                } else {
                    // conversion devise en €
                    euroTitle.setTextColor(getResources().getColor(R.color.insta_violet_rose));
                    dollarTitle.setTextColor(getResources().getColor(R.color.black));
                }

                // Rebinds every history row so they are redrawn after the currency change.
                withdrawHistoryAdapter.notifyItemRangeChanged(0, arrayListWithdrawHistory.size());

                // false leaves the loading spinner as it is; only a completed fetch hides it.
                changeDeviseMoney(false);
            }
        });


        //TITLE SECTION

        title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
        title_section.setText("Money");


        //BUTTON WITHDRAW
        bt_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                // Hands the withdrawal screen the balance, the loaded history and the mode.
                bundle.putDouble("moneyAvailable", moneyAvailableForWithdraw);
                bundle.putParcelableArrayList("arrayWithdraw", arrayListWithdrawHistory);
                bundle.putBoolean("isFromPromotion", isFromPromotion);

                if (isFromPromotion) {
                    // Promotion minimum is 30: a balance of 25 shows the popup, 30 or more posts
                    // the fragment change.
                    if (moneyAvailableForWithdraw < 30) {
                        popUpTitle = "Withdraw ";
                        bodyMessage = "The minimum withdrawal threshold is $30.";
                        messageUiUtils.displayInformativePopUp(materialAlertDialogBuilder,popUpTitle,bodyMessage,"Ok");

                    } else {
                        EventBus.getDefault().post(new EventBusChangeFragment("DISTRIBUTIONMONEYWITHDRAW", bundle));
                    }
                } else {
                    // fragment distribution
                    //le seuil est de 50 mais si on est premium max alors ça descend à 20
                    if (moneyAvailableForWithdraw < 20) {
                        popUpTitle = "Withdraw ";
                        bodyMessage = "The minimum withdrawal threshold is $50 or $20 if you're Premium Max.";
                        messageUiUtils.displayInformativePopUp(materialAlertDialogBuilder,popUpTitle,bodyMessage,"Ok");

                    } else if (!Utils.checkIfPremiumMax() && moneyAvailableForWithdraw < 50) {

                        // Reached for amounts from 20 up to below 50 without Premium Max, e.g. 35,
                        // which opens the purchase screen instead; onResume later handles
                        // ActivityIAP.displayNeedPremiumMaxWITHDRAW.
                        Utils.displayIapActivity(InitialActivity.sActivity,"premiumMax","withdraw");

                    } else {
                        // Reached at 50 or more, or from 20 with Premium Max: 15 gives the popup,
                        // 35 with Premium Max or 60 lands here.
                        EventBus.getDefault().post(new EventBusChangeFragment("DISTRIBUTIONMONEYWITHDRAW", bundle));
                    }
                }
            }
        });

        return rootView;
    }

    private void displayWaitingData() {

        // The waiting panel replaces both the money panel and the currency switch row.
        layoutWaitData.setVisibility(View.VISIBLE);
        layoutData.setVisibility(View.GONE);
        layoutDevise.setVisibility(View.GONE);

        Picasso.get()
                .load(R.drawable.distrib_icon_money)
                .into(image);

        // The title is shared by both modes; only the body text depends on the mode.
        waiting_title.setText(R.string.defDistributionMoneyWaitingTitle);
        //SUIVANT SI C UNE PROMOTION OU PAS ON AFFICHE NE MESSAGE DIFFERENT
        if (isFromPromotion)
            text_content.setText(R.string.defPromotionMoneyWaitingContent);
        else
            text_content.setText(R.string.defDistributionMoneyWaitingContent);

        text_content.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        waiting_title.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
    }

    private void displayData() {
        // Shows the money panel and the currency switch row; the amounts are written later by
        // changeDeviseMoney.
        layoutWaitData.setVisibility(View.GONE);
        layoutData.setVisibility(View.VISIBLE);
        layoutDevise.setVisibility(View.VISIBLE);


        // STYLES
        moneyAvailable.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        textMoneyInfo.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular(), Typeface.ITALIC);
        labelHistory.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        labelTotalMoney.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());


        // total
        if (isFromPromotion && ParseUser.getCurrentUser() != null) {

            valueTotal = ParseUser.getCurrentUser().getDouble("promotionAvailableDollars");
            textMoneyInfo.setText("All deals made with ObviNo");

        } else {
            valueTotal = InitialActivity.appManaged.getDouble("totalMoneyFromFuga");
            textMoneyInfo.setText("All releases made with ObviNo\nUpdated regularly");

        }

        // The spinner stays visible until a fetch callback calls changeDeviseMoney(true).
        loadingMoneyAvailable.setVisibility(View.VISIBLE);


    }


    @Override
    public void onResume() {
        super.onResume();

        //on charge les donnees present sur parse

        getValueMoneyAvailable();

        // Rows are rebound on each resume, after the balance fetch is started, so returning from
        // another screen redraws them.
        withdrawHistoryAdapter.notifyItemRangeChanged(0, arrayListWithdrawHistory.size());

        if (!isFromPromotion) {


            // The flag is cleared before it is acted on, so the result is handled only once per
            // return from the purchase screen.
            if (ActivityIAP.displayNeedPremiumMaxWITHDRAW) {
                ActivityIAP.displayNeedPremiumMaxWITHDRAW = false;

                // If the purchase succeeded, the user goes straight to withdrawal; otherwise a
                // popup restates the thresholds.
                if (Utils.checkIfPremiumMax()) {

                    //le mec est maintenant premium max donc on le bascule ns su la page fragment money withdraw

                    Bundle bundle = new Bundle();
                    // This bundle carries only the balance and the mode flag, without the history
                    // list.
                    bundle.putDouble("moneyAvailable", moneyAvailableForWithdraw);
                    bundle.putBoolean("isFromPromotion", isFromPromotion);


                        EventBus.getDefault().post(new EventBusChangeFragment("DISTRIBUTIONMONEYWITHDRAW", bundle));

                } else {

                    popUpTitle = "Premium Max only";
                    bodyMessage = "The minimum withdrawal threshold is $50 or $20 if you're Premium Max.";
                    messageUiUtils.displayInformativePopUpWithIcon(materialAlertDialogBuilder,"Premium Max only",
                            "The minimum withdrawal threshold is $50 or $20 if you're Premium Max.", "Ok", R.drawable.outline_workspace_premium_24);
                }

            }

        }

        // Consumed here once, after returning from a successful withdrawal.
        if (FragmentMoney.displayWithdrawOK) {
            FragmentMoney.displayWithdrawOK = false;

            popUpTitle = "Congrats!";
            bodyMessage = "Your withdrawal request has been successfully processed. Please note that it will take several days to be effective.\n\nThe final amount will differ depending on bank charges and the current exchange rate.";
            messageUiUtils.displayInformativePopUp(materialAlertDialogBuilder,"Congrats!",
                    "Your withdrawal request has been successfully processed. Please note that it will take several days to be effective.\n\nThe final amount will differ depending on bank charges and the current exchange rate.", "Ok");

            //SI On est pas premium max alors on le bascule sur la page IAP PREMIUM MAX
            if (!isFromPromotion) {

                if (!Utils.checkIfPremiumMax()) {

                    // After a withdrawal, distribution users without Premium Max are sent to the
                    // purchase screen with "withdrawOk".
                    Utils.displayIapActivity(InitialActivity.sActivity,"premiumMax","withdrawOk");


                }
            }
        }

    }

    private void getValueMoneyAvailable() {

        if (isFromPromotion) {
            //c'est ce qu'on a pas encore retiré
            if (ParseUser.getCurrentUser() != null) {
                // Refetches the user so the two promotion fields are current before they are
                // subtracted.
                ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e != null) {
                            Timber.e(e);
                            return;
                        }

                        // Available is earned minus already withdrawn, passed through
                        // Utils.setToDoubleDecimal; e.g. 120 earned and 75 withdrawn gives 45.
                        moneyAvailableForWithdraw = Utils.setToDoubleDecimal(ParseUser.getCurrentUser().getDouble("promotionAvailableDollars") - ParseUser.getCurrentUser().getDouble("promotionDollarsAlreadyWithdraw"));
                        Timber.i("money available " + moneyAvailableForWithdraw);
                        changeDeviseMoney(true);

                    }
                });
            }

        } else {
            if (InitialActivity.appManaged != null) {
                InitialActivity.appManaged.fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e != null) {
                            Timber.e(e);
                            return;
                        }

                        // Same subtraction on the managed app's earnings and withdrawn totals,
                        // still in euros.
                        moneyAvailableForWithdraw = Utils.setToDoubleDecimal(InitialActivity.appManaged.getDouble("totalMoneyFromFuga") - InitialActivity.appManaged.getDouble("totalMoneyAlreadyWithdraw"));
                        changeDeviseMoney(true);
                    }
                });
            }


        }
    }


    //on change la devise si c nécessaire
    private void changeDeviseMoney(boolean isLoaded) {

        // Both strings are assembled first and written to their views together after the branches.
        StringBuilder moneyDispo = new StringBuilder();
        StringBuilder moneyTotal = new StringBuilder();

        if (isFromPromotion) {

            // on est en promotion dollar
            if (switchDevise.isChecked() || PromotionConfigurationData.getValueConvertUSDToEUR() == 0) {
                // Promotion amounts are stored in dollars; they are shown raw when the switch is
                // on or when the conversion rate is 0.
                moneyDispo.append("$");
                moneyDispo.append(moneyAvailableForWithdraw);

                moneyTotal.append("$");
                moneyTotal.append(valueTotal);

            } else {
                // on est en euros

                moneyDispo.append("\u20ac");
                // Otherwise both amounts are converted from dollars with the configured rate and
                // prefixed with the euro sign.
                moneyDispo.append(Utils.convertUsdToEur(moneyAvailableForWithdraw, PromotionConfigurationData.getValueConvertUSDToEUR()));

                moneyTotal.append("\u20ac");
                moneyTotal.append(Utils.convertUsdToEur(valueTotal, PromotionConfigurationData.getValueConvertUSDToEUR()));

                moneyAvailable.setText(new StringBuilder()
                        .append("\u20ac").append(Utils.convertUsdToEur(moneyAvailableForWithdraw, PromotionConfigurationData.getValueConvertUSDToEUR())));
            }

        } else {
            // c'est une distribution en euros

            if (switchDevise.isChecked() && DistributionConfigurationData.getValueTauxConvertEurToUsd() != 0) {
                // on est en dollars
                moneyDispo.append("$");
                // Distribution amounts are stored in euros; dollars are shown only when the switch
                // is on and the rate is nonzero, so a rate of 0 keeps euros even with the switch
                // on.
                moneyDispo.append(Utils.convertEurToUsd(moneyAvailableForWithdraw, DistributionConfigurationData.getValueTauxConvertEurToUsd()));

                moneyTotal.append("$");
                moneyTotal.append(Utils.convertEurToUsd(valueTotal, DistributionConfigurationData.getValueTauxConvertEurToUsd()));

                moneyAvailable.setText(new StringBuilder()
                        .append("$").append(Utils.convertEurToUsd(moneyAvailableForWithdraw, DistributionConfigurationData.getValueTauxConvertEurToUsd())));

            } else {
                // on est en euros

                moneyDispo.append("\u20ac");
                // The euro branch shows the stored values unconverted.
                moneyDispo.append(moneyAvailableForWithdraw);

                moneyTotal.append("\u20ac");
                moneyTotal.append(valueTotal);
            }

        }
        // These writes apply in every branch, replacing any text set inside them.
        valueTotalMoney.setText(moneyTotal);
        moneyAvailable.setText(moneyDispo);


        // Only fetch callbacks pass true, so the spinner is swapped for the amount once a balance
        // has arrived.
        if (isLoaded) {
            loadingMoneyAvailable.setVisibility(View.GONE);
            moneyAvailable.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Exposes the currency switch so code holding this fragment, such as the adapter it was given,
     * can read the selected currency.
     */
    public SwitchMaterial getSwitchDevise() {
        return switchDevise;
    }
}
