/*
 * Shows one of two account settings screens, picked by the "type" argument: "collabz" edits a
 * Collabz mail address with an on/off switch, and "profile" edits the account email and offers a
 * password reset and account deletion. onCreateView binds the views and calls the matching init
 * method, which fills the fields from the current Parse user or from InitialActivity.appManaged.
 * It then sends Save clicks to the matching submit method. Submit methods check the form first,
 * save through Parse in the background and report the outcome by posting toast or snackbar events
 * on EventBus.
 */
package obvino.fr.app.gr.aum.composants.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.CloudCodeAPI;
import obvino.fr.app.gr.aum.api.UserAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.core.events.ToastToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.utils.UiUtils;

import timber.log.Timber;

public class FragmentMoreDetails extends Fragment {
    private ViewGroup rootView;
    private TextView title_section,save;
    private TextInputEditText CollabzMailEditText,MailEditText,changePasswordEditText,deleteAccountEditText;
    private TextInputLayout inputLayoutCollabzMail;
    private TextInputLayout inputLayoutchangePassword;
    private TextInputLayout inputLayoutMail;
    private TextInputLayout inputLayoutDeleteAccount;
    private SwitchMaterial switch_Collabz;
    private RelativeLayout layoutCollabz,layoutMail,changePasswordLayout,deleteAccountLayout;
    /**
     * Mode key read from the arguments; "collabz" and "profile" are the only values acted on, so
     * any other non-null value leaves both sections at their layout defaults and makes Save do
     * nothing.
     */
    private String type;

