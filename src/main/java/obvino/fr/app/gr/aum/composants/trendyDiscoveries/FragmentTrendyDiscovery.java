/*
 * Shows a ranked list of up to ten Discovery records fetched from Parse. onCreate starts the query
 * in the background and appends the results to discoveryTrendyData. onCreateView hands that same
 * list object to a TrendyDiscoveryAdapter. Because the reply can arrive before or after the view
 * exists, the callback refreshes the adapter only once it has been built; if the reply comes
 * first, the adapter simply starts with the filled list. onResume posts two EventBus events so
 * that other components can update the bottom navigation and the top toolbar.
 */
package obvino.fr.app.gr.aum.composants.trendyDiscoveries;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;

public class FragmentTrendyDiscovery extends Fragment {
    private ViewGroup rootView;
    private TextView title;
    private RecyclerView rv ;
    private TrendyDiscoveryAdapter adapter;
    /**
     * Created once per fragment instance and shared by reference with the adapter, so rows
     * appended here show up after notifyDataSetChanged without a new list being passed in.
     */
    private List<ParseObject> discoveryTrendyData = new ArrayList<ParseObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On récupère la date il y a 30 jours
        Calendar c = Calendar.getInstance();
        // Calendar.add carries across month and year boundaries, so going back 30 days early in a
        // month lands in the previous month at the same time of day.
        c.add(Calendar.DAY_OF_MONTH, -30 );
        Date deadline = c.getTime();

        // On collecte tous les discovery qui n'ont pas de trending ou qui l'ont depuis au plus 30 jours
        ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Discovery");
        query1.whereDoesNotExist("beginTrending");

        ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Discovery");
        query2.whereGreaterThanOrEqualTo("beginTrending", deadline);

        // On réunit toutes les querys qui vont servir à récupérer les données
        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.add(query1);
        queries.add(query2);

        // A Discovery matches either branch: beginTrending is unset, or it is no older than the
        // deadline. Items that started trending more than 30 days ago therefore drop out.
        ParseQuery<ParseObject> query = ParseQuery.or(queries);
        // include fetches the fromStage pointer and its appConfig, owner and bio pointers in the
        // same request, so the adapter can read the stage's fields and owner directly.
        query.include("fromStage");
        query.include("fromStage.appConfig");
        query.include("fromStage.owner");
        query.include("fromStage.bio");

// On limite à 10 Discoveries
        query.setLimit(10);
        // On trie selon le nombre de playlist dans lesquelles il est
        query.orderByDescending("cptPlaylistIn");


        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> results, ParseException e) {
                // On failure results is null and the list stays as it was. The adapter check
                // covers a reply that arrives before onCreateView has created the adapter.
                if (results != null) {
                    discoveryTrendyData.addAll(results);
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Typeface jostMedium = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_trendy_discovery, container, false);
        rv = rootView.findViewById(R.id.listTrendyChorus);
        title = rootView.findViewById(R.id.title_section);
        // The adapter wraps this same list object, so data already fetched appears at once and
        // later additions appear after notifyDataSetChanged.
        adapter = new TrendyDiscoveryAdapter(discoveryTrendyData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        title.setTypeface(jostMedium);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted each time the fragment becomes visible, not only on first display, so listeners
        // are reset whenever the user comes back to this screen.
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_for_you));
        EventBus.getDefault().post(new EventBusToolbarTop(false, new ArrayList<>()));
    }
}
