/*
 * Collects the deployment details of a music release (stores, territories, release date and
 * whether it is already live), keeps them in the album data held by the host activity, saves that
 * data in the background and then moves on to the summary screen. onCreate fills default store and
 * territory lists and computes the date bounds, and onCreateView builds the form and sets the
 * initial release date. Stores, territories and the already-live answer are picked on other
 * screens or in dialogs, and their results come back as EventBus events handled in onEvent.
 * onResume refreshes the count labels from the counters those events update. The NEXT button runs
 * the checks in order, then saves, and only a successful save opens the summary fragment.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.CompositeDateValidator;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.MaterialSharedAxis;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.summary.FragmentSummary;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribDataDetailsReturn;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

public class FragmentDeployDetails extends Fragment {

    /**
     * Each edit field is a clickable entry that opens a picker, a dialog or another screen, and
     * each layout is the error target for that field's check.
     */
    private TextInputEditText deploy_countries_edit, deploy_musicstore_edit, deploy_releaseDate_edit, deploy_live_edit, deploy_originalReleaseDate_edit;
    private TextInputLayout deploy_originalReleaseDate_layout, deploy_releaseDate_layout, deploy_live_layout, deploy_countries_layout, deploy_musicstore_layout;
    private ViewGroup rootView;
    private MaterialButton bt_validate;
    private CircularProgressIndicator loadingValidate;
    private TextView title_section, textIsrcAlreadyLive;
    private NestedScrollView scrollview;
    /**
     * Dates the user picked in this fragment, kept apart from the album data until saveData writes
     * them.
     */
    private Date originalReleaseDate, dateRelease;
    /**
     * Counters shown by onResume as the store and territory labels; they are set in onCreate from
     * the album lists and then replaced by the counts received in onEvent.
     */
    private int nbDspSelected = 0, sizePays = 0;
    /**
     * Day number, a comma, the full month name in the default locale and a four-digit year; the
     * same pattern is used for every date text on this screen.
     */
    SimpleDateFormat format = new SimpleDateFormat("d, MMMM yyyy");

    /**
     * Set only in onAttach when the host is ActivityDistributionNewRelease. onCreate, onResume and
     * the checks use it without a null test, so this fragment must be hosted by that activity.
     */
    private ActivityDistributionNewRelease activity;

    //methode date
    Calendar firstFridayInOneMonth = Calendar.getInstance();
    /**
     * All four calendars start at the current instant and get their final values in
     * initValueCalendar, which must run before checkDateForRelease and the release date picker
     * read them.
     */
    Calendar firstDateAvailableIfPremiumMax = Calendar.getInstance();
    Calendar maxYear = Calendar.getInstance();
    Calendar dateReleaseInitCalendar = Calendar.getInstance();



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityDistributionNewRelease){
            activity = (ActivityDistributionNewRelease) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment becomes visible, so registration is guarded to
        // avoid registering twice. Unregistering only in onDestroy keeps events arriving while
        // other screens are on top of this one.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        //if no DSP list yet, select all DSP
        if (activity.getDataDistribution().getAlbumData().getList("dspList") == null) {
            List<String> tempList = new ArrayList<>();
            for (int i = 0; i < activity.getDataDistribution().getListDSP().size(); i++) {
                tempList.add(activity.getDataDistribution().getListDSP().get(i).getName());
            }
            activity.getDataDistribution().getAlbumData().put("dspList", tempList);
        }
        nbDspSelected = activity.getDataDistribution().getAlbumData().getList("dspList").size();
        //if no territories yet, select 1 country: WORLD
        if (activity.getDataDistribution().getAlbumData().getList("territories") == null) {
            List<String> tempList = new ArrayList<>();
            tempList.add("WORLD");
            activity.getDataDistribution().getAlbumData().put("territories", tempList);
        }
        sizePays = activity.getDataDistribution().getAlbumData().getList("territories").size();

        // The bounds are computed once per fragment instance, so they are measured from the moment
        // the fragment is created.
        initValueCalendar();
    }

    /**
     * Restores the already-live answer from the album data. The original release date row and its
     * hint are shown only when the answer is "Yes" and a date is stored; otherwise they keep the
     * visibility set by the layout.
     */
    private void initValueDisplay() {

        if (activity.getDataDistribution().getAlbumData().getString("alreadyLive") != null) {
            deploy_live_edit.setText(activity.getDataDistribution().getAlbumData().getString("alreadyLive"));

            // getString has already been checked for null above, so the equals call here is
            // reached only when a value exists.
            if (activity.getDataDistribution().getAlbumData().getString("alreadyLive").equals("Yes") && activity.getDataDistribution().getAlbumData().getDate("originalReleaseDate") != null) {
                    deploy_originalReleaseDate_layout.setVisibility(View.VISIBLE);
                    textIsrcAlreadyLive.setVisibility(View.VISIBLE);

                    originalReleaseDate = activity.getDataDistribution().getAlbumData().getDate("originalReleaseDate");
                    deploy_originalReleaseDate_edit.setText(format.format(activity.getDataDistribution().getAlbumData().getDate("originalReleaseDate").getTime()));

            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.distribution_deploy_details, container, false);
        title_section = rootView.findViewById(R.id.title_section);

        bt_validate = rootView.findViewById(R.id.bt_validate);

        deploy_countries_edit = rootView.findViewById(R.id.deploy_countries_edit);
        deploy_musicstore_edit = rootView.findViewById(R.id.deploy_musicstore_edit);
        deploy_releaseDate_edit = rootView.findViewById(R.id.deploy_releaseDate_edit);
        deploy_live_edit = rootView.findViewById(R.id.deploy_live_edit);
        deploy_originalReleaseDate_edit = rootView.findViewById(R.id.deploy_originalReleaseDate_edit);
        deploy_originalReleaseDate_layout = rootView.findViewById(R.id.deploy_originalReleaseDate_layout);
        deploy_releaseDate_layout = rootView.findViewById(R.id.deploy_releaseDate_layout);
        deploy_live_layout = rootView.findViewById(R.id.deploy_live_layout);
        deploy_countries_layout = rootView.findViewById(R.id.deploy_countries_layout);
        deploy_musicstore_layout = rootView.findViewById(R.id.deploy_musicstore_layout);
        scrollview = rootView.findViewById(R.id.scrollview);
        loadingValidate = rootView.findViewById(R.id.loadingValidate);
        textIsrcAlreadyLive = rootView.findViewById(R.id.textIsrcAlreadyLive);

        Typeface mtype = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        title_section.setTypeface(mtype);

        // This runs after all views are looked up, because both calls write into the edit fields.
        initValueDisplay();
        //on initialise la date de release au prochain premier vendredi du mois si besoin
        checkDateForRelease();

        deploy_releaseDate_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users without Premium Max are not shown a picker. They are sent to the purchase
                // screen, and onResume shows the Premium Max pop-up when that screen sets its
                // flag.
                if (Utils.checkIfPremiumMax()) {

                    //date de relases possibles
                    DateValidatorPointForward rangeMinus = DateValidatorPointForward.from(firstDateAvailableIfPremiumMax.getTimeInMillis());
                    DateValidatorPointBackward rangeMax = DateValidatorPointBackward.before(maxYear.getTimeInMillis());

                    List<CalendarConstraints.DateValidator> dates = new ArrayList<>();
                    dates.add(rangeMinus);
                    dates.add(rangeMax);

                    CalendarConstraints.DateValidator disableDateBeforeAndAfter = CompositeDateValidator.allOf(dates);

                    // The picker opens on, and preselects, the current release date from
                    // checkDateForRelease.
                    CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder()
                            .setValidator(disableDateBeforeAndAfter)
                            .setOpenAt(dateReleaseInitCalendar.getTimeInMillis());

                    MaterialDatePicker picker = MaterialDatePicker.Builder.datePicker()
                            .setTitleText("Select date")
                            .setSelection(dateReleaseInitCalendar.getTimeInMillis())
                            .setCalendarConstraints(constraintsBuilder.build())
                            .build();

                    picker.addOnPositiveButtonClickListener(
                            new MaterialPickerOnPositiveButtonClickListener() {

                                @Override
                                public void onPositiveButtonClick(Object selection) {
                                    // The picker returns midnight UTC of the chosen day. Copying
                                    // year, month and day into a cleared local calendar gives
                                    // local midnight of that same day. For example, a pick of 14
                                    // March read directly in a UTC-5 zone would fall on 13 March
                                    // at 19:00, while this copy gives 14 March at 00:00.
                                    Calendar calendar2 = Calendar.getInstance();
                                    Calendar utcPicked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                    utcPicked.setTimeInMillis(Long.parseLong(selection.toString()));
                                    calendar2.clear();
                                    calendar2.set(utcPicked.get(Calendar.YEAR), utcPicked.get(Calendar.MONTH), utcPicked.get(Calendar.DAY_OF_MONTH));
                                    deploy_releaseDate_edit.setText(format.format(calendar2.getTime()));
                                    dateRelease = calendar2.getTime();

                                }
                            });
                    picker.show(getChildFragmentManager(), "tag");
                } else {
                    Utils.displayIapActivity(ActivityDistributionNewRelease.sActivity, "premiumMax", "dateRelease");
                }

            }
        });

        deploy_live_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityDistributionNewRelease) getActivity()).customLayoutDialog("alreadyLive", deploy_live_edit.getText().toString(), null);
            }
        });

        bt_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //check if data good saved to go next fragment user
                if (checkDspNotEmpty() && checkCountriesNotEmpty() && CommonMethod.testField(deploy_releaseDate_layout, deploy_releaseDate_edit, null) && checkIfAlreadyLive()) {
                    CommonMethod.displayLoading(true, bt_validate, loadingValidate, "NEXT");
                    saveData();
                }
            }
        });

        deploy_originalReleaseDate_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // Unlike the release date picker, this one has no constraints and opens on today.
                MaterialDatePicker picker = MaterialDatePicker.Builder.datePicker()
                        .setTitleText("Select date")
                        .setSelection(calendar.getTimeInMillis())
                        .build();
                picker.addOnPositiveButtonClickListener(
                        new MaterialPickerOnPositiveButtonClickListener() {

                            @Override
                            public void onPositiveButtonClick(Object selection) {
                                Calendar calendar2 = Calendar.getInstance();
                                Calendar utcPicked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                utcPicked.setTimeInMillis(Long.parseLong(selection.toString()));
                                calendar2.clear();
                                calendar2.set(utcPicked.get(Calendar.YEAR), utcPicked.get(Calendar.MONTH), utcPicked.get(Calendar.DAY_OF_MONTH));
                                SimpleDateFormat format = new SimpleDateFormat("d, MMMM yyyy");
                                deploy_originalReleaseDate_edit.setText(format.format(calendar2.getTime()));
                                originalReleaseDate = calendar2.getTime();
                            }
                        });
                picker.show(getChildFragmentManager(), "tag");
            }
        });

        deploy_musicstore_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store and country lists are separate screens opened through the activity.
                // Their counts come back as "countDsp" and "paysSelect" events.
                EventBus.getDefault().post(new EventBusChangeFragment("LISTDSP", "listdsp"));
            }
        });

        deploy_countries_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventBusChangeFragment("LISTPAYS"));
            }
        });


        return rootView;
    }

    /**
     * Exit and reenter transitions are set before the replace so they apply to this transaction.
     * The back stack entry lets Back return to this form.
     */
    private void goToSummary() {
        //After saving, automatically get to next fragment
        MaterialSharedAxis sharedAxisExit = new MaterialSharedAxis(MaterialSharedAxis.X, true);
        MaterialSharedAxis sharedAxisReenter = new MaterialSharedAxis(MaterialSharedAxis.X, false);

        setExitTransition(sharedAxisExit);
        setReenterTransition(sharedAxisReenter);

        // Redirect into the right fragment
        FragmentTransaction transaction = ActivityDistributionNewRelease.sActivity.getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("");
        transaction.replace(R.id.fragment_container, new FragmentSummary());
        transaction.commit();
    }

    /**
     * Checks the album list rather than the counter, so a list that is missing or empty blocks
     * validation. The field error and scroll point the user to the store selector.
     */
    private boolean checkDspNotEmpty() {
        if (activity.getDataDistribution().getAlbumData().getList("dspList") ==  null || activity.getDataDistribution().getAlbumData().getList("dspList").size() == 0) {
            deploy_musicstore_layout.setError("Please select one Music Store.");
            if(scrollview != null) {
                scrollview.smoothScrollTo(0, deploy_musicstore_layout.getTop());
            }
            return false;
        } else {
            deploy_musicstore_layout.setError(null);
            return true;
        }
    }

    /**
     * Same rule as the store check, applied to the territory list.
     */
    private boolean checkCountriesNotEmpty() {
        if (activity.getDataDistribution().getAlbumData().getList("territories") == null || activity.getDataDistribution().getAlbumData().getList("territories").size() == 0) {
            deploy_countries_layout.setError("Please select one country.");
            if(scrollview != null) {
                scrollview.smoothScrollTo(0, deploy_countries_layout.getTop());
            }
            return false;
        } else {
            deploy_countries_layout.setError(null);
            return true;
        }
    }

    /**
     * The already-live field must be filled in. When it reads "Yes", the original release date
     * field must also pass its check; any other answer needs no original date.
     */
    private boolean checkIfAlreadyLive() {
        if (CommonMethod.testField(deploy_live_layout, deploy_live_edit, null)) {
            Timber.i("deploy_live_edit " + deploy_live_edit.getText());
            if (deploy_live_edit.getText().toString().equals("Yes")) {
                if (CommonMethod.testField(deploy_originalReleaseDate_layout, deploy_originalReleaseDate_edit, null)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * When the answer is not "Yes", the original release date is set to the release date. When it
     * is "Yes" and no date was picked, the stored original date is left as it is.
     */
    private void saveData() {

        if (dateRelease != null) {
            activity.getDataDistribution().getAlbumData().put("dateRelease", dateRelease);
        }

        if (deploy_live_edit.getText().toString() != null) {
            activity.getDataDistribution().getAlbumData().put("alreadyLive", deploy_live_edit.getText().toString());

            if (deploy_live_edit.getText().toString().equals("Yes")) {
               if (originalReleaseDate != null) {
                   activity.getDataDistribution().getAlbumData().put("originalReleaseDate", originalReleaseDate);
               }
            } else {
                activity.getDataDistribution().getAlbumData().put("originalReleaseDate", dateRelease);
            }
        }

        // The callback may run after the fragment has left the screen, so the toast is skipped
        // when there is no context. The summary opens only when there is no exception.
        activity.getDataDistribution().getAlbumData().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Timber.e(e);
                    CommonMethod.displayLoading(false, bt_validate, loadingValidate, "NEXT");
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Release details could not be saved. Please try again.", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                //after saving, we launch the next fragment
                goToSummary();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Counts received while another screen was on top are applied here when this fragment
        // returns. The territory label reads "All countries" when the count is 249, or when
        // "WORLD" is the only entry.
        deploy_musicstore_edit.setText(nbDspSelected + "/" + activity.getDataDistribution().getListDSP().size() + " Selected");
        if (sizePays == 249 || (sizePays == 1 && activity.getDataDistribution().getAlbumData().getList("territories").contains("WORLD"))) {
            deploy_countries_edit.setText("All countries");
        } else {
            deploy_countries_edit.setText(sizePays + " selected");
        }

        // The flag is cleared before the pop-up is shown, so the Premium Max message appears only
        // once per return from the purchase screen.
        if (ActivityIAP.displayNeedPremiumMaxDATERELEASE) {
            ActivityIAP.displayNeedPremiumMaxDATERELEASE = false;
            new MessageUiUtils().displayInformativePopUpWithIcon( new MaterialAlertDialogBuilder(activity, R.style.myMaterialDialog), "Premium Max only", "Choose the custom release date you want, 10 days from now!\n\nOnly available to Premium Max subscribers", "Ok", R.drawable.outline_workspace_premium_24);

        }


    }

    @Override
     public void onDestroyView() {
        super.onDestroyView();
    }

    //receive data
    @Subscribe
    public void onEvent(EventBusDistribDataDetailsReturn event) {
        // Events with a null type and unknown type strings are ignored. The two counts only update
        // fields; the labels change at the next onResume.
        if (event.type != null) {
            switch (event.type) {
                case "countDsp":
                    nbDspSelected = event.intValue;
                    break;
                case "alreadyLive":
                    // The answer's text decides the visibility of the original date row, which
                    // matches the "Yes" test in checkIfAlreadyLive.
                    if (event.dataReturned != null) {
                        deploy_live_edit.setText(event.dataReturned);

                        if (event.dataReturned.equals("Yes")) {
                            textIsrcAlreadyLive.setVisibility(View.VISIBLE);
                            deploy_originalReleaseDate_layout.setVisibility(View.VISIBLE);
                        } else {
                            textIsrcAlreadyLive.setVisibility(View.GONE);
                            deploy_originalReleaseDate_layout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case "paysSelect":
                    sizePays = event.intValue;
                    break;
            }
        }
    }

    private void initValueCalendar() {
        //On set la date de release par defaut a un vendredi du mois PROCHAIN
        firstFridayInOneMonth.add(Calendar.MONTH, 1);
        firstFridayInOneMonth.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);

        //premiere date possible pour Premium Max: dans 10 jours, moins un jour pour l'inclure
        firstDateAvailableIfPremiumMax.add(Calendar.DATE, 10);
        firstDateAvailableIfPremiumMax.add(Calendar.DATE, -1);

        // Month 11 with day 31 is 31 December, so the latest bound is the last day of the year two
        // years after the current one.
        maxYear.add(Calendar.YEAR, 2);
        maxYear.set(Calendar.MONTH, 11);
        maxYear.set(Calendar.DATE, 31);
    }

    private void checkDateForRelease() {
        // The body runs only while no release date is set in this fragment instance, so a date
        // picked earlier survives the view being built again.
        if (dateRelease == null) {
            //On recupere le calendar du data ou set par defaut la date de release au premier vendredi du mois PROCHAIN dans la variable: firstFridayInOneMont

            if (!(activity.getDataDistribution().getAlbumData().getDate("dateRelease") == null)) {
                dateReleaseInitCalendar.setTime(activity.getDataDistribution().getAlbumData().getDate("dateRelease"));
                dateRelease = activity.getDataDistribution().getAlbumData().getDate("dateRelease");

                // A stored date is kept only if it is not earlier than the tier's lower bound: the
                // nine-day point for Premium Max, otherwise the Friday computed in
                // initValueCalendar. An earlier stored date is replaced by that Friday.
                if (Utils.checkIfPremiumMax()) {
                    //if the saved release date is before the first date available, reset it
                    if (dateReleaseInitCalendar.before(firstDateAvailableIfPremiumMax)) {
                        // After this assignment both fields point to the same Calendar object,
                        // which the release picker then uses for its opening position.
                        dateReleaseInitCalendar = firstFridayInOneMonth;
                        dateRelease = dateReleaseInitCalendar.getTime();
                    }
                } else {
                    if (dateReleaseInitCalendar.before(firstFridayInOneMonth)) {
                        dateReleaseInitCalendar = firstFridayInOneMonth;
                        dateRelease = dateReleaseInitCalendar.getTime();
                    }
                }
            } else {
                dateReleaseInitCalendar = firstFridayInOneMonth;
                dateRelease = dateReleaseInitCalendar.getTime();
            }
            // Shows whichever date was chosen above. The album data is not changed until saveData.
            deploy_releaseDate_edit.setText(format.format(dateRelease));

        }
    }
}
