/*
 * Shows the current user's notifications in a RecyclerView with pull-to-refresh. onCreate sends a
 * request through NotificationAPI and passes this fragment, before any view exists. onCreateView
 * later builds the adapter over one of the two lists owned here, chosen by
 * NotificationAdapter.countRelation. For influencers or curators who have a promotion
 * configuration, that configuration is fetched first and the request is sent from its callback.
 * The lists and the adapter are exposed through public getters, and a refresh clears both lists
 * before sending the request again.
 */
package obvino.fr.app.gr.aum.composants.notificationCenter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.parse.GetCallback;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.NotificationAPI;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.utils.Utils;

public class FragmentNotificationList extends Fragment {

    private ViewGroup rootView;

    /**
     * Backing lists for the adapter, created in onCreate. The adapter wraps one of these lists
     * itself, so callers must clear or fill it in place and never replace it.
     */
    private List<ParseObject> listNotif;
    private List<ParseObject> listUser;
    private NotificationAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView title_section;

    private RecyclerView rv;

    /**
     * Holds this fragment so that the anonymous OnRefreshListener can pass it to getNotification;
     * inside that class, this refers to the listener.
     */
    private FragmentNotificationList fragmentNotificationList;
    private NotificationAPI notificationApi = new NotificationAPI();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Lists are created here, before the request starts, so they already exist when
        // getListNotif is called.
        fragmentNotificationList = this;

        listNotif = new ArrayList<ParseObject>();
        listUser = new ArrayList<ParseObject>();

        // With no network, no request is sent at all and the lists stay empty until a refresh.
        if (isNetworkAvailable(getActivity())) {
            // fetch data
            if (Utils.checkIfUserIsInfluencerOrCurator() && ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration") != null) {
                // The callback ignores the fetch error argument, so notifications are requested
                // whether or not the fetch succeeded.
                ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").fetchInBackground((GetCallback<ParseObject>) (object, e) -> {
                    notificationApi.getNotification(100, fragmentNotificationList);
                });

            } else {
                notificationApi.getNotification(100, fragmentNotificationList);
            }

        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_list_notif, container, false);

        Typeface typefaceBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");

        this.rv = (RecyclerView) rootView.findViewById(R.id.listnotif);

        this.title_section =(TextView) rootView.findViewById(R.id.title_section);;

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // A pull with no network shows a Snackbar and stops the spinner. A pull with a network
        // empties the list and requests it again, using the same branching as onCreate.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isNetworkAvailable(getActivity())) {
                    Snackbar.make(getView(), "No Internet", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // The swipe stays enabled so the refresh can be retried once the network returns.
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    try {
                        // Both lists are cleared and the adapter is notified before the request,
                        // so old rows are gone even if no new data arrives.
                        listNotif.clear();
                        listUser.clear();
                        adapter.notifyDataSetChanged();

                        if (Utils.checkIfUserIsInfluencerOrCurator() && ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration") != null) {
                            ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").fetchInBackground((GetCallback<ParseObject>) (object, e) -> {
                                notificationApi.getNotification(100, fragmentNotificationList);
                            });
                        } else {
                            notificationApi.getNotification(100, fragmentNotificationList);
                        }

                        // The spinner is stopped as soon as the request calls return, not when the
                        // data arrives.
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                    }
                }
            }
        });

        title_section.setTypeface(typefaceBold);


        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setItemViewCacheSize(100);
        rv.setNestedScrollingEnabled(true);

        // Both lists are created in onCreate, so whichever one is chosen here is never null.
        if(NotificationAdapter.countRelation){
            adapter = new NotificationAdapter(listUser);
        }else {
            adapter = new NotificationAdapter(listNotif);
        }
        rv.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<String> arrayList = new ArrayList<>();
        // Posts two events on the default EventBus each time the fragment resumes: one carrying
        // R.id.menu_more, and one EventBusToolbarTop with false and an empty list.
        EventBus.getDefault().post(new EventBusChangeIconBottomNav((R.id.menu_more)));
        EventBus.getDefault().post(new EventBusToolbarTop(false, arrayList));

    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection, and the result is false.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public List<ParseObject> getListNotif() {
        return listNotif;
    }


    public NotificationAdapter getAdapter() {
        return adapter;
    }
}
