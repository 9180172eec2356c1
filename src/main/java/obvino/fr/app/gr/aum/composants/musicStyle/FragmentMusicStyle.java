/*
 * Lets the user pick music styles from a grid that MusicStyleAdapter builds over
 * StyleMusicAPI.listAllStyle, in one of three modes taken from the arguments: stage creation
 * during onboarding ("stageStyle"), editing the styles of InitialActivity.appManaged
 * ("limit3styles"), or editing the current user's styles. Both the validate and save buttons call
 * validateSelection, which first posts an EventBusDiscoveryAddSelected that this fragment itself
 * receives to lock the grid and show a spinner, then stores the adapter's style_choose where the
 * mode requires. The adapter reads getLockedForCreation so that taps do nothing while a save is in
 * progress, and it posts EventBusEnableButton so validate is enabled only when a style is chosen.
 */
package obvino.fr.app.gr.aum.composants.musicStyle;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.transition.MaterialSharedAxis;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.CreateStageAPI;
import obvino.fr.app.gr.aum.api.GoogleConnectAPI;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusEnableButton;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusTitleOnboarding;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.eventbus.discovery.EventBusDiscoveryAddSelected;
import obvino.fr.app.gr.aum.views.ExpandableHeightGridView;

public class FragmentMusicStyle extends Fragment {

    private ViewGroup rootView;
    private MusicStyleAdapter gridAdapter;
    private ExpandableHeightGridView mStylegrid;
    private MaterialButton validate;
    private TextView titleStage2, titleStage, save, title_section;
    /**
     * styleStage and limit3styles come from the arguments; isLockedForCreation stays true from the
     * start of a validation until an EventBusDiscoveryAddSelected with true arrives.
     */
    private Boolean styleStage = false, limit3styles = false, isLockedForCreation = false;
    private CircularProgressIndicator loadingSave;
    private RelativeLayout header_title;
    /**
     * Set only when the host is an ActivityLogSign; in any other host it stays null and the
     * stage-creation path in validateSelection does nothing.
     */
    private ActivityLogSign activityLogSign;

    public FragmentMusicStyle() {
    }

    public Boolean getLockedForCreation() {
        return isLockedForCreation;
    }

