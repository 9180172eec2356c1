/*
 * Shows a grid of ParseObject results fetched for the search text and type that the hosting
 * activity supplies through Tuilecallback. onCreateView records the screen size and orientation
 * and starts GetAppAsyncTask, whose background step refills the static listApp through
 * AppAPI.getByName; its onPostExecute then calls rechercheparnom to build a 2- or 3-column grid,
 * show or hide the empty message and attach a new AdapterAppTuile. Further pages come from
 * ThreadgetApp, which posts an EventBusTuile that onMessageEvent appends through majRV. An
 * EventBusRecherche replaces the search text and rebuilds the grid, and these events reach the
 * fragment only between onStart and onStop.
 */
package obvino.fr.app.gr.aum.composants.mozaic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.ParseObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.AppAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.feature.FragmentFeaturePage;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusRecherche;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.eventbus.EventBusTuile;

public class FragmentTuile extends Fragment {

    /**
     * Records the tile whose overlay is currently shown, so that stopoverlay can close it when
     * another tile takes its place.
     */
    private static AdapterAppTuile.ViewHolder appholder;
    /**
     * These static fields are shared by every instance of the fragment, so a second instance
     * overwrites the grid, the screen data and the list that the first one uses.
     */
    public static RecyclerView mRecyclerViewTuile;
    public static int positionphone,dimx,dimy;
    /**
     * Each background fetch replaces this list and majRV appends to it; the adapter is built on
     * whichever list is current when rechercheparnom runs.
     */
    public static ArrayList<ParseObject> listApp=new ArrayList<>();
    public static String type="none";
    private ViewGroup rootView;
    private AdapterAppTuile mAdapterTuile;
    private Tuilecallback tuilecallback;
    private GridLayoutManager mLayoutManagerTuile;
    private TextView tvnofound,title_section,askStage;
    private RelativeLayout rlAskStage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String recherche;
    private String titre = "none";
    private RelativeLayout fond;

