/*
 * Shows the current user's favorites in a grid with pull-to-refresh and endless paging.
 * onCreateView starts GetFavAsyncTask, which loads the first page into the static listFav and then
 * builds the grid and an AdapterFavorite over that list. The adapter later runs LoadMoreFav, which
 * fetches the next page from offset listFav.size(), appends it to the same list and refreshes the
 * static rvFav. onResume sets up the top toolbar and bottom navigation through EventBus posts.
 * Because listFav and rvFav are static, the static LoadMoreFav task reaches them without a
 * fragment instance.
 */
package obvino.fr.app.gr.aum.composants.favorite;

import android.content.Context;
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

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.AppAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.feature.FragmentFeaturePage;
import obvino.fr.app.gr.aum.composants.mozaic.AdapterAppTuile;
import obvino.fr.app.gr.aum.composants.mozaic.FragmentTuile;
import obvino.fr.app.gr.aum.composants.profil.ui.FragmentMostFollowed;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;

import timber.log.Timber;

public class FragmentFavorite extends Fragment {

    /**
     * Shared by GetFavAsyncTask, LoadMoreFav and the adapter; its size is the paging offset for
     * the next load.
     */
    public static ArrayList<ParseObject> listFav = new ArrayList<>();
    public static RecyclerView rvFav;
    private static AdapterAppTuile.ViewHolder appholder;
    private AdapterFavorite mAdapterTuile;
    private GridLayoutManager mLayoutManagerTuile;
    private TextView tvnofound;
    private RelativeLayout rlAskStage;
    private RelativeLayout fond;
    private ViewGroup rootView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onResume() {
        super.onResume();

        // Options for the top toolbar; "TITLE" is always added, and addArtistFb only when the
        // query below completes without error.
        final ArrayList optionTollbar = new ArrayList();
        if (ParseUser.getCurrentUser() != null) {
            ParseRelation relation = ParseUser.getCurrentUser().getRelation("manageApps");
            ParseQuery<ParseObject> queryItem = relation.getQuery();

            // The extra option applies only for the labelArtist type while a feature page app is
            // set. It is checked against the user's manageApps relation by filtering the
            // relation's query to that app's objectId.
            if (InitialActivity.type.equals("labelArtist") && FragmentFeaturePage.app != null) {
                queryItem.whereEqualTo("objectId", FragmentFeaturePage.app.getObjectId());
                queryItem.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if (e == null) {
                            optionTollbar.add(InitialActivity.addArtistFb);
                        }
                    }
                });
            }
        }


        optionTollbar.add("TITLE");
        InitialActivity.titleSection = "Favorites";


        // The list object itself is sent in the event, together with the section title set just
        // before.
        EventBus.getDefault().post(new EventBusToolbarTop(true, optionTollbar));

        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_more));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Screen size and orientation are stored in FragmentTuile's static fields; the orientation
        // read here later picks the column count in GetFavAsyncTask.
        Display display = ((WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);


        // Started before the views are inflated. This works because onPostExecute runs on the main
        // thread only after onCreateView has returned and the view fields are set.
        GetFavAsyncTask getFollowAsyncTask = new GetFavAsyncTask();
        getFollowAsyncTask.execute();

        FragmentTuile.dimx = screenSize.x;
        FragmentTuile.dimy = screenSize.y;
        Timber.i("dimension x " + FragmentTuile.dimx + "  " + FragmentTuile.dimy);

        FragmentTuile.positionphone = getActivity().getResources().getConfiguration().orientation;


        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_tuile_layout, container, false);

        fond = (RelativeLayout) rootView.findViewById(R.id.fond);
        tvnofound = (TextView) rootView.findViewById(R.id.tvnoresult);
        rlAskStage = (RelativeLayout) rootView.findViewById(R.id.rlbtnAskStage);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from offset 0 and rebuilds the grid and adapter.
                new GetFavAsyncTask().execute();
            }
        });
        rvFav = (RecyclerView) rootView.findViewById(R.id.recyclerviewtuile);
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Static so the adapter can create it with no fragment reference; it works only through
     * listFav and rvFav.
     */
    static public class LoadMoreFav extends AsyncTask<Void, Void, String> {

        ArrayList<ParseObject> fetched = new ArrayList<ParseObject>();

        @Override
        protected String doInBackground(Void... voids) {

            AppAPI appAPI = new AppAPI();

            // Skips the network call when paging is stopped or when the container shows
            // FragmentMostFollowed; onPostExecute then appends nothing.
            if (!AdapterFavorite.stopPagginFav && !(InitialActivity.sActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentMostFollowed)) {
                // The offset is the current list size: with 20 favorites loaded, the request
                // starts at 20.
                fetched.addAll(appAPI.getFavorite(listFav.size(), ParseUser.getCurrentUser()));
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            listFav.addAll(fetched);
            // Rebinding the rows can reach the last four positions again and trigger the next page
            // through the adapter.
            rvFav.getAdapter().notifyDataSetChanged();

            super.onPostExecute(result);
        }

    };

    class GetFavAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... voids) {

            // A refresh resets paging: stopPagginFav is cleared so LoadMoreFav may run again, and
            // the list is replaced with the first page from offset 0.
            listFav = new ArrayList<>();
            AdapterFavorite.stopPagginFav = false;
            AppAPI appAPI = new AppAPI();

            listFav = appAPI.getFavorite(0, ParseUser.getCurrentUser());

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Two columns in portrait, three otherwise, with each tile taking a single span.
            if (FragmentTuile.positionphone == Configuration.ORIENTATION_PORTRAIT) {
                mLayoutManagerTuile = new GridLayoutManager(getActivity(), 2);
                mLayoutManagerTuile.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 1;
                    }
                });
            } else {
                mLayoutManagerTuile = new GridLayoutManager(getActivity(), 3);
                mLayoutManagerTuile.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 1;
                    }
                });
            }

            rvFav.setLayoutManager(mLayoutManagerTuile);

            // An empty result hides the list and the swipe layout and shows the no-result text.
            // Refreshing is stopped only in the non-empty branch.
            if (listFav.size() == 0) {
                tvnofound.setVisibility(View.VISIBLE);
                rvFav.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.GONE);

            } else {
                tvnofound.setVisibility(View.GONE);
                tvnofound.setVisibility(View.GONE);
                rlAskStage.setVisibility(View.GONE);
                rvFav.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);

                // A new adapter is bound to the freshly loaded list on every load, so its request
                // state starts over.
                mAdapterTuile = new AdapterFavorite(getActivity(), listFav, ParseUser.getCurrentUser());
                rvFav.setAdapter(mAdapterTuile);

                swipeRefreshLayout.setRefreshing(false);
            }


        }

    }


}