    //Interraction Activity <-> fragment
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ActivityLogSign) {
            activityLogSign = (ActivityLogSign) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that no reference to the old activity is kept.
        activityLogSign = null;
    }

    //Attacher le fragment au Bus EventBus
    @Override
    public void onStart() {
        super.onStart();

        // onResume also registers, and EventBus throws on a second registration, so both places
        // check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags are false, which selects plain editing of the user's
        // styles.
        Bundle args = getArguments();

        if (args != null) {
            styleStage = args.getBoolean("stageStyle");
            limit3styles = args.getBoolean("limit3styles");
        } else {
            styleStage = false;
            limit3styles = false;
        }

        // Horizontal shared-axis transitions are set only in the onboarding stage mode.
        if (styleStage) {
            setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
            setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // In limit3styles mode, onResume hides the bottom navigation and this shows it again when
        // the fragment stops.
        if (limit3styles) {
            EventBus.getDefault().post(new EventBusHideBottomNav(false));
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_music_style, container, false);


        mStylegrid = rootView.findViewById(R.id.list_style);
        validate = rootView.findViewById(R.id.bt_validate);
        titleStage = rootView.findViewById(R.id.TextviewStyle);
        save = rootView.findViewById(R.id.save);
        titleStage2 = rootView.findViewById(R.id.TextviewStyle2);
        title_section = rootView.findViewById(R.id.title_section);
        header_title = rootView.findViewById(R.id.header_title);
        loadingSave = rootView.findViewById(R.id.loadingSave);

        // initUi needs the views looked up above, and the two calls after it need the same views.
        initUi();
        initClickListener();
        initTypo();

        return rootView;
    }

    private void initTypo() {
        // createFromAsset throws a RuntimeException if one of these font files is missing from the
        // assets.
        Typeface sfProTextRegular = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        Typeface sfProBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        Typeface sfProSemiBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
        
        titleStage2.setTypeface(sfProTextRegular);
        title_section.setTypeface(sfProBold);
        save.setTypeface(sfProSemiBold);
    }

    private void initUi() {

        // This lowercase label is replaced by "VALIDATE" or an empty string once an
        // EventBusDiscoveryAddSelected for "validateBtn" arrives.
        validate.setText("validate");
        titleStage2.setText(getString(R.string.defMusicStyleDescription));
        mStylegrid.setExpanded(true);

        if (styleStage) {
            // Onboarding mode posts its own title, hides the in-page header and moves the step
            // indicator to step 2 when the indicator exists.
            EventBus.getDefault().post(new EventBusTitleOnboarding(false, true, getString(R.string.defStyleStage2019)));
            header_title.setVisibility(View.GONE);
            validate.setVisibility(View.VISIBLE);
            if (ActivityLogSign.indicator != null) {
                ActivityLogSign.indicator.setCurrentStep(2);
            }
            // The adapter's stageStyle flag is true here, so it caps the choice at 3 and starts
            // with an empty selection.
            gridAdapter = new MusicStyleAdapter(getActivity(), R.layout.style_adapter_btn, StyleMusicAPI.listAllStyle, true, false, this);

        } else {
            if (limit3styles) {
                validate.setVisibility(View.VISIBLE);
                save.setVisibility(View.GONE);
                title_section.setText(getString(R.string.defStyleStagelimit));
                // Also capped at 3 with an empty starting selection; save is hidden, so validate
                // is the only way to store the choice.
                gridAdapter = new MusicStyleAdapter(getActivity(), R.layout.style_adapter_btn, StyleMusicAPI.listAllStyle, true, true, this);
            } else {
                // With both adapter flags false there is no cap, and the selection starts from
                // StyleMusicAPI.getUserStyle.
                gridAdapter = new MusicStyleAdapter(getActivity(), R.layout.style_adapter_btn, StyleMusicAPI.listAllStyle, false, false, this);
            }
        }
        mStylegrid.setAdapter(gridAdapter);
    }

    private void initClickListener() {

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateSelection();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateSelection();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The top toolbar is reset only outside the onboarding stage mode.
        if (!styleStage) {
            EventBus.getDefault().post(new EventBusToolbarTop(false, new ArrayList<>()));
        }
        if (limit3styles) {
            EventBus.getDefault().post(new EventBusHideBottomNav(true));
        }
    }

    private void validateSelection() {
        //Disable on click until the process is completed
        EventBus.getDefault().post(new EventBusDiscoveryAddSelected(false, "validateBtn"));
        // Writes the chosen ids to appManaged under "MusicStyles", saves in the background and
        // leaves the screen; when appManaged is null nothing is saved and the lock posted above is
        // not lifted here.
        if (limit3styles) {
            if (InitialActivity.appManaged != null) {
                InitialActivity.appManaged.put("MusicStyles", gridAdapter.style_choose);
                InitialActivity.appManaged.saveInBackground();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            if (styleStage) {
                // A logged-in user gets the selection stored on the activity before stage creation
                // starts; otherwise Google sign-up runs only when both the auth data and the
                // account are present, again carrying the selection.
                if (activityLogSign != null) {
                    if (ParseUser.getCurrentUser() != null) {
                        activityLogSign.setListMusicStyleCreateApp(gridAdapter.style_choose);
                        CreateStageAPI createStageAPI = new CreateStageAPI();
                        createStageAPI.createStageProcess(activityLogSign);
                    } else {
                        if (activityLogSign.getAuthData() != null && activityLogSign.getAccount() != null) {
                            activityLogSign.setListMusicStyleCreateApp(gridAdapter.style_choose);
                            new GoogleConnectAPI().googleLoginSignUp(activityLogSign.getAuthData(), activityLogSign.getAccount(), activityLogSign.getRequestCodeCreateUser(), activityLogSign, null);
                        }
                    }
                }
            } else {
                // This mode needs at least 2 styles: with 1 chosen a snackbar is shown and the
                // button is unlocked again, while with 2 or more the list is saved as the user's
                // "musicStyle".
                if (gridAdapter.style_choose.size() < 2) {
                    EventBus.getDefault().post(new SnackbarToShowEvent(getString(R.string.defMusicStyleAlertContent)));
                    //Enable again as the edition failed
                    EventBus.getDefault().post(new EventBusDiscoveryAddSelected(true, "validateBtn"));
                } else {
                    if (ParseUser.getCurrentUser() != null) {
                        ParseUser.getCurrentUser().put("musicStyle", gridAdapter.style_choose);
                        ParseUser.getCurrentUser().saveInBackground();
                    }
                    // The screen is left even when there is no current user, in which case nothing
                    // is saved.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    @Subscribe
    public void enableShareBtn(EventBusEnableButton event) {
        // The adapter posts this after every tap it accepts; validate is disabled while the
        // selection is empty.
        if (validate != null){
            validate.setEnabled(event.enable);
        }
    }

    @Subscribe
    public void enableShareBtn(EventBusDiscoveryAddSelected event) {
        // The two handlers share a name, but EventBus dispatches by event type; of these events
        // only the "validateBtn" ones are handled, and false makes validate unclickable, shows the
        // spinner, blanks the text and sets the lock that the adapter checks.
        if (event.type != null && event.type.equals("validateBtn")) {
            validate.setClickable(event.enable);
            if (event.enable) {
                isLockedForCreation = false;
                loadingSave.setVisibility(View.GONE);
                validate.setText("VALIDATE");
            } else {
                isLockedForCreation = true;
                loadingSave.setVisibility(View.VISIBLE);
                validate.setText("");
            }
        }
    }
}
