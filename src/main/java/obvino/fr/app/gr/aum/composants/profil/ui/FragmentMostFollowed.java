/*
 * Shows a grid of favourite-user records passed in through the fragment arguments, and lets a
 * background task append more pages to that same list. onCreateView stores the screen size and
 * orientation in FragmentTuile's static fields, picks two columns in portrait or three otherwise,
 * and binds an AdapterFavorite to the list. The list and the RecyclerView are static, so
 * LoadMoreFavUser needs no fragment reference. It reads the list size as its paging offset, then
 * appends the fetched rows on the main thread and refreshes whatever view is still attached.
 * onDestroyView releases the static view only when it belongs to this fragment.
 */
package obvino.fr.app.gr.aum.composants.profil.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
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
import com.parse.ParseUser;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.AppAPI;
import obvino.fr.app.gr.aum.composants.favorite.AdapterFavorite;
import obvino.fr.app.gr.aum.composants.mozaic.AdapterAppTuile;
import obvino.fr.app.gr.aum.composants.mozaic.FragmentTuile;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;

import timber.log.Timber;

public class FragmentMostFollowed extends Fragment {

    /**
     * Shared by every instance and by LoadMoreFavUser, and replaced by the arguments' list in
     * onCreateView. Its size is the number of rows already shown, which is also the next page's
     * offset.
     */
    private static ArrayList<ParseObject> listFavUser = new ArrayList<ParseObject>();
    /**
     * Static so the background task can refresh it. It is set back to null in onDestroyView so a
     * destroyed view is neither kept nor updated.
     */
    public static RecyclerView rvFav;
    private static AdapterAppTuile.ViewHolder appholder;
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
    private ViewGroup rootView;
    private RelativeLayout fond;
    private AdapterFavorite mAdapterTuile;
    private TextView title_section;
    private GridLayoutManager mLayoutManagerTuile;
    private ParseUser user;
    private RelativeLayout rlAskStage;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView tvnofound;

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<String> listmenu = new ArrayList<String>();
        // Each time the fragment comes back to the foreground, it posts a toolbar event with false
        // and an empty menu list on the default EventBus.
        EventBus.getDefault().post(new EventBusToolbarTop(false, listmenu));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen size in pixels and orientation are written on every view creation, so after a
        // rotation the new values are stored.
        FragmentTuile.dimx = size.x;
        FragmentTuile.dimy = size.y;
        Timber.i("dimension x " + FragmentTuile.dimx + "  " + FragmentTuile.dimy);
        FragmentTuile.positionphone = getActivity().getResources().getConfiguration().orientation;

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tuile_layout, container, false);

        fond = (RelativeLayout) rootView.findViewById(R.id.fond);
        title_section = (TextView) rootView.findViewById(R.id.title_section);
        rlAskStage = (RelativeLayout) rootView.findViewById(R.id.rlbtnAskStage);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        Typeface customFont = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        title_section.setTypeface(customFont);

        title_section.setText("Most Followed");
        title_section.setVisibility(View.VISIBLE);

        rvFav = (RecyclerView) rootView.findViewById(R.id.recyclerviewtuile);

        Bundle bundle = getArguments();
        if (bundle != null) {
            user = bundle.getParcelable("user");
            // Replaces the static list with the one passed in. If the key is missing, the list
            // becomes null and no adapter is set below. Without any arguments, the list left by an
            // earlier instance is kept.
            listFavUser = bundle.getParcelableArrayList("listFavUser");


        }


        // 1 is Configuration.ORIENTATION_PORTRAIT, so portrait gets two columns and any other
        // orientation gets three. Every item spans exactly one column.
        if (FragmentTuile.positionphone == 1) {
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


        if (listFavUser != null) {
            rvFav.setLayoutManager(mLayoutManagerTuile);
            mAdapterTuile = new AdapterFavorite(getActivity(), listFavUser, user);
            rvFav.setAdapter(mAdapterTuile);
        }


        return rootView;

    }

    /**
     * Only logs the current size of the shared list.
     */
    public static void pagginFavUser() {
        Timber.i("list fav user " + listFavUser.size());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A newer instance may already have replaced the static reference with its own
        // RecyclerView. Comparing against this view's RecyclerView keeps that newer one alive.
        if (rootView != null && rvFav == rootView.findViewById(R.id.recyclerviewtuile)) {
            rvFav = null;
        }
    }


    /**
     * Fetches the next page of favourites for a user into its own list off the main thread, then
     * appends that page to the shared list in onPostExecute.
     */
    public static class LoadMoreFavUser extends AsyncTask<Void, Void, String> {

        ParseUser user;
        ArrayList<ParseObject> fetched = new ArrayList<ParseObject>();

        public LoadMoreFavUser(ParseUser user) {
            this.user = user;
        }

        @Override
        protected String doInBackground(Void... params) {
            Timber.i("passe dans paggin fav");
            AppAPI appAPI = new AppAPI();
            // While the adapter's stop flag is set, no request is made and fetched stays empty, so
            // onPostExecute appends nothing but still refreshes. Offset example: with 20 rows
            // loaded, getFavorite is asked for rows from index 20.
            if (!AdapterFavorite.stopPagginFavUser) {
                Timber.i("passe dans paggin fav avant  " + listFavUser.size());
                fetched.addAll(appAPI.getFavorite(listFavUser.size(), user));

            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(String file_url) {
            listFavUser.addAll(fetched);
            Timber.i("passe dans paggin fav apres  " + listFavUser.size());
            // This runs on the main thread. It refreshes the whole adapter because the number of
            // appended items is not tracked. It skips the refresh when no view is attached.
            if (rvFav != null && rvFav.getAdapter() != null) {
                rvFav.getAdapter().notifyDataSetChanged();
            }
            super.onPostExecute(file_url);
        }
    }

}
