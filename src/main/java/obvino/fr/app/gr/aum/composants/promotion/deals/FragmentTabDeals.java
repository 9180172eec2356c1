package obvino.fr.app.gr.aum.composants.promotion.deals;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.PromotionAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.DiscoveryMediaPlayerHelper;
import obvino.fr.app.gr.aum.composants.discovery.FragmentGeneralDiscovery;
import obvino.fr.app.gr.aum.composants.promotion.deals.adapter.TabDealItemAdapter;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.utils.Utils;

public class FragmentTabDeals extends FragmentGeneralDiscovery{

    private int currentPosition;
    private ViewGroup rootView;
    public RecyclerView rv_deals;



    private InitialActivity initialActivity;
    private List<ParseObject> arrayListDeals =new ArrayList<>();
    private TabDealItemAdapter tabDealItemAdapter;
    PromotionAPI promotionAPI = new PromotionAPI();
    private ParseObject currentDeal;
    private DiscoveryMediaPlayerHelper discoveryMediaPlayerHelper;
    private RelativeLayout layoutWaitData;
    private boolean noData=false;
    private MaterialButton bt_startPromoting;


    /**
     * Returns this fragment's own list, the one handed to the adapter when it was created.
     */
    public List<ParseObject> getArrayListDeals() {
        return arrayListDeals;
    }

    public TabDealItemAdapter getTabDealItemAdapter() {
        return tabDealItemAdapter;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if(context instanceof InitialActivity){
            this.initialActivity = (InitialActivity)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.initialActivity=null;
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle bundle =this.getArguments();

        if (bundle != null){
            // "position" is the tab index that decides which deals this tab loads.
            currentPosition=bundle.getInt("position");
            discoveryMediaPlayerHelper=(DiscoveryMediaPlayerHelper) bundle.getParcelable("mediaHelper");
            noData=bundle.getBoolean("noData");
        }

        // The adapter is built before the request so it already exists when deals arrive for this
        // tab.
        tabDealItemAdapter= new TabDealItemAdapter(this.arrayListDeals,this,currentPosition,discoveryMediaPlayerHelper);
        // Influencers and curators fetch with true, managed apps with false. When neither applies,
        // nothing is fetched and the list stays empty.
        if(Utils.checkIfUserIsInfluencerOrCurator()){
            promotionAPI.getPromotionDeal(this,currentPosition,true,0);
        }
        else if(InitialActivity.appManaged!=null){
            promotionAPI.getPromotionDeal(this,currentPosition,false,0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(currentPosition==0 && noData){
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_nodeal_waiting, container, false);
            bt_startPromoting=rootView.findViewById(R.id.bt_startPromoting);

            // The start-promoting button is only for non-influencer users.
            if(Utils.checkIfUserIsInfluencerOrCurator()){
                bt_startPromoting.setVisibility(View.GONE);
            }

            bt_startPromoting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBusChangeFragment eventBusChangeFragment=new EventBusChangeFragment("PROMOTION");
                    EventBus.getDefault().post(eventBusChangeFragment);
                }
            });
        }
        else{
            rootView= (ViewGroup) inflater.inflate(R.layout.generic_recyclerview, container, false);
            rv_deals =rootView.findViewById(R.id.recyclerview);
            layoutWaitData=rootView.findViewById(R.id.layoutWaitData);
            LinearLayoutManager llm = new LinearLayoutManager(InitialActivity.sActivity);
            rv_deals.setLayoutManager(llm);
            rv_deals.setAdapter(tabDealItemAdapter);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void resetSelectionPreviewList(Boolean iAmResetForcedByCurrentFragment) {
        super.resetSelectionPreviewList(iAmResetForcedByCurrentFragment);

        if(tabDealItemAdapter!=null) {
            // -1 marks no selected preview and no selected row.
            tabDealItemAdapter.setmSelectedPreviewPlayer(-1);
            tabDealItemAdapter.setmSelectedPosition(-1);
        }
    }

    public void displayNoData(boolean toogle){
        // This is null when the placeholder layout was inflated instead of the list.
        if(layoutWaitData !=null){
            if(toogle){
                layoutWaitData.setVisibility(View.VISIBLE);
            }
            else{
                layoutWaitData.setVisibility(View.GONE);
            }
        }
    }
}
