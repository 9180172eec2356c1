/*
 * Builds one pager page per track. It lists the people sharing the track in a RecyclerView through
 * PersonSplitAdapter and shows the track title, an owner line with the featured artists, and the
 * running total of the shares. The TrackForSplit from the arguments holds the shared state: its
 * person list goes to the adapter, and its artists list is filled once by a background query on
 * the track's "artists" relation, guarded by its relation flag. The page listens on EventBus from
 * onStart until onDestroy and rebinds one adapter row when an "update_split" event arrives. Adding
 * a person grows the list by an animated step equal to one measured row.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.split;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.model.TrackForSplit;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.split.adapter.PersonSplitAdapter;
import obvino.fr.app.gr.aum.eventbus.distribution.EventBusDistribDataDetailsReturn;

public class FragmentSplitItem extends Fragment {



    /**
     * Static, so the row height measured on the first page that adds a person is reused by every
     * page and every later instance; 0 means not yet measured.
     */
    public static int heightSplitInit = 0;
    private TextView titleRelease, release_owner,total_split;
    private ParseObject currentTrack;
    private ViewGroup rootView;
    private MaterialButton add_item_split_list;
    public RecyclerView rv_split;
    private ImageView imageError;
    private PersonSplitAdapter adapterPersonSplit;
    private ActivityDistributionNewRelease activity;
    TrackForSplit trackForSplit;
    private int currentPosition;
    /**
     * Starts empty so the adapter and the total still work when the track has no list; otherwise
     * onCreate replaces it with the list the track returns.
     */
    List<ParseObject> personSplitArrayList = new ArrayList<>();

    public ParseObject getCurrentTrack() {
        return currentTrack;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ActivityDistributionNewRelease) {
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
        // Guarded because onStart runs on every return to the foreground while unregistering
        // happens only in onDestroy; EventBus throws if the same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    //region LIFECYCLE

    private void getArtistRelation(){
        // Skips the query once this track's relation has been loaded, so returning to the page
        // does not fetch the artists again.
        if(trackForSplit != null && !trackForSplit.getRelationOk()){
            if(currentTrack != null){
                currentTrack.getRelation("artists").getQuery().findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        // On failure the artists list and the flag stay unchanged, so the next
                        // onCreate tries again.
                        if (e != null) return;
                        trackForSplit.setArtistsList(objects);
                        // The callback can arrive before or after onCreateView; initArtistsDisplay
                        // checks release_owner, and onCreateView also calls it, so the owner line
                        // gets filled either way.
                        initArtistsDisplay();
                        trackForSplit.setRelationOk(true);
                    }
                });
            }
        }
    }

    private void initArtistsDisplay(){
        if(release_owner != null){
            StringBuilder name = new StringBuilder();
            // Starts from the value stored under nameUserSpotify, then adds " Featuring " and a
            // name per artist; with artists A and B the text ends in " Featuring A Featuring B".
            name.append(InitialActivity.appManaged.getString("nameUserSpotify"));
            if(trackForSplit.getArtistsList() != null && trackForSplit.getArtistsList().size() != 0){
                for (int i=0;i<trackForSplit.getArtistsList().size();i++){
                    name.append(" Featuring ");
                    name.append(trackForSplit.getArtistsList().get(i).getString("name"));
                }
            }
            release_owner.setText(name);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            currentPosition = bundle.getInt("position");
            trackForSplit = bundle.getParcelable("currentItem");
            // Assumes that whenever arguments exist they hold currentItem; the track, the person
            // list and the artist lookup all come from it.
            currentTrack = trackForSplit.getCurrentTrack();
            if(trackForSplit.getPersonSplitList() != null) personSplitArrayList = trackForSplit.getPersonSplitList();
            if(trackForSplit.getArtistsList() == null || trackForSplit.getArtistsList().size() == 0) getArtistRelation();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postponeEnterTransition();
        OneShotPreDrawListener.add(view, this::startPostponedEnterTransition);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_split_item, container, false);
        release_owner = rootView.findViewById(R.id.release_owner);
        total_split = rootView.findViewById(R.id.total_split);
        titleRelease = rootView.findViewById(R.id.titleRelease);
        rv_split = rootView.findViewById(R.id.rv_split);
        imageError = rootView.findViewById(R.id.imageError);
        add_item_split_list = rootView.findViewById(R.id.add_item_split_list);

        // Covers the case where the artist query finished before the views existed; the callback's
        // own call found release_owner still null.
        initArtistsDisplay();



        // Turns off the list's own vertical scrolling; its height is set by changeHeight instead.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        adapterPersonSplit = new PersonSplitAdapter(personSplitArrayList,this,activity);



        rv_split.setLayoutManager(layoutManager);
        rv_split.setAdapter(adapterPersonSplit);

        if(currentTrack != null){
            if(currentTrack.getString("title") != null) titleRelease.setText(currentTrack.getString("title"));
        }

        add_item_split_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row height must be measured before addItem, while the list still shows only
                // the existing rows; for example a 300 px list with 3 people gives a 100 px step.
                initHeightAdapterPerson();
                adapterPersonSplit.addItem();
                changeHeight(true, heightSplitInit);
            }
        });
        return rootView;
    }


    public void changeHeight(Boolean expand, int sizeExpansion) {
        if(rv_split != null){
            int newHeight= 0;
            // For example a 300 px list expanded by 100 animates to 400, and shrinking it by 100
            // animates to 200.
            if(expand) newHeight = rv_split.getMeasuredHeight()+sizeExpansion;
            else newHeight = rv_split.getMeasuredHeight()-sizeExpansion;

            // A target of exactly 0 skips the animation entirely, and the height stays as it is.
            if(newHeight != 0){
                ValueAnimator valueAnimator = ValueAnimator.ofInt(rv_split.getMeasuredHeight(), newHeight);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (int) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = rv_split.getLayoutParams();
                        // Each animation frame writes the new height into the layout params and
                        // sets them again, so the list re-lays itself out at that height.
                        layoutParams.height = val;
                        rv_split.setLayoutParams(layoutParams);
                    }
                });
                valueAnimator.setDuration(300);
                valueAnimator.start();
            }
        }

    }

    public void initHeightAdapterPerson(){
        // Measured only once per process because the field is static; with no people yet it stays
        // 0, so the add click expands by 0 and the list keeps its height.
        if(heightSplitInit == 0){
            if(personSplitArrayList != null && personSplitArrayList.size() != 0){
                heightSplitInit = rv_split.getMeasuredHeight()/personSplitArrayList.size();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so the total is refreshed whenever the page comes back into
        // view.
        calculSplit();
    }

    public void calculSplit(){
        int totalSplit = 0;
        for (int i=0;i<personSplitArrayList.size();i++){
            // Rounded per person the same way FragmentSplit totals a track; for example 33.4, 33.4
            // and 33.2 count as 33 + 33 + 33 = 99, which shows the error state.
            totalSplit += Math.round(personSplitArrayList.get(i).getDouble("splitValue"));
        }

        if(totalSplit != 100){
            imageError.setVisibility(View.VISIBLE);
            total_split.setTextColor(ActivityDistributionNewRelease.sActivity.getResources().getColor(R.color.redError));
        }
        else{
            imageError.setVisibility(View.GONE);
            total_split.setTextColor(ActivityDistributionNewRelease.sActivity.getResources().getColor(R.color.black80p));
        }
        total_split.setText("Total split : "+totalSplit+"%");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Subscribe
    public void onEvent(EventBusDistribDataDetailsReturn ebdddr) {
        // Only events of type "update_split" are handled; intValue is taken as the adapter
        // position to rebind, so it must be a valid row index.
        if(ebdddr.type != null && ebdddr.type.equals("update_split")){
            adapterPersonSplit.notifyItemChanged(ebdddr.intValue);
        }
    }

    public PersonSplitAdapter getAdapterPersonSplit() {
        return adapterPersonSplit;
    }
    //endregion

}
