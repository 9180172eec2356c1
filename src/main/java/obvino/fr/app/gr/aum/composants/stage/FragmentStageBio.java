/*
 * Shows a stage's biography screen: an editable bio text, the stage's avatar and its timeline
 * name, with data handed in through a constructor before the view is built. The user constructor
 * reads that user's "bio" string, while the stage constructor keeps the stage and its linked "bio"
 * object. onCreateView then fills the views from whichever one was given. On resume it posts
 * EventBus events: one hides the bottom navigation when no user was passed, and a toolbar event is
 * always sent.
 */
package obvino.fr.app.gr.aum.composants.stage;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;

public class FragmentStageBio  extends Fragment {
    /**
     * Set only by the user constructor; whether it is null also decides in onResume if the bottom
     * navigation is hidden.
     */
    private ParseUser user = null;
    private ParseObject currentStage;
    private ParseObject biographie;
    private ViewGroup rootView;
    private TextView stageName;
    private ImageView avatar;
    private String bioData;
    private TextInputLayout inputLayoutBio;
    private TextInputEditText BioEditText;

    public FragmentStageBio(){
    }

    public FragmentStageBio(ParseUser user){
        this.user =user;

        if(user !=null){
            bioData = user.getString("bio");
        }
    }
    /**
     * Dereferences the stage at once, so it cannot be null here; a missing "bio" link only leaves
     * biographie null, which onCreateView tolerates.
     */
    public FragmentStageBio(ParseObject mcurrentStage){
        this.currentStage = mcurrentStage;
        biographie = currentStage.getParseObject("bio");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Typeface edittf              = Typeface.createFromAsset(MyApplication.sContext.getAssets(),"fonts/sf-pro-text-regular.ttf");
        // Adjust-resize makes the window shrink when the soft keyboard opens, so the bio field is
        // not covered by it.
        InitialActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Typeface tf                   =  Typeface.createFromAsset(MyApplication.sContext.getAssets(),"fonts/sf-pro-text-bold.ttf");


        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_stage_bio, container, false);

        stageName =  rootView.findViewById(R.id.stageName);
        avatar =  rootView.findViewById(R.id.avatar);
        inputLayoutBio =  rootView.findViewById(R.id.inputLayoutBio);
        BioEditText =  rootView.findViewById(R.id.BioEditText);



        // The stage bio's "Content" replaces any text taken from the user; when it is null the
        // earlier bioData, possibly null, is kept.
        if(biographie != null && biographie.getString("Content") != null){
            bioData =  biographie.getString("Content");
        }

        // With no constructor data, as after the empty constructor, the field keeps whatever the
        // layout defines.
        if(bioData != null){
            BioEditText.setText(bioData);
        }
        if(currentStage !=null){

            ParseFile file = currentStage.getParseFile("Image");

            // A stage without an "Image" file falls back to a bundled drawable; both paths go
            // through the same CircleTransform.
            if(file != null ){
                String imgPictureStage = file.getUrl();
                Picasso.get().load(imgPictureStage).transform(new CircleTransform()).into(avatar);
            }else{
                Picasso.get().load(R.drawable.user2).transform(new CircleTransform()).into(avatar);
            }
            stageName.setText(currentStage.getString("NameForTimeline"));
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        ArrayList<String> mArrayOfValues = new ArrayList();

        // Holds for the stage and empty constructors; with a user the bottom navigation is left as
        // it is.
        if(user == null){
            EventBus.getDefault().post(new EventBusHideBottomNav(true));
        }
        // Sent in every case, carrying false and an empty value list.
        EventBus.getDefault().post(new EventBusToolbarTop(false,mArrayOfValues));

    }
}
