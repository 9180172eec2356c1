/*
 * Home feed screen that lists the enabled Mozaic blocs, ordered by their Order field, in a
 * RecyclerView through AdapterAppBloc. Pull-to-refresh runs the same load again. Bloc taps and
 * search submits arrive as EventBus events while the fragment is started. Both end in the host
 * activity's Mozaiccallback.recherche(); a bloc tap first stores its title in titreBloc and its
 * type in the activity. The host activity must implement Mozaiccallback, because it is cast to it
 * when the view is created.
 */
package obvino.fr.app.gr.aum.composants.mozaic;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusMozaic;
import obvino.fr.app.gr.aum.eventbus.EventBusRecherche;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;

public class FragmentMozaic extends Fragment {
    private RelativeLayout fond;
    private TextView title_section;
    ArrayList<ParseObject> listBlock;
    private RecyclerView.Adapter mAdapterBlock;
    private RecyclerView.LayoutManager mLayoutManagerBlock;
    private RecyclerView mRecyclerViewBlock;
    /**
     * Never reassigned here, so onResume always sends "none" to the activity.
     */
    private String type = "none";
    private String titre = "none";
    private ArrayList<ParseObject> listAppManage;
    private Mozaiccallback mozaiccallback;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences(
            "Config", 0);
    /**
     * Static and public; FragmentSearch also writes "Results" here, so it holds the title of the
     * last tap or search.
     */
    public static String titreBloc = "";

    private ViewGroup rootView;

    @Override
    public void onResume() {
        super.onResume();
        // The title is hidden whenever the search field is expanded, so the two do not overlap.
        if (!searchView.isIconified()) {
            // masque le titre quand la recherche est ouverte
            title_section.setVisibility(View.GONE);
        } else {
            title_section.setVisibility(View.VISIBLE);
        }

        ArrayList<String> listToolbarColor = new ArrayList<>();
        listToolbarColor.add("TITLE");
        // Clears the shared section title and asks for a toolbar showing only TITLE, with the "for
        // you" tab selected.
        InitialActivity.titleSection = "";
        EventBus.getDefault().post(new EventBusToolbarTop(true, listToolbarColor));
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_for_you));
        // Resets the activity's type each time this screen comes back into view.
        mozaiccallback.setType(type);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_mozaic_layout, container, false);
        fond = rootView.findViewById(R.id.fond);
        title_section = rootView.findViewById(R.id.title_section);
        searchView = rootView.findViewById(R.id.searchviewtoolbar);
        title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());

        // flag de premier lancement
        if (mSettings.getBoolean("first_boot", true)) {
            mSettings.edit().putBoolean("first_boot", false).apply();
        }

        // Throws ClassCastException if the host activity does not implement Mozaiccallback.
        mozaiccallback = (FragmentMozaic.Mozaiccallback) getActivity();
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        mRecyclerViewBlock = rootView.findViewById(R.id.recyclerviewblock);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                rvtobloc();
            }
        });

        // Loads the blocs as soon as the view is built; later loads come from pull-to-refresh.
        rvtobloc();

        if (!searchView.isIconified()) {
            // masque le titre quand la recherche est ouverte
            title_section.setVisibility(View.GONE);
        } else {
            title_section.setVisibility(View.VISIBLE);
        }

        // close searchview
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                title_section.setVisibility(View.VISIBLE);
                // Returning false lets the SearchView collapse as usual after the title is
                // restored.
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    title_section.setVisibility(View.GONE);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Stores the query in shared state and posts EventBusRecherche, which this
                // fragment's own recherche subscriber also receives while started.
                InitialActivity.recherche = searchView.getQuery().toString();
                titreBloc = "Results";
                EventBus.getDefault().post(new EventBusRecherche(searchView.getQuery().toString()));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void rvtobloc() {
        // A new layout manager and, on success, a new adapter are installed on each load.
        mLayoutManagerBlock = new LinearLayoutManager(getActivity());
        mRecyclerViewBlock.setLayoutManager(mLayoutManagerBlock);

        final ParseQuery<ParseObject> queryblock = new ParseQuery<>("Mozaic");
        queryblock.whereEqualTo("Enable", true);

        final ParseQuery<ParseObject> queryLastRelease = new ParseQuery<>("Mozaic");
        queryLastRelease.whereEqualTo("IdBloc", "LAST_RELEASED");

        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(queryblock);
        // Users flagged isSbTeam also get the LAST_RELEASED bloc, even when it is not enabled.
        if (ParseUser.getCurrentUser() != null) {
            if (ParseUser.getCurrentUser().getBoolean("isSbTeam"))
                queries.add(queryLastRelease);
        }


        // The OR query returns blocs that are enabled or match the extra query, sorted ascending
        // by Order.
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
        mainQuery.orderByAscending("Order");
        mainQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> list, ParseException e) {
                // On error the old list stays and the error message is shown.
                if (e == null) {
                    mAdapterBlock = new AdapterAppBloc(list);
                    mRecyclerViewBlock.setAdapter(mAdapterBlock);
                } else {
                    Toast.makeText(MyApplication.sContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // swipe
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void rechercheparnom() {
        mozaiccallback.recherche();
    }

    @Subscribe
    public void clickonbloc(EventBusMozaic eventBusMozaic) {
        // Stores the tapped title and type before asking the activity to search.
        titreBloc = eventBusMozaic.titre;
        mozaiccallback.setType(eventBusMozaic.type);
        rechercheparnom();
    }

    @Subscribe
    public void recherche(EventBusRecherche eventBusRecherche) {

        rechercheparnom();
    }

    /**
     * Shared state between the home, search and activity screens; the activity holds the type and
     * title and runs the search.
     */
    public interface Mozaiccallback {
        void setType(String type);

        String getType();

        void setTitre(String titre);

        String getTitre();

        void recherche();

    }
} // End of the class
