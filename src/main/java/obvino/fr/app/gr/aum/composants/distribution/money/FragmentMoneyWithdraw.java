/*
 * Collects a payout request through a form, checks it, and files it as a withdrawal record in
 * Parse, then notifies a REST endpoint through Amplify. The withdraw button's click handler runs
 * the field checks in a fixed order, then checkIfWithdrawnPending, then saveData, then
 * callLambdaWithdraw, each step starting the next only from its success callback. While this chain
 * runs, the button stays disabled through an EventBusDiscoveryAddSelected "validateBtn" event with
 * enable false. Each failure branch posts the same event with enable true to restore it.
 * isFromPromotion, read from the fragment arguments, picks the Parse class written to and which
 * running total is incremented.
 */
package obvino.fr.app.gr.aum.composants.distribution.money;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.amplifyframework.api.rest.RestOptions;
import com.amplifyframework.core.Amplify;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.DistributionConfigurationData;
import obvino.fr.app.gr.aum.composants.promotion.PromotionConfigurationData;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;

public class FragmentMoneyWithdraw extends Fragment {

    private ViewGroup rootView;
    private TextView title_section;
    private TextView title_infos;

    private TextInputLayout firstname_layout;
    private TextInputLayout lastname_layout;
    private TextInputLayout orgaName_layout;

    private TextInputLayout country_layout;
    private TextInputLayout streetNumber_layout;
    private TextInputLayout postcodeHolder_layout;
    private TextInputLayout cityHolder_layout;

    private TextInputLayout iban_layout;
    private TextInputLayout routing_layout;
    private TextInputLayout swift_layout;
    private TextInputLayout bankCode_layout;
    private TextInputLayout bankName_layout;
    private TextInputLayout bankAddress_layout;
    private TextInputLayout city_layout;
    private TextInputLayout postCode_layout;
    private TextInputLayout countryBank_layout;

    private TextInputEditText firstname_input;
    private TextInputEditText lastname_input;
    private TextInputEditText orgaName_input;

    private TextInputEditText country_input;
    private TextInputEditText streetNumber_input;
    private TextInputEditText postcodeHolder_input;
    private TextInputEditText cityHolder_input;

    private TextInputEditText iban_input;
    private TextInputEditText routing_input;
    private TextInputEditText swift_input;
    private TextInputEditText bankCode_input;
    private TextInputEditText bankName_input;
    private TextInputEditText bankAddress_input;
    private TextInputEditText city_input;
    private TextInputEditText postCode_input;
    private TextInputEditText countryBank_input;
    private MaterialButton bt_withdraw;

    private NestedScrollView scrollView;
    private CircularProgressIndicator loadingSave;
    /**
     * Amount to withdraw, from the "moneyAvailable" argument. It stays 0 when no arguments are
     * given, and the click handler then refuses to submit.
     */
    private double moneyAvailable = 0;
    /**
     * List from the "arrayWithdraw" argument; after a successful request the new record is
     * inserted at index 0.
     */
    private ArrayList<ParseObject> parseObjectArrayList;
    /**
     * True routes everything to PromotionWithdrawHistory and the user's promotion total; false
     * routes to DistributionWithdrawHistory and the total on InitialActivity.appManaged.
     */
    private boolean isFromPromotion = false;
    /**
     * Sorted, duplicate-free country display names offered by both country pickers.
     */
    private String[] listCountries;

