package obvino.fr.app.gr.aum.composants.promotion.deals;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.PromotionAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.DiscoveryMediaPlayerHelper;
import obvino.fr.app.gr.aum.composants.promotion.deals.adapter.DealsViewPagerAdapter;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.promotion.EventBusPromotionDealsModif;
import obvino.fr.app.gr.aum.eventbus.promotion.EventBusPromotionLoading;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

public class FragmentPromotionDeals extends Fragment {

    private ViewGroup rootView;
    private TextView title_section,waiting_title;
    private InitialActivity activity;
    public static volatile boolean stopThreadPlayer = false;
    DiscoveryMediaPlayerHelper discoveryMediaPlayerHelper = new DiscoveryMediaPlayerHelper(this);

    private ArrayList<ParseObject> arrayListDeals =new ArrayList<>();
    private ArrayList<String> nameTab =new ArrayList<>();

    private TabLayout tablayout;
    private ViewPager2 pager;
    private RelativeLayout layoutWaitData;
    private CircularProgressIndicator loadingPager;
    private boolean noData=true;
    private boolean loadData=false;
    private DealsViewPagerAdapter dealsViewPagerAdapter;
    private ImageView imageTotalCoin;
    private TextView textTotalCoin;
    private LinearLayout layoutTotalCoin;
    PromotionAPI promotionAPI = new PromotionAPI();
    private int positionToScroll=0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof  InitialActivity){
            this.activity = (InitialActivity) context;
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        this.activity=null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both onStart and onResume register, and EventBus throws on a second registration of the
        // same subscriber, hence the guard.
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

        // Every new instance starts in the loading state. The spinner stays up until an
        // EventBusPromotionLoading event with toogleOn false arrives.
        loadData=true;

        Bundle bundle =this.getArguments();
        if (bundle != null){
            positionToScroll=bundle.getInt("position");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_promotion_deals, container, false);
        title_section=rootView.findViewById(R.id.title_section);
        waiting_title =rootView.findViewById(R.id.waiting_title);
        layoutWaitData =rootView.findViewById(R.id.layoutWaitData);
        tablayout =rootView.findViewById(R.id.tablayout);
        pager =rootView.findViewById(R.id.pager);
        loadingPager =rootView.findViewById(R.id.loadingPager);
        imageTotalCoin =rootView.findViewById(R.id.imageTotalCoin);
        textTotalCoin =rootView.findViewById(R.id.textTotalCoin);
        layoutTotalCoin =rootView.findViewById(R.id.layoutTotalCoin);

        initTotalCoins();

        if (loadData){
            loadingPager.setVisibility(View.VISIBLE);
        }
        else{
            loadingPager.setVisibility(View.GONE);
        }

        if(InitialActivity.sActivity!=null){
            title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
            waiting_title.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular(),Typeface.ITALIC);
        }

        promotionAPI.checkIfPromotionDealData(this);

        discoveryMediaPlayerHelper.initDiscoveryMediaPlayer();

        // With at most four tabs, a limit of four keeps every tab fragment alive, so the fragment
        // map that onEvent reads stays filled.
        pager.setOffscreenPageLimit(4);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(@ViewPager2.ScrollState int state) {
                super.onPageScrollStateChanged(state);
                // Settling means a swipe is landing on another page. The static flag is raised and
                // any preview that is playing is stopped.
                if(state==ViewPager2.SCROLL_STATE_SETTLING){
                    stopThreadPlayer=true;
                    if(discoveryMediaPlayerHelper != null && discoveryMediaPlayerHelper.getIsPlayingMediaPlayer(false)){
                        discoveryMediaPlayerHelper.tooglePlayStopMediaPlayer(false);
                    }
                }
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically(){
                return false;
            }
        };


        layoutTotalCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the host to switch to the wallet screen.
                EventBusChangeFragment eventBusChangeFragment=new EventBusChangeFragment("PROMOTIONWALLET");
                EventBus.getDefault().post(eventBusChangeFragment);
            }
        });

        return rootView;
    }

    public void setNoData(boolean b){
        noData=b;
    }

    public void displayNoDataDeals(){
        Timber.i("displayNoDataDeals");
        noData=true;
        loadingPager.setVisibility(View.GONE);
    }

    /**
     * Tab titles are read from nameTab by position, so it needs one entry per pager page. With no
     * user, no titles are added.
     */
    public void initTabBar(){
        if(ParseUser.getCurrentUser() !=null){

            // Influencers and curators get a NEW first tab. Other users get SENT only when
            // appManaged is set, otherwise ACCEPTED becomes tab 0.
            if(Utils.checkIfUserIsInfluencerOrCurator()){
                nameTab.add("NEW");
            }
            else if(InitialActivity.appManaged!=null){
                nameTab.add("SENT");
            }
            nameTab.add("ACCEPTED");
            nameTab.add("DONE");
            nameTab.add("DECLINED");

        }

        dealsViewPagerAdapter = new DealsViewPagerAdapter(this,discoveryMediaPlayerHelper,noData);
        pager.setAdapter(dealsViewPagerAdapter);
        new TabLayoutMediator(tablayout, pager, (tab, position) -> tab.setText(nameTab.get(position))).attach();

        // positionToScroll comes from the "position" argument and is 0 when there are no
        // arguments.
        pager.setCurrentItem(positionToScroll,true);
    }

    @Override
    public void onResume() {
        super.onResume();

        initTotalCoins();

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The player is rebuilt only when it is missing.
        if(discoveryMediaPlayerHelper.getDiscoveryMediaPlayer()==null){
            discoveryMediaPlayerHelper.initDiscoveryMediaPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment stops receiving events while paused, and onResume registers it again.
        EventBus.getDefault().unregister(this);
        discoveryMediaPlayerHelper.stopMediaplayers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(EventBusPromotionDealsModif eventBusPromotionModifData){
        if(eventBusPromotionModifData != null && eventBusPromotionModifData.type != null){
            if(dealsViewPagerAdapter != null){
                if(dealsViewPagerAdapter.getMapFragments()!=null){
                    // A tab's fragment is only in the map once the pager has created it, so the
                    // lookup can return null.
                    if(dealsViewPagerAdapter.getMapFragments().get(eventBusPromotionModifData.numberTab) != null){
                        if(dealsViewPagerAdapter.getMapFragments().get(eventBusPromotionModifData.numberTab).getTabDealItemAdapter() != null){
                            if(dealsViewPagerAdapter.getMapFragments().get(eventBusPromotionModifData.numberTab).getTabDealItemAdapter().getArrayListDeals() != null){
                                // The deal is read before anything is removed, so it is kept after
                                // the source list drops that position.
                                ParseObject deal=dealsViewPagerAdapter.getMapFragments().get(eventBusPromotionModifData.numberTab).getTabDealItemAdapter().getArrayListDeals().get(eventBusPromotionModifData.position);
                                if(deal == null){
                                    return;
                                }

                                // Tab indices 1, 2 and 3 are ACCEPTED, DONE and DECLINED, matching
                                // the order of nameTab in initTabBar when a first tab is added.
                                if(eventBusPromotionModifData.type.equals("accepted") || eventBusPromotionModifData.type.equals("declined")){
                                    if(eventBusPromotionModifData.type.equals("accepted")){
                                        promotionAPI.acceptDeal(deal);

                                        dealsViewPagerAdapter.getMapFragments().get(1).getTabDealItemAdapter().getArrayListDeals().add(deal);
                                        dealsViewPagerAdapter.getMapFragments().get(1).getTabDealItemAdapter().notifyItemInserted(dealsViewPagerAdapter.getMapFragments().get(1).getTabDealItemAdapter().getArrayListDeals().size() - 1);
                                    }
                                    else {
                                        promotionAPI.declineDeal(deal);

                                        dealsViewPagerAdapter.getMapFragments().get(3).getTabDealItemAdapter().getArrayListDeals().add(deal);
                                        dealsViewPagerAdapter.getMapFragments().get(3).getTabDealItemAdapter().notifyItemInserted(dealsViewPagerAdapter.getMapFragments().get(3).getTabDealItemAdapter().getArrayListDeals().size() - 1);
                                    }
                                    dealsViewPagerAdapter.getMapFragments().get(eventBusPromotionModifData.numberTab).getTabDealItemAdapter().getArrayListDeals().remove(eventBusPromotionModifData.position);
                                    dealsViewPagerAdapter.getMapFragments().get(eventBusPromotionModifData.numberTab).getTabDealItemAdapter().notifyItemRemoved(eventBusPromotionModifData.position);
                                }
                                else if(eventBusPromotionModifData.type.equals("done")){
                                    // Done deals go to the top of the DONE tab, while accepted and
                                    // declined deals are added at the end of their lists.
                                    promotionAPI.doneDeal(deal);

                                    dealsViewPagerAdapter.getMapFragments().get(2).getTabDealItemAdapter().getArrayListDeals().add(0,deal);
                                    dealsViewPagerAdapter.getMapFragments().get(2).getTabDealItemAdapter().notifyItemInserted(0);
                                    dealsViewPagerAdapter.getMapFragments().get(eventBusPromotionModifData.numberTab).getTabDealItemAdapter().getArrayListDeals().remove(eventBusPromotionModifData.position);
                                    dealsViewPagerAdapter.getMapFragments().get(eventBusPromotionModifData.numberTab).getTabDealItemAdapter().notifyItemRemoved(eventBusPromotionModifData.position);

                                    MessageUiUtils messageUiUtils=new MessageUiUtils();
                                    // This uses activity, which onDetach sets to null. The message
                                    // changes with requestFeedbackCurator.
                                    messageUiUtils.displayInformativePopUp(new MaterialAlertDialogBuilder(activity, R.style.myMaterialDialog),null,
                                            (deal.getBoolean("requestFeedbackCurator")?"Thank you for this feedback!\nThe artist now has access to your feedback and has 1 day to review it. Your money will be available on your account in 2 days.":"Thank you for this promotion!\nThe artist now has access to your link(s) and has 1 day to verify it/them. Your money will be available on your account in 2 days."), "Ok");
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Influencers and curators never see the coin bar. Other users see totalCoins from the server,
     * or "0" when there is no user or the field is missing.
     */
    private void initTotalCoins(){
        if(Utils.checkIfUserIsInfluencerOrCurator()){
            layoutTotalCoin.setVisibility(View.GONE);
        }
        else{
            if(ParseUser.getCurrentUser()==null){
                textTotalCoin.setText("0");
            }
            else if(ParseUser.getCurrentUser()!=null){
                // The callback ignores e and reads the cached current user, so a failed fetch
                // shows the last known value.
                ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if(ParseUser.getCurrentUser()!=null && ParseUser.getCurrentUser().getNumber("totalCoins")!=null){
                            textTotalCoin.setText(ParseUser.getCurrentUser().getNumber("totalCoins").toString());
                        }
                        else{
                            textTotalCoin.setText("0");
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void onEvent(EventBusPromotionLoading eventBusPromotionLoading){
        // Only the off event clears loadData, so a view recreated later shows no spinner.
        if(eventBusPromotionLoading.toogleOn){
            loadingPager.setVisibility(View.VISIBLE);
        }
        else{
            loadData=false;
            loadingPager.setVisibility(View.GONE);
        }
    }
}
