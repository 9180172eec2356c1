/*
 * Runs the new-release distribution flow. onCreate builds the shared DataDistribution, fills every
 * option list, and shows FragmentNewRelease in the fragment container. Later screens are pushed on
 * top when EventBusChangeFragment events arrive, and these are only received between onStart and
 * onStop. Fragments call the dialog and picker helpers through the static sActivity and
 * activityDistributionNewRelease references, so those helpers need onCreate to have run first.
 * Each dialog hands its choice back by posting an EventBus event, not by returning a value.
 * onBackPressed checks for track uploads, unsaved track edits and summary sending before leaving
 * the current screen.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.platform.MaterialSharedAxis;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.model.DataDistribution;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listDSP.FragmentListDSP;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.FragmentListPays;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.model.Continent;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.model.Country;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList.model.Genre;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.genreList.model.SubGenre;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.summary.FragmentSummary;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.trackDetails.FragmentTrackDetails;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribDataDetailsReturn;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribMultiSelectDialog;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribSingleSelectDialog;

import timber.log.Timber;

public class ActivityDistributionNewRelease extends AppCompatActivity {

    /**
     * The release being built. initDataDistribution creates it before any list loader runs,
     * because initListContinent and the genre callback write into it and getCountries reads its
     * album data. Other screens reach it through getDataDistribution.
     */
    private DataDistribution dataDistribution;

    /**
     * Static handle used by the static dialog helpers and by the asset loaders; it must be set
     * before initDataDistribution because every asset read goes through it.
     */
    public static AppCompatActivity sActivity;

    //view
    private ConstraintLayout main_activity_distrib;
    private FragmentContainerView fragment_container;
    public static Window window;

    /**
     * Launcher and media type left here by openPicker, so the permission callback below can
     * rebuild the same chooser after access is granted.
     */
    private ActivityResultLauncher activityResultTemp;
    private String typeTemp;

    /*
     * UNE FOIS LA PERMISSION ACCORDEE, OUVRE LE PICKER DU TYPE DE MEDIA EN ATTENTE**/
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {
            // Only a grant opens the chooser; a refusal does nothing. The type and launcher are
            // read from the static instance, where openPicker stored them.
            if (isGranted) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                String[] mimetypes = {};

                switch (activityDistributionNewRelease.typeTemp) {
                    case "image":
                        intent.setType("image/*");
                        mimetypes = new String[]{"image/jpeg", "image/png"};
                        break;
                    case "audio":
                        intent.setType("audio/*");
                        break;
                    default:
                        break;
                }

                // Here the extra is set even when the array is empty, so the audio case passes an
                // empty MIME list, unlike openPicker.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                activityDistributionNewRelease.activityResultTemp.launch(Intent.createChooser(intent, "Select media"));
            }
        }
    });

    /**
     * Maps each English language name shown in the dialogs to the code it came from in the
     * iso_language asset, so a caller can turn a picked name back into its code through
     * getMapLangueIso.
     */
    private LinkedHashMap<String,String> mapLangueIso = new LinkedHashMap<>();

    /**
     * These static option arrays are shared by the static dialog helpers and are rebuilt on every
     * onCreate.
     */
    public static String[] listLangues;
    /**
     * Always 50 slots, filled newest year first by initListRecordingYear.
     */
    private static String[] listRecordingYear = new String[50];
    private static String[] listArtistType;
    public static String[] listContributorRole;
    private static String[] listVersion;
    /**
     * Each of these three maps keeps insertion order. The key is the long explanation shown on a
     * radio button, and the value is the short label that customLayoutDialog posts back.
     */
    private Map<String, String> listExplicitContent;
    private Map<String, String> listAlreadyLive;
    private Map<String, String> listTrackOrigin;

    /**
     * Set at the very start of onCreate. openPicker, the permission callback and the deleteRelease
     * action all read it.
     */
    public static ActivityDistributionNewRelease activityDistributionNewRelease;

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // onStart from failing. Paired with onStop, fragment-change and snackbar events are
        // handled only while the activity is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityDistributionNewRelease = this;
        window = this.getWindow();
        // Both system bars are painted white, matching the light status-bar flag set below.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.white));

        getWindow().setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X,  true));
        getWindow().setReenterTransition(new MaterialSharedAxis(MaterialSharedAxis.X,  false));

        // Modifier la couleur des icônes dans la barre de statut
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status-bar flag turns the status icons dark so they stay visible on the
            // white bar; it exists only from API 23, hence the version check.
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Must come before initDataDistribution, because the asset loaders open their files
        // through sActivity.
        sActivity = this;
        initDataDistribution();
        // The lists are loaded before the layout is inflated. Only the genre list keeps filling in
        // after onCreate returns, once the Parse query answers.
        setContentView(R.layout.activity_distribution_newrelease);
        this.fragment_container = this.findViewById(R.id.fragment_container);
        this.main_activity_distrib = this.findViewById(R.id.main_activity_distrib);

        FragmentNewRelease f = new FragmentNewRelease();
        // The first screen is added without a back-stack entry, so a back press on it reaches
        // super.onBackPressed and closes the activity.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
    }

    /**
     * Copies the primary artist's Spotify id and name from the app-level record into the release
     * only when the release has neither field and the app record has both. In every other case the
     * release is left untouched. The save runs in the background with no callback.
     */
    public void checkSpotifyIdOnRelease(){
        if(dataDistribution != null && dataDistribution.getReleaseData() != null && InitialActivity.appManaged != null){
            if(dataDistribution.getReleaseData().get("primaryArtistSpotifyId") == null && dataDistribution.getReleaseData().get("primaryArtistSpotifyName") == null){
                if(InitialActivity.appManaged.get("idUserSpotify") != null && InitialActivity.appManaged.get("nameUserSpotify") != null){
                    dataDistribution.getReleaseData().put("primaryArtistSpotifyId", InitialActivity.appManaged.get("idUserSpotify"));
                    dataDistribution.getReleaseData().put("primaryArtistSpotifyName", InitialActivity.appManaged.get("nameUserSpotify"));
                    dataDistribution.getReleaseData().saveInBackground();
                }
            }
        }
    }

    /*
     * CHARGE TOUTE LES DATA NECESSAIRE AU BON FONCTIONNEMENT DE LA DISTRIBUTION
     *
     * */
    private void initDataDistribution(){
        // The DataDistribution must exist before the loaders run: initListContinent adds
        // continents to it and reads its album territories, and the genre callback later appends
        // to its genre list.
        dataDistribution = new DataDistribution();
        dataDistribution.initDataDistribution();
        initAllDistribGenre();
        initListContinent();
        initListExplicitContent();
        initListAlreadyLive();
        initListVersion();
        initListRecordingYear();
        initlistTrackOrigin();
        initListArtistType();
        initListLangue();
        initListContributorRole();
    }

    /*
     * OUVERTURE DU PICKER**/
    public static void openPicker(String type, ActivityResultLauncher activityResultTemp, Context context){
        // Stores the type and launcher on the live instance so the permission callback can repeat
        // the request. The picker itself is launched right away with the caller's launcher, which
        // receives the chosen content.
        if (activityDistributionNewRelease != null) {
            activityDistributionNewRelease.typeTemp = type;
            activityDistributionNewRelease.activityResultTemp = activityResultTemp;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimetypes = {};

        switch (type) {
            case "image":
                intent.setType("image/*");
                mimetypes = new String[]{"image/jpeg", "image/png"};
                break;
            case "audio":
                intent.setType("audio/*");
                break;
            default:
                break;
        }

        if (mimetypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        }

        intent = Intent.createChooser(intent, "Select media");
        activityResultTemp.launch(intent);
    }

    /*
     * CUSTOMS DIALOG DES TYPES DE DONNEES "mainRelease", "dataTrackLyric", "recordingYear", "artist_type", "version".
     * RENVOIE SOUS FORME D'UNE CHAINE DE CARACTERE LE RESULTAT GRACE UN EVENTBUS**/
    public static void showDialogRadioButtonSingleLine(String type, String elementSelected){
        // Array wrapper so the anonymous listeners can write the choice. It starts at
        // indexElementSelected, or at 0 when that is -1.
        final int[] itemSelected = new int[1];
        String[] listDataRadioButtonSingleLine = null;
        String title = null;

        // A null or unknown type leaves both the list and the title null.
        if(type != null){
            switch (type){
                case "recordingYear":
                    listDataRadioButtonSingleLine = listRecordingYear;
                    title = "Recording Year";
                    break;
                case "mainRelease":
                    listDataRadioButtonSingleLine = listLangues;
                    title = "Title Language";
                    break;
                case "dataTrackLyric":
                    listDataRadioButtonSingleLine = listLangues;
                    title = "Lyrics Language";
                    break;
                case "artist_type":
                    listDataRadioButtonSingleLine = listArtistType;
                    title = "Artist Type";
                    break;
                case "version":
                    listDataRadioButtonSingleLine = listVersion;
                    title = "Track Version";
                    break;
            }
        }

        // Example: type "version" with elementSelected "Acoustic Version" gives index 3 in
        // listVersion. A value missing from the list gives -1, so no row is preselected and Ok
        // returns row 0 unless the user taps a row.
        int indexElementSelected = 0;
        if(elementSelected != null){
            indexElementSelected = ArrayUtils.indexOf(listDataRadioButtonSingleLine, elementSelected);
        }
        itemSelected[0] = Math.max(indexElementSelected, 0);
        MaterialAlertDialogBuilder materialAlertDialogBuilder;
        materialAlertDialogBuilder = new MaterialAlertDialogBuilder(sActivity);
        materialAlertDialogBuilder.setTitle(title);

        final String[] finalListDataRadioButtonSingleLine = listDataRadioButtonSingleLine;
        materialAlertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // "mainRelease" posts a single-select event carrying the language name. The other
                // types post a details-return event keyed by field name, with "dataTrackLyric"
                // sent under the key "langueLyric". Cancel posts nothing.
                if(type != null && type.equals("mainRelease")) {
                    EventBus.getDefault().post(new EventBusDistribSingleSelectDialog(listLangues[itemSelected[0]]));
                }else if(type != null && type.equals("dataTrackLyric")) {
                    EventBus.getDefault().post(new EventBusDistribDataDetailsReturn("langueLyric",finalListDataRadioButtonSingleLine[itemSelected[0]]));
                }else if(type != null && type.equals("version")) {
                    EventBus.getDefault().post(new EventBusDistribDataDetailsReturn("version",finalListDataRadioButtonSingleLine[itemSelected[0]]));
                }else if(type != null && type.equals("recordingYear")) {
                    EventBus.getDefault().post(new EventBusDistribDataDetailsReturn("recordingYear",finalListDataRadioButtonSingleLine[itemSelected[0]]));
                }else if(type != null && type.equals("artist_type")) {
                    EventBus.getDefault().post(new EventBusDistribDataDetailsReturn("artist_type",finalListDataRadioButtonSingleLine[itemSelected[0]]));
                }
            }
        });

        materialAlertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        // A tap only updates itemSelected; the value is sent when Ok is pressed.
        materialAlertDialogBuilder.setSingleChoiceItems(listDataRadioButtonSingleLine, indexElementSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                itemSelected[0] = index;
            }
        });
        materialAlertDialogBuilder.show();
    }


    /**
     * Multi-choice dialog that handles only "contributorRole"; any other type shows nothing.
     * listElementsSelected must not be null once a list is found, because it is iterated.
     */
    public static void showDialogCheckbox(String type, ArrayList<String> listElementsSelected){
        String[] listDataCheckbox = null;
        String title = null;
        ArrayList<String> idRoleResult = new ArrayList<>();

        if(type != null){
            switch (type){
                case "contributorRole":
                    listDataCheckbox = listContributorRole;
                    title = "Contributor role";
                    break;
            }
        }

        if(listDataCheckbox != null){
            boolean[] checkedItemArray = new boolean[listDataCheckbox.length];
            // Pre-checks each role found in listElementsSelected and seeds the result with it, so
            // Ok without changes returns the same roles in list order. Example: selected [B, A]
            // against a list ordered A, B gives [A, B]. A role repeated in the selection is added
            // once per repeat.
            for(int i = 0; i < listDataCheckbox.length; i++){
                for(int j = 0; j < listElementsSelected.size(); j++){
                    if(listDataCheckbox[i].equals(listElementsSelected.get(j))){
                        checkedItemArray[i] = true;
                        idRoleResult.add(listDataCheckbox[i]);
                    }
                }
            }
            MaterialAlertDialogBuilder materialAlertDialogBuilder;
            materialAlertDialogBuilder = new MaterialAlertDialogBuilder(sActivity);
            materialAlertDialogBuilder.setTitle(title);

            materialAlertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    EventBus.getDefault().post(new EventBusDistribMultiSelectDialog(idRoleResult));
                }
            });

            materialAlertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            materialAlertDialogBuilder.setMultiChoiceItems(listDataCheckbox, checkedItemArray, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index, boolean isChecked) {
                    // Checking a row adds its role and unchecking removes one occurrence. The list
                    // is the same object the Ok handler posts, so it reflects every toggle made
                    // before Ok.
                    if(isChecked){
                        idRoleResult.add(listContributorRole[index]);
                    }else if(idRoleResult.contains(listContributorRole[index])){
                        idRoleResult.remove(listContributorRole[index]);
                    }
                }
            });
            materialAlertDialogBuilder.show();
        }

    }


    /*
     * CUSTOMS DIALOG DES TYPES DE DONNEES :
     * "origin", "alreadyLive" et "content".
     * RENVOIE SOUS FORME D'UNE CHAINE DE CARACTERE LE RESULTAT GRACE UN EVENTBUS**/
    public void customLayoutDialog(String type, String elementSelected, String numInfo){
        // Builds a radio dialog for "origin", "alreadyLive" or "content" from the matching map.
        // Each radio shows the long explanation, the title beside it shows the short label, and
        // the short label is what gets posted, keyed by the type.
        Map<String, String> listDataDialog;
        RadioGroup radioGroupDialog;
        RadioButton radioButtonElement;
        TextInputEditText isrcEdit;
        TextInputLayout isrcLayout;
        AlertDialog progressDialog;
        String title = null;
        // The font is read from assets on every call.
        Typeface fontSemiBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
        final View view = sActivity.getLayoutInflater().inflate(R.layout.distribution_custom_dialog_radio, null);
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(sActivity);
        radioGroupDialog = view.findViewById(R.id.radioGroupDialog);

        TextView textIsrcExplain = view.findViewById(R.id.textIsrcExplain);

        isrcEdit = view.findViewById(R.id.isrcEdit);
        isrcLayout = view.findViewById(R.id.isrcLayout);
        listDataDialog = new LinkedHashMap<>();

        // An unknown type leaves the map empty, so no rows appear and Ok never posts.
        if(type != null){
            switch (type){
                case "origin":
                    listDataDialog.putAll(listTrackOrigin);
                    title = "Track Origin";
                    break;
                case "alreadyLive":
                    listDataDialog.putAll(listAlreadyLive);
                    title = "Has this release been live before?";
                    break;
                case "content":
                    listDataDialog.putAll(listExplicitContent);
                    title = "Explicit Content";
                    break;
            }
        }
        materialAlertDialogBuilder.setTitle(title);
        materialAlertDialogBuilder.setView(view);

        // Rows are found by tags numbered from 1, so the layout must hold at least as many
        // "radioButtonDialog"/"titleRadio" pairs as the map has entries (three at most here).
        // Example: the third origin entry fills radioButtonDialog3 and titleRadio3 with the cover
        // text and "Cover".
        int index = 1;
        for (Map.Entry<String, String> element : listDataDialog.entrySet()) {
            radioButtonElement = view.findViewWithTag("radioButtonDialog"+index);
            TextView titleRadio = view.findViewWithTag("titleRadio" + index);
            radioButtonElement.setText(element.getKey());
            titleRadio.setText(element.getValue());
            titleRadio.setTypeface(fontSemiBold);
            // Preselects the row whose short label equals elementSelected. The ISRC explanation is
            // shown up front for "Cover" or "Remix", labels that only the origin map holds.
            if(elementSelected != null && element.getValue().equals(elementSelected)){
                if((elementSelected.equals("Cover") || elementSelected.equals("Remix"))){
                    textIsrcExplain.setVisibility(View.VISIBLE);
                }
                radioButtonElement.setChecked(true);
            }
            radioButtonElement.setVisibility(View.VISIBLE);
            titleRadio.setVisibility(View.VISIBLE);
            index++;
        }
        radioGroupDialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton rb = view.findViewById(radioGroupDialog.getCheckedRadioButtonId());
                // The radio text is the map key, so the lookup yields the short label. The
                // explanation shows only for an origin of Cover or Remix; any other choice hides
                // it along with the ISRC field.
                if(type != null && type.equals("origin") && (listDataDialog.get(rb.getText()).equals("Cover") || listDataDialog.get(rb.getText()).equals("Remix"))){
                    textIsrcExplain.setVisibility(View.VISIBLE);
                }else{
                    textIsrcExplain.setVisibility(View.GONE);
                    isrcLayout.setVisibility(View.GONE);
                }
            }
        });

        // The buttons get null listeners here and are rewired after show(). getButton returns them
        // only once the dialog is shown, and a listener set on the button view leaves the dialog
        // open unless the handler dismisses it.
        progressDialog = materialAlertDialogBuilder.create();
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
        progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", (DialogInterface.OnClickListener) null);
        progressDialog.show();

        //Rewrite negative button to prevent dismiss click
        Button negativeButton = progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(v -> {
            progressDialog.dismiss();
        });
        //Rewrite positive button to prevent dismiss click in listener check
        Button positiveButton = progressDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        AlertDialog finalProgressDialog = progressDialog;

        // With no row checked, the dialog stays open and nothing is posted. Example: checking the
        // cover row posts ("origin", "Cover").
        positiveButton.setOnClickListener(v -> {
            int selectedId = radioGroupDialog.getCheckedRadioButtonId();
            RadioButton rb = view.findViewById(selectedId);
            if(rb != null && rb.getText() != null){
                String resultElement =  listDataDialog.get(rb.getText());
                EventBus.getDefault().post(new EventBusDistribDataDetailsReturn(type, resultElement));
                finalProgressDialog.dismiss();
            }
        });
    }

    /**
     * isDolby is unboxed, so it must not be null. Only the title and help text differ between the
     * two modes; the posted key is "isrcDolby" or "isrc".
     */
    public void customDialogISRC(String value, Boolean isDolby){
        View view = sActivity.getLayoutInflater().inflate(R.layout.distribution_custom_dialog_isrc, null);
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(sActivity);
        String title;
        String txt;
        if(isDolby){
            title = "ISRC Code Dolby";
            txt = "This is an additional, unique ISRC required for delivering the Dolby Atmos file.\n\nIt must not be the same ISRC that is assigned to the stereo version, or be an ISRC that is assigned to another track in your catalogue.\n\nIf you don't have your own ISRC please leave this field empty and ObviNo will assign one for free.";
        }else{
            title = "ISRC Code";
            txt = "Important! " +
                    "Use your own ISRC if:\n\n- The track you're uploading is or has been live on a different release (either through us or a different distributor)." +
                    "\n\n- Your producer/mastering engineer has provided you with one.\n\n" +
                    "if not, leave this field empty and ObviNo will assign one for free.";
        }

        materialAlertDialogBuilder.setTitle(title);
        materialAlertDialogBuilder.setView(view);
        TextInputLayout isrc_title = view.findViewById(R.id.isrc_title);
        TextInputEditText isrc_edit = view.findViewById(R.id.isrc_edit);
        TextView textIsrc = view.findViewById(R.id.textIsrc);
        isrc_edit.setHint("ISRC Code");
        textIsrc.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        textIsrc.setText(txt);

        if(value != null){
            isrc_edit.setText(value);
        }

        AlertDialog progressDialog = materialAlertDialogBuilder.create();
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",(DialogInterface.OnClickListener) null);
        progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",(DialogInterface.OnClickListener) null);
        progressDialog.show();

        //Rewrite negative button to prevent dismiss click
        Button negativeButton = progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(v -> {
            progressDialog.dismiss();
        });
        //Rewrite positive button to prevent dismiss click in listener check
        Button positiveButton = progressDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Invalid input sets an error on the layout and keeps the dialog open. Valid or empty
        // input is posted exactly as typed, and the dialog closes.
        positiveButton.setOnClickListener(v -> {
            if(checkIsrcFormat(isrc_title, isrc_edit)){
                if(isDolby){
                    EventBus.getDefault().post(new EventBusDistribDataDetailsReturn("isrcDolby", isrc_edit.getText().toString()));
                }else{
                    EventBus.getDefault().post(new EventBusDistribDataDetailsReturn("isrc", isrc_edit.getText().toString()));
                }
                progressDialog.dismiss();
            }
        });

    }

    private boolean checkIsrcFormat(TextInputLayout isrc_title, TextInputEditText isrc_edit){
        // Two uppercase letters, three letters, digits or underscores, two digits, then five
        // digits; each of the first three groups may be followed by a hyphen. Example:
        // "FR-AB1-23-45678" and "FRAB12345678" both pass, while "fr-AB1-23-45678" fails on the
        // lowercase letters.
        String isrcRegex = "^[A-Z]{2}-?\\w{3}-?\\d{2}-?\\d{5}$";

        // Empty input counts as valid so the ISRC can be left blank. On success any earlier error
        // is cleared.
        if(!isrc_edit.getText().toString().isEmpty() && !isrc_edit.getText().toString().matches(isrcRegex)){
            isrc_title.setError("Invalid Value");
            return false;
        }
        isrc_title.setError(null);
        return true;
    }

    /**
     * Reuses the ISRC layout for a numeric field. The raw text is posted under "preview_start"
     * with no check, so an empty field sends an empty string.
     */
    public void customDialogPreview(String value){
        View view = sActivity.getLayoutInflater().inflate(R.layout.distribution_custom_dialog_isrc, null);
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(sActivity);
        String title = "Preview start";
        materialAlertDialogBuilder.setTitle(title);
        materialAlertDialogBuilder.setView(view);
        TextInputLayout isrc_title = view.findViewById(R.id.isrc_title);
        TextInputEditText isrc_edit = view.findViewById(R.id.isrc_edit);
        TextView textIsrc = view.findViewById(R.id.textIsrc);
        textIsrc.setText("Choose when your preview starts on Titkok or Spotify by filling in the seconds below.\n\nFor example: 1min. 34sec = 94 seconds");
        isrc_title.setHint("Preview start");
        isrc_edit.setInputType(InputType.TYPE_CLASS_NUMBER);

        if(value != null){
            isrc_edit.setText(value);
        }

        AlertDialog progressDialog = materialAlertDialogBuilder.create();
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",(DialogInterface.OnClickListener) null);
        progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",(DialogInterface.OnClickListener) null);
        progressDialog.show();

        //Rewrite negative button to prevent dismiss click
        Button negativeButton = progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(v -> {
            progressDialog.dismiss();
        });
        //Rewrite positive button to prevent dismiss click in listener check
        Button positiveButton = progressDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            EventBus.getDefault().post(new EventBusDistribDataDetailsReturn("preview_start", isrc_edit.getText().toString()));
            progressDialog.dismiss();
        });

    }

    /*
     * INITIALISATION DES LISTES DE DATAS**/
    private void initListVersion(){
        // The array order is the row order in the single-choice dialog.
        listVersion = new String[]{"None", "Remix", "Radio Edit", "Acoustic Version", "Extended Version", "A Cappella", "Freestyle", "Live"};
    }
    private void initListArtistType(){
        listArtistType = new String[]{"Primary artist", "Featured artist"};
    }

    private void initListContributorRole(){
        String objJsonString;
        ArrayList<String> listContributorRoleTemp = new ArrayList<>();
        try {
            // The asset is a JSON object whose "role" array holds objects with a "name"; the names
            // are kept in file order.
            InputStream inputStream = sActivity.getAssets().open("contributor_role.json");

            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            objJsonString = new String(buffer, "UTF-8");
            JSONObject listContForPays = new JSONObject(objJsonString);
            for(int i = 0; i < listContForPays.getJSONArray("role").length(); i++){
                listContributorRoleTemp.add(listContForPays.getJSONArray("role").getJSONObject(i).getString("name"));
            }
            listContributorRole = listContributorRoleTemp.toArray(new String[0]);
        } catch (IOException | JSONException ex) {
            Timber.i("objJson role error " + ex.getMessage());
        }
    }
    private void initListExplicitContent(){
        listExplicitContent = new LinkedHashMap<>();
        // Keys are the explanations shown to the user; values are the labels stored and returned.
        listExplicitContent.put("This track includes profanity or offensive language", "Explicit Content");
        listExplicitContent.put("There is another version of this track that includes profanity or offensive language and this is the clean version.", "Clean");
        listExplicitContent.put("This track does not include profanity or offensive language", "Not Explicit");
    }
    private void initListAlreadyLive(){
        listAlreadyLive = new LinkedHashMap<>();
        listAlreadyLive.put("Select this option if you have released this Album/EP/Single before.", "Yes");
        listAlreadyLive.put("Select this option if this is the first time you release this album/EP/Single.", "No");
    }
    private void initlistTrackOrigin(){
        listTrackOrigin = new LinkedHashMap<>();
        listTrackOrigin.put("This is the original recording of this song, or a remix of my own song.", "Original");
        listTrackOrigin.put("This is a remix of someone else's song. You made the remix but someone else made the original track.", "Remix");
        listTrackOrigin.put("This is a cover of someone else's song. You made it but someone else recorded it before you.", "Cover");
    }

    private void initListRecordingYear(){
        // Index 0 holds the current year in the default time zone and index 49 the year 49 years
        // earlier, so the dialog lists the newest year first.
        int currentYear = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR);
        for(int i = 0; i < 50; i++){
            listRecordingYear[i] = String.valueOf(currentYear - i);
        }
    }

    private void initAllDistribGenre(){
        // The query runs asynchronously. Its callback appends each genre in the order returned; on
        // error nothing is added and there is no retry.
        ParseQuery query = ParseQuery.getQuery("DistributionGenres");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    ParseObject po;
                    for (int i = 0; i < objects.size(); i++) {
                        po = objects.get(i);
                        dataDistribution.getListGenre().add(getGenre(po));
                    }
                }
            }
        });
    }

    private Genre getGenre(ParseObject po) {
        // The genre name comes from the "genre" column and the subgenres from the "subGenre"
        // string list.
        return new Genre(po.getString("genre"), getSubGenre(po.getList("subGenre")));
    }

    private List<SubGenre> getSubGenre(List<String> listSubGenre) {
        ArrayList<SubGenre> currentSubList = new ArrayList<SubGenre>();
        // A missing subGenre list yields an empty list rather than null.
        if (listSubGenre != null) {
            for (int i = 0; i < listSubGenre.size(); i++) {
                currentSubList.add(new SubGenre(listSubGenre.get(i)));
            }
        }
        return currentSubList;
    }

    private void initListContinent(){
        String objJsonString;
        try {
            // The asset's "country" array holds continents, each with a "name" and a "children"
            // array of countries. A read or parse error is printed, and any continents added
            // before it are kept.
            InputStream is = sActivity.getAssets().open("countries_distrib_all_order.json");

            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            objJsonString = new String(buffer, "UTF-8");
            JSONObject listContForPays = new JSONObject(objJsonString);
            for(int i = 0; i < listContForPays.getJSONArray("country").length(); i++){
                JSONObject jsonObject = listContForPays.getJSONArray("country").getJSONObject(i);
                    dataDistribution.getListPays().add(new Continent(jsonObject.getString("name"), getCountries(jsonObject.getJSONArray("children"))));
            }
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }
    }
    private List<Country> getCountries(JSONArray listCountries) {
        ArrayList<Country> currentCountryList = new ArrayList<Country>();
        if(listCountries != null){
            // The first row is a "Select all " entry that starts checked; it is cleared as soon as
            // any country in the continent is left unchecked.
            currentCountryList.add(new Country("Select all ", null, true, true));
               for (int i = 0; i < listCountries.length(); i++) {
                   try {
                       // A country is checked when the release has no territories yet, when the
                       // territories contain "WORLD", or when they contain its code. Example:
                       // territories ["FR"] with a continent holding FR and BE gives FR checked,
                       // BE unchecked and Select all cleared.
                       if(getDataDistribution().getAlbumData().getList("territories") == null){
                           currentCountryList.add(new Country(listCountries.getJSONObject(i).get("name").toString(), listCountries.getJSONObject(i).get("code").toString(), true, false));
                       }else if(getDataDistribution().getAlbumData().getList("territories") != null && (getDataDistribution().getAlbumData().getList("territories").contains("WORLD") || getDataDistribution().getAlbumData().getList("territories").contains(listCountries.getJSONObject(i).get("code").toString()))){
                           currentCountryList.add(new Country(listCountries.getJSONObject(i).get("name").toString(), listCountries.getJSONObject(i).get("code").toString(), true, false));
                       }else{
                           if(currentCountryList.get(0).getCheck()){
                               currentCountryList.get(0).setCheck(false);
                           }
                           currentCountryList.add(new Country(listCountries.getJSONObject(i).get("name").toString(), listCountries.getJSONObject(i).get("code").toString(), false, false));
                       }
                   } catch (JSONException e) {
                       // A malformed country entry is skipped after printing, and the loop
                       // continues.
                       e.printStackTrace();
                   }
               }
        }
        return currentCountryList;
    }

    public DataDistribution getDataDistribution() {
        return dataDistribution;
    }

    @Subscribe
    public void onChangeFragment(EventBusChangeFragment event) {
        // When empile is false, the current screen is popped before the push, so it is replaced
        // and back returns to the screen beneath. Only "LISTDSP" and "LISTPAYS" open a screen; any
        // other name only logs, after the pop if one was requested.
        if (!event.empile){
            getSupportFragmentManager().popBackStack();
        }
        Bundle data = new Bundle();
        switch (event.NomFragment) {
            case "LISTDSP":
                pushFragmentSlide(new FragmentListDSP());
                break;
            case "LISTPAYS":
                pushFragmentSlide(new FragmentListPays());
                break;
            default:
                Timber.i("test default");
                break;
        }
    }


    public void pushFragmentSlide(Fragment f) {
        if (f == null) return;
        if (getSupportFragmentManager() != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (ft != null) {
                // prend en parametre (int enter,int exit,int popEnter,int popExit)
                ft.setCustomAnimations(R.animator.slide_in_left,R.animator.exit_to_left,R.animator.enter_from_right,R.animator.slide_out_right);
                // Every push adds a back-stack entry, so back pops to the previous screen using
                // the pop animations.
                ft.addToBackStack("");
                ft.replace(R.id.fragment_container, f);
                ft.commit();
            }
        }
    }

    public void initListLangue(){
        BufferedReader reader = null;

        ArrayList<String> listLangueTemp = new ArrayList<>();

        try {
            reader = new BufferedReader(
                    new InputStreamReader(sActivity.getAssets().open("iso_language")));

            // do reading, usually loop until end of file reading
            String mLine = reader.readLine();
            // Each line is read as a language code. Its English display name becomes both a list
            // entry and a map key, so two codes with the same English name give one map entry (the
            // later code) but two list entries.
            while (mLine != null) {
                Locale l = (new Locale(mLine));
                mapLangueIso.put(l.getDisplayLanguage(Locale.ENGLISH),mLine);
                listLangueTemp.add(l.getDisplayLanguage(Locale.ENGLISH));
                mLine = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This runs even after a read error, so listLangues then holds the names read before the
        // error.
        listLangues = listLangueTemp.toArray(new String[0]);
    }

    public LinkedHashMap<String, String> getMapLangueIso() {
        return mapLangueIso;
    }

    @Subscribe
    public void onSnackbarToShowEvent(SnackbarToShowEvent event) {
        // Null or empty messages are ignored; others are shown over the main layout with the app's
        // green background.
        if (event.getMessage() != null && !event.getMessage().isEmpty()){
            Snackbar.make(main_activity_distrib, event.getMessage(), Snackbar.LENGTH_LONG).setBackgroundTint(getResources().getColor(R.color.green_obvino)).setTextColor(getResources().getColor(R.color.white)).show();
        }
    }

    /**
     * Each button appears only when its text is non-null. The positive action depends on type:
     * "goBack" pops the back stack, "deleteRelease" asks DistributionAPI to delete the release
     * through this activity, and null or any other type only closes the dialog.
     */
    public void displayGenericDialog(String title, String msg, String positiveText, String negativeText, String type){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(sActivity, R.style.myMaterialDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        if(positiveText != null){
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(type != null){
                        if(type.equals("goBack")){
                            getSupportFragmentManager().popBackStack();
                        }else if(type.equals("deleteRelease")){
                            DistributionAPI distributionAPI = new DistributionAPI();
                            distributionAPI.deleteRelease(activityDistributionNewRelease);
                        }
                    }
                }
            });

        }

        if(negativeText != null){
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){

                }
            });
        }
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // A back press with no fragment in the container is ignored.
        if(getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null){
            if((getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentTrackDetails)){
                // While a file is uploading, back only shows an information dialog with no action
                // attached.
                if(Objects.requireNonNull((FragmentTrackDetails) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getUploading()){
                    displayGenericDialog("Upload in progress", "Please wait until your file has been uploaded", "Ok", null, null);
                }else{
                    // If the contributor check fails, the track is marked incomplete and saved in
                    // the background before the confirmation is shown. The screen is popped only
                    // if the user answers Yes.
                    if(!Objects.requireNonNull((FragmentTrackDetails) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).checkContributor(false)){
                        Objects.requireNonNull((FragmentTrackDetails) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getCurrentTrack().put("trackIsComplete", false);
                        Objects.requireNonNull((FragmentTrackDetails) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getCurrentTrack().saveInBackground();
                    }
                    displayGenericDialog("Warning", "You didn't save your changes, do you really want to go back?", "Yes", "Cancel", "goBack");
                }
            }else{
                if(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentSummary){
                    // While the summary is sending, the back press is swallowed.
                    if(Objects.requireNonNull((FragmentSummary)getSupportFragmentManager().findFragmentById(R.id.fragment_container)).isSendingData()){
                        // back navigation is blocked while the release is being sent
                    }else {
                        super.onBackPressed();
                    }
                }else{
                    super.onBackPressed();
                }
            }
        }
    }
}