    /**
     * A TreeSet both drops duplicates and sorts by String order, so fr_FR and en_FR, which share
     * one display country, give a single entry. Locales with no country, such as a bare language,
     * give an empty name and are skipped.
     */
    private void getCountriesList() {
        SortedSet<String> sortedSet = new TreeSet<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (!TextUtils.isEmpty(locale.getDisplayCountry())) sortedSet.add(locale.getDisplayCountry());
            // The array is rebuilt from the set on each pass, so once the loop ends it holds every
            // collected name.
            listCountries = sortedSet.toArray(new String[0]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the view exists, so moneyAvailable, the list and the source
        // flag are set by the time the button can be pressed.
        Bundle b = this.getArguments();
        // Built once per fragment instance and reused by both pickers.
        getCountriesList();
        if (b != null) {
            moneyAvailable = b.getDouble("moneyAvailable");
            parseObjectArrayList = b.getParcelableArrayList("arrayWithdraw");
            isFromPromotion = b.getBoolean("isFromPromotion");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_fragment_money_withdraw, container, false);
        title_section = rootView.findViewById(R.id.title_section);
        title_infos = rootView.findViewById(R.id.title_infos);
        bt_withdraw = rootView.findViewById(R.id.bt_withdraw);

        iban_layout = rootView.findViewById(R.id.iban_layout);
        firstname_layout = rootView.findViewById(R.id.firstname_layout);
        lastname_layout = rootView.findViewById(R.id.lastname_layout);
        routing_layout = rootView.findViewById(R.id.routing_layout);
        swift_layout = rootView.findViewById(R.id.swift_layout);
        bankCode_layout = rootView.findViewById(R.id.bankCode_layout);
        bankName_layout = rootView.findViewById(R.id.bankName_layout);
        orgaName_layout = rootView.findViewById(R.id.orgaName_layout);
        postCode_layout = rootView.findViewById(R.id.postCode_layout);
        city_layout = rootView.findViewById(R.id.city_layout);
        bankAddress_layout = rootView.findViewById(R.id.bankAddress_layout);
        countryBank_layout = rootView.findViewById(R.id.countryBank_layout);
        postcodeHolder_layout = rootView.findViewById(R.id.postcodeHolder_layout);
        cityHolder_layout = rootView.findViewById(R.id.cityHolder_layout);
        country_layout = rootView.findViewById(R.id.country_layout);
        streetNumber_layout = rootView.findViewById(R.id.streetNumber_layout);

        firstname_input = rootView.findViewById(R.id.firstname_input);
        lastname_input = rootView.findViewById(R.id.lastname_input);

        iban_input = rootView.findViewById(R.id.iban_input);
        routing_input = rootView.findViewById(R.id.rounting_input);
        swift_input = rootView.findViewById(R.id.swift_input);
        bankCode_input = rootView.findViewById(R.id.bankCode_input);
        bankName_input = rootView.findViewById(R.id.bankName_input);
        orgaName_input = rootView.findViewById(R.id.orgaName_input);

        postCode_input = rootView.findViewById(R.id.postCode_input);
        city_input = rootView.findViewById(R.id.city_input);
        bankAddress_input = rootView.findViewById(R.id.bankAddress_input);
        countryBank_input = rootView.findViewById(R.id.countryBank_input);
        postcodeHolder_input = rootView.findViewById(R.id.postcodeHolder_input);
        cityHolder_input = rootView.findViewById(R.id.cityHolder_input);
        country_input = rootView.findViewById(R.id.country_input);
        streetNumber_input = rootView.findViewById(R.id.streetNumber_input);

        loadingSave = rootView.findViewById(R.id.loadingSave);
        scrollView = rootView.findViewById(R.id.scrollview);

        // The bold typeface comes from the shared activity instance, so InitialActivity.sActivity
        // must be set before this view is created.
        title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());

        title_section.setText("Withdraw");

        // The holder's country is chosen from listCountries in a dialog rather than typed; the
        // chosen name is written into the field.
        country_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogRadioButtonSingleLine(country_input, listCountries);
            }
        });
        // Same picker for the bank's country, writing into its own field.
        countryBank_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogRadioButtonSingleLine(countryBank_input, listCountries);
            }
        });
        // Each check runs only if the previous one passed. The order is holder name or
        // organization, bank code or SWIFT, IBAN, the bank's address fields, a non-zero amount,
        // and an email on the account. Every branch that does not reach checkIfWithdrawnPending
        // posts enable true, so the button is never left locked.
        bt_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False selects the bank code / SWIFT wording in checkDoublefield's error
                // messages.
                Boolean isOrganization = false;
                // Locks the button and shows the spinner first; with EventBus's default posting
                // mode, enableShareBtn runs right away on this thread while the fragment is
                // registered.
                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(false, "validateBtn"));
                if (checkNameAndOrga()) {
                    // Passes when at least one of bank code and SWIFT/BIC holds text and both pass
                    // the emoji check.
                    if (checkDoublefield(bankCode_layout, bankCode_input, swift_layout, swift_input, scrollView, isOrganization)) {
                        if (CommonMethod.testField(iban_layout, iban_input, scrollView)) {
                            if (checkDoublefield(bankCode_layout, bankCode_input, swift_layout, swift_input, scrollView, isOrganization)) {
                                if (CommonMethod.testField(bankName_layout, bankName_input, scrollView) &&
                                        CommonMethod.testField(bankAddress_layout, bankAddress_input, scrollView) &&
                                        CommonMethod.testField(city_layout, city_input, scrollView) &&
                                        CommonMethod.testField(postCode_layout, postCode_input, scrollView) &&
                                        CommonMethod.testField(countryBank_layout, countryBank_input, scrollView)
                                ) {
                                    // A zero amount is treated as an error, since there is nothing
                                    // to withdraw.
                                    if (moneyAvailable != 0) {
                                        // The account email is required because saveData stores it
                                        // as userMail on the record.
                                        if(ParseUser.getCurrentUser().getEmail() != null) {
                                            checkIfWithdrawnPending();
                                        } else {
                                            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                                            EventBus.getDefault().post(new SnackbarToShowEvent("Please enter your email address in your account settings"));
                                        }
                                    } else {
                                        EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                                        EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                                    }
                                } else {
                                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                                }
                            } else {
                                EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                            }
                        } else {
                            EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                        }

                    } else {
                        EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                    }
                } else {
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                }
            }
        });
        return rootView;
    }

    /**
     * Looks for an open withdrawal by the current user before a new one is created. Promotion
     * requests search PromotionWithdrawHistory; distribution requests search
     * DistributionWithdrawHistory, narrowed to the current appManaged through fromStage. A row
     * counts as open when neither its cancelled nor its completed field equals true.
     */
    private void checkIfWithdrawnPending() {
        ParseQuery withdrawSubQuery;
        if (isFromPromotion) {
            withdrawSubQuery = ParseQuery.getQuery("PromotionWithdrawHistory");

        } else {
            withdrawSubQuery = ParseQuery.getQuery("DistributionWithdrawHistory");
            withdrawSubQuery.whereEqualTo("fromStage", InitialActivity.appManaged);
        }
        withdrawSubQuery.whereNotEqualTo("cancelled", true);
        withdrawSubQuery.whereNotEqualTo("completed", true);
        withdrawSubQuery.whereEqualTo("fromUser", ParseUser.getCurrentUser());
        // Only the first match is fetched, since one open request is enough to block a new one.
        withdrawSubQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                // A match means a request is still open: the user is told, and the button is
                // unlocked without saving anything.
                if (object != null) {
                    new MessageUiUtils().displayInformativePopUp(new MaterialAlertDialogBuilder(InitialActivity.sActivity, R.style.myMaterialDialog), null,
                            "You already have a withdrawal in progress, please wait until the end of it before applying for a new one",
                            "Ok");
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                } else if (e == null || e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    saveData();
                } else {
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                    EventBus.getDefault().post(new SnackbarToShowEvent("An error occured, please try again"));
                }
            }
        });
    }

    /**
     * Accepts either an organization name or a personal identity. Errors on the three name fields
     * are cleared first, so earlier messages do not linger. If neither side has text, all three
     * get an error and false is returned. If the organization has text, it alone must pass
     * CommonMethod.testField; if it fails and a name has text, the personal branch is still tried.
     */
    private boolean checkNameAndOrga() {
        boolean organizationFilled = false;
        boolean firstNameLastNameFilled = false;

        firstname_layout.setError(null);
        lastname_layout.setError(null);

        orgaName_layout.setError(null);
        // One non-empty name is enough to choose the personal branch. For example, first "Ana"
        // with last empty sets the flag, and the branch below then needs testField to accept the
        // last name too.
        if ((firstname_input.getText() != null && !firstname_input.getText().toString().equals(""))
                || (lastname_input.getText() != null && !lastname_input.getText().toString().equals(""))) {
            firstNameLastNameFilled = true;
        }
        if (orgaName_input.getText() != null && !orgaName_input.getText().toString().equals("")) {
            organizationFilled = true;
        }
        if (!organizationFilled && !firstNameLastNameFilled) {
            firstname_layout.setError("Please fill this field or Organization name ");
            lastname_layout.setError("Please fill this field or Organization name ");
            orgaName_layout.setError("Please fill this field or First and Last name");
        } else if (organizationFilled && CommonMethod.testField(orgaName_layout, orgaName_input, scrollView)) {
            return true;
        } else if (firstNameLastNameFilled && CommonMethod.testField(firstname_layout, firstname_input, scrollView) &&
                CommonMethod.testField(lastname_layout, lastname_input, scrollView) &&
                CommonMethod.testField(streetNumber_layout, streetNumber_input, scrollView) &&
                CommonMethod.testField(country_layout, country_input, scrollView) &&
                CommonMethod.testField(cityHolder_layout, cityHolder_input, scrollView) &&
                CommonMethod.testField(postcodeHolder_layout, postcodeHolder_input, scrollView)) {
            return true;
        }
        return false;
    }

    /**
     * Checks a pair of fields where either one may be filled. When both are empty it sets an error
     * on both layouts, scrolls to the first and returns false; the wording comes from
     * isOrganization. When at least one has text, only layout_1's error is cleared, and both
     * inputs must then pass CommonMethod.checkIfEmoji.
     */
    private boolean checkDoublefield(TextInputLayout layout_1, TextInputEditText input_1, TextInputLayout layout_2, TextInputEditText input_2,
                                     NestedScrollView scrolling_view, Boolean isOrganization) {
        if ((input_1.getText() != null && !input_1.getText().toString().equals("")) || (input_2.getText() != null && !input_2.getText().toString().equals(""))) {
            layout_1.setError(null);
        } else {
            if (!isOrganization) {
                layout_1.setError("Please fill this field or SWIFT/BIC ");
                layout_2.setError("Please fill this field or Bank code");
            } else {
                layout_1.setError("Please fill this field or Organization name ");
                layout_2.setError("Please fill this field or First, Last name");
            }
            // The scroll view may be null; in that case the errors are shown without scrolling.
            if (scrolling_view != null) {
                scrolling_view.smoothScrollTo(0, layout_1.getTop());
            }
            return false;
        }
        if (CommonMethod.checkIfEmoji(layout_1, input_1, scrolling_view) && CommonMethod.checkIfEmoji(layout_2, input_2, scrolling_view)) {
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is guarded because EventBus throws if the same subscriber is registered
        // twice, and onStart may already have registered it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds one withdrawal record from the form and saves it, then runs the follow-up steps in
     * order. Each text field is stored as typed when its Editable is non-null, so empty strings
     * are saved as empty strings. Promotion records carry the USD-to-EUR rate; distribution
     * records carry fromStage, when present, and the EUR-to-USD rate from their configuration
     * classes.
     */
    private void saveData() {
        ParseObject objectWithdraw;
        if (isFromPromotion) {
            objectWithdraw = new ParseObject("PromotionWithdrawHistory");
            objectWithdraw.put("valueConvertUSDToEUR", PromotionConfigurationData.getValueConvertUSDToEUR());
        } else {
            objectWithdraw = new ParseObject("DistributionWithdrawHistory");
            if (InitialActivity.appManaged != null) {
                objectWithdraw.put("fromStage", InitialActivity.appManaged);
            }
            objectWithdraw.put("valueConvertEURToUSD", DistributionConfigurationData.getValueTauxConvertEurToUsd());
        }
        if (ParseUser.getCurrentUser() != null) {
            objectWithdraw.put("fromUser", ParseUser.getCurrentUser());
        }
        if (lastname_input.getText() != null) {
            objectWithdraw.put("lastName", lastname_input.getText().toString());
        }
        if (firstname_input.getText() != null) {
            objectWithdraw.put("firstName", firstname_input.getText().toString());
        }
        if (orgaName_input.getText() != null) {
            objectWithdraw.put("organizationName", orgaName_input.getText().toString());
        }
        if (iban_input.getText() != null) {
            objectWithdraw.put("accountNumberOrIban", iban_input.getText().toString());
        }
        if (routing_input.getText() != null) {
            objectWithdraw.put("routingNumber", routing_input.getText().toString());
        }
        if (swift_input.getText() != null) {
            objectWithdraw.put("swiftOrBic", swift_input.getText().toString());
        }
        if (bankCode_input.getText() != null) {
            objectWithdraw.put("bankCode", bankCode_input.getText().toString());
        }
        // The five bank fields are joined with single spaces, for example "Bank 1 Main St Paris
        // 75001 France".
        if ((bankName_input.getText() != null) && bankAddress_input.getText() != null &&
                city_input.getText() != null && postCode_input.getText() != null && countryBank_input.getText() != null) {
            objectWithdraw.put("bankNameAndAddress", bankName_input.getText() + " " + bankAddress_input.getText() + " " +
                    city_input.getText() + " " + postCode_input.getText() + " " + countryBank_input.getText());
        }
        // The holder's address is joined the same way in the order street, city, postcode,
        // country.
        if (streetNumber_input.getText() != null && country_input.getText() != null &&
                cityHolder_input.getText() != null && postcodeHolder_input.getText() != null && country_input.getText() != null) {
            objectWithdraw.put("accountHolderAddress", streetNumber_input.getText() + " " +
                    cityHolder_input.getText() + " " + postcodeHolder_input.getText() + " " + country_input.getText());
        }
        // The click handler rejects a zero amount, so on that path amount is always written.
        if (moneyAvailable != 0) {
            objectWithdraw.put("amount", moneyAvailable);
        }
        // The email is copied so the record holds the contact address directly.
        if(ParseUser.getCurrentUser().getEmail() != null) {
            objectWithdraw.put("userMail", ParseUser.getCurrentUser().getEmail());
        }

        // The running total is incremented only after the record is saved, and the REST call is
        // made only after that total is saved. The record's objectId, which the request body
        // needs, exists only once the first save has succeeded. A failure at the second step
        // leaves the record saved and unlocks the button with a contact message.
        objectWithdraw.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    if (isFromPromotion) {
                        // Parse applies increment as a server-side counter operation, so the
                        // user's promotion total grows by moneyAvailable without reading the old
                        // value.
                        ParseUser.getCurrentUser().increment("promotionDollarsAlreadyWithdraw", moneyAvailable);
                        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                            public void done(ParseException e) {
                                if (e == null) {
                                    // The body is built by string concatenation with the new
                                    // objectId and the request type requestWithdrawPromotion.
                                    String myJsonData = "{\"withdrawObjectId\":\"" + objectWithdraw.getObjectId() + "\",\"requestType\":\"requestWithdrawPromotion\"}";
                                    callLambdaWithdraw(objectWithdraw, myJsonData);
                                } else {
                                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                                    Snackbar.make(rootView, "An error occured, please contact us.", Snackbar.LENGTH_LONG).setBackgroundTint(getResources().getColor(R.color.green_obvino)).setTextColor(getResources().getColor(R.color.white)).show();
                                }
                            }
                        });
                    } else {
                        // Distribution requests add the amount to totalMoneyAlreadyWithdraw on the
                        // app object shared through InitialActivity.appManaged.
                        InitialActivity.appManaged.increment("totalMoneyAlreadyWithdraw", moneyAvailable);
                        InitialActivity.appManaged.saveInBackground(new SaveCallback() {
                            public void done(ParseException e) {
                                if (e == null) {
                                    // Same body shape as the promotion branch, with request type
                                    // requestWithdraw.
                                    String myJsonData = "{\"withdrawObjectId\":\"" + objectWithdraw.getObjectId() + "\",\"requestType\":\"requestWithdraw\"}";
                                    callLambdaWithdraw(objectWithdraw, myJsonData);
                                } else {
                                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                                    Snackbar.make(rootView, "An error occured, please contact us.", Snackbar.LENGTH_LONG).setBackgroundTint(getResources().getColor(R.color.green_obvino)).setTextColor(getResources().getColor(R.color.white)).show();
                                }
                            }
                        });
                    }
                } else {
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                    Snackbar.make(rootView, "An error occured, please contact us.", Snackbar.LENGTH_LONG).setBackgroundTint(getResources().getColor(R.color.green_obvino)).setTextColor(getResources().getColor(R.color.white)).show();
                }
            }
        });
    }

    /**
     * Sends the JSON body as bytes in a POST to the /callFugaApi path of the API named
     * callFugaApi. Amplify runs both callbacks off the main thread, so each hops to the UI thread
     * through the activity before touching views or the fragment stack. On success the record
     * joins the top of the list, FragmentMoney.displayWithdrawOK is set, and this fragment is
     * popped. On error only a snackbar is shown.
     */
    private void callLambdaWithdraw(ParseObject objectWithdraw, String myJsonData) {
        RestOptions options = RestOptions.builder()
                .addPath("/callFugaApi")
                .addBody(myJsonData.getBytes())
                .build();

        // The withdrawal is shown as requested only once the request has gone through.
        Amplify.API.post("callFugaApi", options,
                response -> InitialActivity.sActivity.runOnUiThread(() -> {
                    parseObjectArrayList.add(0, objectWithdraw);
                    FragmentMoney.displayWithdrawOK = true;
                    InitialActivity.sActivity.getSupportFragmentManager().popBackStack();
                }),
                error -> InitialActivity.sActivity.runOnUiThread(() ->
                        Snackbar.make(rootView, "An error occured, please contact us.", Snackbar.LENGTH_LONG).setBackgroundTint(rootView.getResources().getColor(R.color.green_obvino)).setTextColor(rootView.getResources().getColor(R.color.white)).show())
        );
    }

    /**
     * Shows a single-choice list of arrayCries and writes the confirmed choice into the field. The
     * choice lives in a one-element array so the anonymous listeners can change it. The current
     * text pre-selects its own entry; ArrayUtils.indexOf returns -1 for text not in the list, such
     * as an empty field. In that case nothing is checked, and pressing Ok without picking leaves
     * the field unchanged.
     */
    private void showDialogRadioButtonSingleLine(TextInputEditText et_list_dialog, String[] arrayCries) {
        int itemSelected[] = new int[1];
        if (et_list_dialog != null) {
            String eventSelected = et_list_dialog.getText().toString();
            int selected;
            if (eventSelected != null) {
                selected = ArrayUtils.indexOf(arrayCries, eventSelected);
            } else {
                selected = 0;
            }
            itemSelected[0] = selected;
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
            builder.setTitle("Country");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Guards against the -1 start value, which would otherwise index outside the
                    // array.
                    if (itemSelected[0] >= 0) {
                        et_list_dialog.setText(arrayCries[itemSelected[0]]);
                    }
                }
            });
            // Cancel discards the pending choice, since the field is only written from the Ok
            // listener.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Tapping a row only records its index; the field changes when Ok is pressed.
            builder.setSingleChoiceItems(arrayCries, selected, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    itemSelected[0] = which;
                }
            });
            builder.show();
        }
    }

    /**
     * Reacts only to events of type "validateBtn". Enable true makes the button clickable again,
     * hides the spinner and restores the "withdraw" label. False blocks clicks, shows the spinner
     * and clears the label so the spinner stands alone.
     */
    @Subscribe
    public void enableShareBtn(EventBusDiscoveryAddSelected eventDistribution) {
        if (eventDistribution.type != null) {
            if (eventDistribution.type.equals("validateBtn")) {
                bt_withdraw.setClickable(eventDistribution.enable);
                if (eventDistribution.enable) {
                    loadingSave.setVisibility(View.GONE);
                    bt_withdraw.setText("withdraw");
                } else {
                    loadingSave.setVisibility(View.VISIBLE);
                    bt_withdraw.setText("");
                }
            }
        }
    }

    /**
     * Unregistering here pairs with onResume's registration; events posted while the fragment is
     * paused, such as from a callback that finishes then, do not reach enableShareBtn.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers early so the button can react as soon as the fragment is visible; onResume's guard
     * then avoids a second registration.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