    /**
     * Opened when the fragment object is constructed, so MyApplication.sContext must already be
     * set by then.
     */
    SharedPreferences mSettings =MyApplication.sContext. getSharedPreferences("Config", Context.MODE_PRIVATE);

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new EventBusToolbarTop(false,new ArrayList<>()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        WindowManager wm = (WindowManager)this.getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // onPostExecute is queued to the main thread, which cannot run it until this method
        // returns, so the views looked up below are set before rechercheparnom uses them.
        new GetAppAsyncTask().execute();
        dimx=size.x;dimy=size.y;
        // rechercheparnom picks the column count from this value: 2 in portrait, 3 in any other
        // orientation.
        positionphone=getActivity().getResources().getConfiguration().orientation;
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tuile_layout, container, false);
        fond=rootView.findViewById(R.id.fond);
        // The cast throws ClassCastException if the host activity does not implement
        // Tuilecallback.
        tuilecallback = (Tuilecallback) getActivity();
        tvnofound= (TextView) rootView.findViewById(R.id.tvnoresult);
        title_section = rootView.findViewById(R.id.title_section);
        rlAskStage = rootView.findViewById(R.id.rlbtnAskStage);
        askStage = rootView.findViewById(R.id.bt_askStage);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);


        // These are starting values only; the background task reads type and recherche again from
        // the activity before each fetch.
        recherche=tuilecallback.getRecherche();
        type=tuilecallback.getType();


        title_section.setText(FragmentMozaic.titreBloc);
        title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());



        /*
         * Sets up a SwipeRefreshLayout.OnRefreshListener that is invoked when the user
         * performs a swipe-to-refresh gesture.
         */
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull-to-refresh reruns the whole fetch from offset 0 and replaces
                        // listApp; the spinner is stopped at the end of rechercheparnom.
                        new GetAppAsyncTask().execute();
                    }
                }
        );






        // Get a handle to the RecyclerView.
        mRecyclerViewTuile = rootView.findViewById(R.id.recyclerviewtuile);



    return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds the layout manager and adapter from the current listApp; it is called after each
     * fetch and on a search event, and the search event does not refetch, so the same rows go to a
     * new adapter with the new text.
     */
    private void rechercheparnom(){
        if (positionphone == Configuration.ORIENTATION_PORTRAIT) {
            mLayoutManagerTuile = new GridLayoutManager(getActivity(),2);
            // Every position takes one column, so in landscape 7 items lay out as rows of 3, 3 and
            // 1.
            mLayoutManagerTuile.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        } else {
            mLayoutManagerTuile = new GridLayoutManager(getActivity(),3);
            mLayoutManagerTuile.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
        mRecyclerViewTuile.setLayoutManager(mLayoutManagerTuile);
        if (type.equals("favorite")) FragmentSearch.searchFb = false;

        // With no results, the swipe layout is hidden along with the grid, so pull-to-refresh
        // cannot be used until another fetch or search event runs; rlAskStage is left as it was in
        // this case.
        if (listApp.size() == 0){
            tvnofound.setVisibility(View.VISIBLE);
            mRecyclerViewTuile.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
        else {
            tvnofound.setVisibility(View.GONE);
            tvnofound.setVisibility(View.GONE);
            rlAskStage.setVisibility(View.GONE);
            mRecyclerViewTuile.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
        // set the RecyclerView Adapter with the newly created Adapter
        mAdapterTuile = new AdapterAppTuile(getActivity(), listApp,recherche,type);
        mRecyclerViewTuile.setAdapter(mAdapterTuile);
        // Stops the pull-to-refresh spinner whether the list came back empty or not.
        swipeRefreshLayout.setRefreshing(false);
    }

    class GetAppAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // The list is replaced before the condition below, so when the fetch is skipped the
            // grid shows the no-result message.
            listApp = new ArrayList<>();
            AppAPI appapi=new AppAPI();
            // getActivity returns null once the fragment is detached; the previous type and
            // recherche are then kept.
            tuilecallback = (Tuilecallback) getActivity();
            if (tuilecallback != null) {
               type=tuilecallback.getType();
               recherche=tuilecallback.getRecherche();
            }
            // les artistes d'un label ne sont pas charges ici
            if (type != null && !(type.equals("labelArtist") && FragmentFeaturePage.app!=null&& FragmentFeaturePage.app.getBoolean("IsLabel"))) {
                // Offset 0 asks for the first page; ThreadgetApp passes a later pos for the
                // following pages.
                listApp=appapi.getByName(0,recherche,type);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            rechercheparnom();
        }
    }

    /**
     * Fetches the page starting at pos off the main thread and holds no fragment reference, so the
     * result reaches only a fragment registered with EventBus when the event is posted.
     */
    public static class ThreadgetApp extends Thread {
        private String type,recherche ;
        private int pos;

        ThreadgetApp(String type, String recherche, int pos){
            this.type=type;
            this.recherche=recherche;
            this.pos=pos;
        }
        public void run() {
            AppAPI getapp=new AppAPI();
            ArrayList<ParseObject> listAppFromRun=getapp.getByName(pos,recherche,type);
            // EventBus runs the subscribers on this posting thread, which is why majRV moves its
            // work onto the view's queue.
            EventBus.getDefault().post(new EventBusTuile(listAppFromRun));
        }
    }

    //ajoute a la liste les resultats recus par EventBusTuile
    public void majRV(final ArrayList<ParseObject> listApps){
        // The size is taken before appending, so only the new rows are announced. With 20 rows
        // plus 10 more, the insert is at 20 with a count of 10.
        // The event arrives on the fetching thread, so the list is grown and the adapter notified
        // from the view's UI queue.
        mRecyclerViewTuile.post(new Runnable()
        {
            public void run()
            {
                final int oldsize = listApp.size();
                listApp.addAll(listApps);
                if (mAdapterTuile != null) {
                    mAdapterTuile.notifyItemRangeInserted(oldsize, listApp.size() - oldsize);
                    // The adapter's request flag is cleared only here and only when an adapter
                    // exists; without an adapter the rows are added to the list and nothing is
                    // notified.
                    mAdapterTuile.request = false;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onMessageEvent(EventBusTuile event){
        majRV(event.listApps);
    }

    @Subscribe
    public void onRechercheEvent(EventBusRecherche event){
        // The subscriber runs on the poster's thread, and rechercheparnom touches views, so this
        // event must be posted from the main thread.
        recherche=event.recherche;
        rechercheparnom();

    }

    /**
     * Closes the overlay of the previously recorded tile and then records the new one; on the
     * first call only the new tile is recorded.
     */
    public static void stopoverlay(AdapterAppTuile.ViewHolder viewHolder){
        if (appholder!= null) appholder.stopoverlay();
        appholder=viewHolder;
    }

    public static FragmentTuile newInstance() {
        return new FragmentTuile();
    }

    /**
     * Added to communicate with the parent activity.
     */
    public interface Tuilecallback
    {
        void setType(String t);
        /**
         * getType and getRecherche are read in onCreateView and again in each GetAppAsyncTask
         * before fetching.
         */
        String getType();
        String getRecherche();
        String getTitre();
        void setTitre(String t);
    }
}