    /**
     * Silences the lint check for repeated findViewById calls with casts on the same inflated
     * tree.
     */
    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        // Without arguments, type stays null and neither init method runs, so only the title,
        // fonts and Save label are set up.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }

        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_more_details, container, false);
        title_section = rootView.findViewById(R.id.title_section);
        save = rootView.findViewById(R.id.save);
        CollabzMailEditText = rootView.findViewById(R.id.CollabzMailEditText);
        MailEditText = rootView.findViewById(R.id.MailEditText);
        changePasswordEditText = rootView.findViewById(R.id.changePasswordEditText);
        deleteAccountEditText = rootView.findViewById(R.id.deleteAccountEditText);
        inputLayoutCollabzMail = rootView.findViewById(R.id.inputLayoutCollabzMail);
        inputLayoutchangePassword = rootView.findViewById(R.id.inputLayoutchangePassword);
        inputLayoutMail = rootView.findViewById(R.id.inputLayoutMail);
        inputLayoutDeleteAccount = rootView.findViewById(R.id.inputLayoutDeleteAccount);
        switch_Collabz = rootView.findViewById(R.id.switch_Collabz);
        layoutCollabz = (RelativeLayout)rootView.findViewById(R.id.layoutCollabz);
        layoutMail = (RelativeLayout)rootView.findViewById(R.id.layoutMail);
        changePasswordLayout = (RelativeLayout)rootView.findViewById(R.id.changePasswordLayout);
        deleteAccountLayout = (RelativeLayout)rootView.findViewById(R.id.deleteAccountLayout);


        // Both typefaces are loaded from the app assets each time the view is created; the strings
        // are asset paths.
        Typeface SFBlond = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        Typeface SFSemiBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
        title_section.setTypeface(SFBlond);
        save.setTypeface(SFSemiBold);
        save.setText("Save");

        // Null check needed because type comes from optional arguments; equals is called on type,
        // so a literal on the other side is never the receiver.
        if(type != null){
            if(type.equals("collabz")){
                initUiCollabz();
            }else if(type.equals("profile")){
                initUiProfile();
            }
        }

        // type is read again at click time, so Save sends the form to the same mode that the init
        // method prepared.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.equals("collabz")){
                    onclickCollabz();
                }else if(type.equals("profile")){
                    onclickProfile();
                }
            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        // Runs each time the fragment comes back to the front, so the bottom navigation and
        // toolbar are reset even after another screen changed them: hide flag false, the "more"
        // menu item selected, and an empty list for the toolbar.
        super.onResume();
        ArrayList<String> infos_personnes = new ArrayList<>();
        EventBus.getDefault().post(new EventBusHideBottomNav(false));
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_more));
        EventBus.getDefault().post(new EventBusToolbarTop(false,infos_personnes));
    }

    /**
     * Field is required only while the switch is on. Example: switch on and text "" sets error " "
     * and returns false; switch off and text "" clears the error and returns true. A single-space
     * error marks the layout red without showing a message.
     */
    private boolean checkForm(SwitchMaterial switchMaterial,TextInputLayout textInputLayout,TextInputEditText textInputEditText){
        boolean status = false;
        if(switchMaterial.isChecked()){
            if(textInputEditText.getText() == null){
                textInputLayout.setError(" ");
                status = false;
            }else if(textInputEditText.getText().toString().equals("")){
                textInputLayout.setError(" ");
                status = false;
            }else{
                textInputLayout.setError(null);
                status = true;
            }
        }else{
            textInputLayout.setError(null);
            status = true;
        }
        return status;
    }

    /**
     * Same check as checkForm with the field always required; null text and empty text both fail,
     * and any non-empty text passes, even whitespace.
     */
    private boolean checkFormWithoutSwitch(TextInputLayout textInputLayout,TextInputEditText textInputEditText){
        boolean status = false;
            if(textInputEditText.getText() == null){
                textInputLayout.setError(" ");
                status = false;
            }else if(textInputEditText.getText().toString().equals("")){
                textInputLayout.setError(" ");
                status = false;
            }else{
                textInputLayout.setError(null);
                status = true;
            }

        return status;
    }

    /**
     * Account managers with a loaded appManaged read from its "appConfig" object; everyone else
     * reads from their own "userConfiguration" object. If that object is missing, the field and
     * switch keep their layout defaults.
     */
    private void initUiCollabz() {
        title_section.setText(getString(R.string. defCollabzButton));
        layoutCollabz.setVisibility(View.VISIBLE);
        if (ParseUser.getCurrentUser() != null) {
            if (ParseUser.getCurrentUser().getBoolean("accountManager") && InitialActivity.appManaged != null){
                if(InitialActivity.appManaged.getParseObject("appConfig") !=null){
                    CollabzMailEditText.setText(InitialActivity.appManaged.getParseObject("appConfig").getString("MailCollabz"));
                    // The switch shows the inverse of DisableCollabz: a stored true turns it off.
                    // Because Parse getBoolean gives false for an absent key, a config without
                    // that key shows the switch on.
                    switch_Collabz.setChecked(!InitialActivity.appManaged.getParseObject("appConfig").getBoolean("DisableCollabz"));
                }
            } else { //utilisateur standard
                if (ParseUser.getCurrentUser().getParseObject("userConfiguration") != null) {
                    CollabzMailEditText.setText(ParseUser.getCurrentUser().getParseObject("userConfiguration").getString("MailCollabz"));
                    switch_Collabz.setChecked(!ParseUser.getCurrentUser().getParseObject("userConfiguration").getBoolean("DisableCollabz"));
                }
            }
        }
    }

    /**
     * The delete and password fields are made non-focusable and not long-clickable, so a tap fires
     * their click listener and opens a dialog rather than starting text entry.
     */
    private void initUiProfile() {
        title_section.setText(getString(R.string. moreProfilTitle));
        deleteAccountLayout.setVisibility(View.VISIBLE);
        deleteAccountEditText.setFocusable(false);
        deleteAccountEditText.setLongClickable(false);
        // Accounts flagged GoogleConnect cannot edit the email field, and the password reset entry
        // is hidden for them.
        if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("GoogleConnect")){
            inputLayoutMail.setEnabled(false);
            changePasswordLayout.setVisibility(View.GONE);
        }else{
            changePasswordLayout.setVisibility(View.VISIBLE);
            changePasswordEditText.setFocusable(false);
            changePasswordEditText.setLongClickable(false);
        }

        deleteAccountEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPopUp();
            }
        });

        layoutMail.setVisibility(View.VISIBLE);
        if(ParseUser.getCurrentUser()!= null && ParseUser.getCurrentUser().getEmail() != null) {
            MailEditText.setText(ParseUser.getCurrentUser().getEmail());
        }

        changePasswordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog gets its own EditText, filled with the current email, so the user can
                // send the reset to a different address than the one on the account.
                final EditText edittext = new EditText(InitialActivity.sActivity);
                LinearLayout linearLayout = new LinearLayout(InitialActivity.sActivity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                lp.gravity = Gravity.CENTER;
                edittext.setHint(("Email"));
                if(ParseUser.getCurrentUser() != null) {
                    edittext.setText(ParseUser.getCurrentUser().getEmail());
                }
                edittext.setLayoutParams(lp);
                linearLayout.addView(edittext);
                linearLayout.setPadding(60,10,60,0);
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);

                alertDialogBuilder.setView(linearLayout);
                alertDialogBuilder.setTitle("Request password reset");
                alertDialogBuilder.setMessage(getString(R.string.resetPasswordMessage));

                alertDialogBuilder.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Address is read when Reset is pressed, so edits made in the dialog are
                        // the ones used.
                        final String mail = edittext.getText().toString();
                        ParseUser.getCurrentUser();
                        // Reset request runs in the background; success shows a toast and failure
                        // logs and shows a generic snackbar, both through EventBus.
                        ParseUser.requestPasswordResetInBackground(mail, new RequestPasswordResetCallback() {
                            public void done(ParseException e) {
                                if (e == null) {
                                    EventBus.getDefault().post(new ToastToShowEvent("An email was successfully sent with reset instructions."));
                                } else {
                                    Timber.e("error : "+e.getMessage());
                                    EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
                                }
                            }
                        });
                    }
                });

                // Empty listener: the button only closes the dialog, which AlertDialog does by
                // default for its own buttons.
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                alertDialogBuilder.show();
            }
        });

    }

    /**
     * Saves only when the field is non-empty and differs from the current account email; entering
     * the same address does nothing and gives no feedback here.
     */
    private void onclickProfile(){
        if (checkFormWithoutSwitch(inputLayoutMail,MailEditText)) {
            if(!MailEditText.getText().toString().equals(ParseUser.getCurrentUser().getEmail())) {
                UserAPI userAPI = new UserAPI();
                userAPI.changeEmailUser(MailEditText.getText().toString());
            }
        }
    }

    private void onclickCollabz(){
        // When the switch is off, validation passes even with an empty field, so s may be saved as
        // "".
        if (checkForm(switch_Collabz,inputLayoutCollabzMail,CollabzMailEditText)) {
            String s = "";
            if(CollabzMailEditText.getText() != null) {
                s = CollabzMailEditText.getText().toString();
            }

            // Same branch test as initUiCollabz, so the values are written back to the same object
            // the screen was filled from.
            if(ParseUser.getCurrentUser().getBoolean("accountManager") && InitialActivity.appManaged != null){
                if (InitialActivity.appManaged.getParseObject("appConfig") == null) {
                    EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
                    return;
                }
                InitialActivity.appManaged.getParseObject("appConfig").put("MailCollabz", s);
                // Stored inverted to match initUiCollabz: switch on saves DisableCollabz false.
                InitialActivity.appManaged.getParseObject("appConfig").put("DisableCollabz", !switch_Collabz.isChecked());
                // On success the keyboard is hidden and a success snackbar is posted; on failure
                // the exception message is shown, with String.valueOf turning a null message into
                // the text "null" rather than failing.
                InitialActivity.appManaged.getParseObject("appConfig").saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            UiUtils.HideKeyboard();
                            EventBus.getDefault().post(new SnackbarToShowEvent(MyApplication.sContext.getString(R.string.successfullyModified)));
                        } else {
                            Timber.e("error : "+e.getMessage());
                            EventBus.getDefault().post(new SnackbarToShowEvent(String.valueOf(e.getMessage())));
                        }
                    }
                });
            }else{ //User Standard

                // Standard users write to their own configuration; if none is attached, a generic
                // error is shown and nothing is saved.
                if (ParseUser.getCurrentUser().getParseObject("userConfiguration") == null) {
                    EventBus.getDefault().post(new SnackbarToShowEvent("Oops, Something went wrong, please try again"));
                    return;
                }
                ParseUser.getCurrentUser().getParseObject("userConfiguration").put("MailCollabz", s);
                ParseUser.getCurrentUser().getParseObject("userConfiguration").put("DisableCollabz", !switch_Collabz.isChecked());
                ParseUser.getCurrentUser().getParseObject("userConfiguration").saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            UiUtils.HideKeyboard();
                            EventBus.getDefault().post(new SnackbarToShowEvent(MyApplication.sContext.getString(R.string.successfullyModified)));

                        } else {
                            Timber.e("error : "+e.getMessage());
                            EventBus.getDefault().post(new SnackbarToShowEvent(String.valueOf(e.getMessage())));
                        }
                    }
                });

            }
        }
    }

    /**
     * Refreshes the current user from the server, then builds the delete dialog inside the
     * callback; the dialog is shown whether or not the fetch reported an error. The EditText is
     * created outside the callback so the click and text listeners below all act on the same
     * field.
     */
    private void displayPopUp(){

        final EditText edittext = new EditText(InitialActivity.sActivity);
        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                LinearLayout linearLayout = new LinearLayout(InitialActivity.sActivity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                lp.gravity = Gravity.CENTER;

                edittext.setHint(("DELETE"));
                edittext.setLayoutParams(lp);
                linearLayout.addView(edittext);
                linearLayout.setPadding(60,10,60,0);
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);

                alertDialogBuilder.setView(linearLayout);
                alertDialogBuilder.setTitle("Delete my account");
                alertDialogBuilder.setMessage(R.string.defDeleteAccountMessage);
                // Created rather than shown so that buttons can be given null listeners and then
                // replaced after show with View listeners. A View listener overrides the dialog's
                // automatic dismiss, so a click on Validate with wrong text leaves the dialog
                // open.
                AlertDialog progressDialog = alertDialogBuilder.create();
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        (DialogInterface.OnClickListener)null);
                progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Validate",
                        (DialogInterface.OnClickListener)null);
                // getButton returns the buttons only after show, so enabling and wiring them must
                // come after this call.
                progressDialog.show();
                // Validate stays disabled until the user types DELETE
                progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                // Cancel must dismiss explicitly, because its View listener replaces the default
                // close behaviour.
                Button button = progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressDialog.dismiss();
                    }
                });
                Button button1 = progressDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Exact, case-sensitive match: "delete" or "DELETE " with a trailing space
                        // is ignored, and the dialog stays open.
                        if(edittext.getText().toString().equals("DELETE")) {
                            // Both ids default to "", so a user who is not a manager, or a manager
                            // with no appManaged, sends an empty stageObjectId.
                            String keyUser = "";
                            String stageObjectId = "";
                            if(ParseUser.getCurrentUser() != null){
                                keyUser = ParseUser.getCurrentUser().getObjectId();
                                if(ParseUser.getCurrentUser().getBoolean("accountManager") && InitialActivity.appManaged  != null){
                                    stageObjectId = InitialActivity.appManaged.getObjectId();
                                }
                                // Request URL carries the stage id and the user id as query
                                // parameters, put into the string as they are.
                                String url = "https://backend.example:50606/deleteStageData?stageObjectId="+stageObjectId+"&userId="+keyUser;
                                CloudCodeAPI cloudCodeAPI = new CloudCodeAPI();
                                // Deletion request is started here, and the code goes straight on
                                // to logout without waiting for its result.
                                cloudCodeAPI.new CallCloudCodeUrl(url).execute();

                            }

                            // Logout and dismiss run whenever the text matches, including when
                            // there is no current user and no request was sent.
                            InitialActivity.sActivity.logOutUser();
                            progressDialog.dismiss();
                        }
                    }
                });
                // Keeps the Validate button in step with the typed text: "DELET" leaves it
                // disabled, "DELETE" enables it, and any further character disables it again.
                edittext.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void afterTextChanged(Editable editable) {

                        if (editable.toString().equals("DELETE"))
                            progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        else
                            progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                });
            }
        });
    }

}
