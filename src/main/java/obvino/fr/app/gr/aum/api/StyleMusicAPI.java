/*
 * Caches the MusicStyle table in static collections that are shared across the app: the objects,
 * their ids, a map from id to name, and a map from name to GroupDailyContact. GlobalInitMusicStyle
 * fills these asynchronously, so until it finishes the collections are empty. getUserStyle falls
 * back to the cached ids when the user has no styles saved.
 */
package obvino.fr.app.gr.aum.api;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class StyleMusicAPI {
    public static final String TABLE_MUSICSTYLE = "MusicStyle";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_IMAGE = "Image";

    public static HashMap<String, String> mapstyle = new HashMap<>();
    public static HashMap<String, String> mapStyleGroup = new HashMap<>();
    public static ArrayList<ParseObject> listAllStyle = new ArrayList<>();
    public static ArrayList<String> listAllStyleObjectId = new ArrayList<>();

    public static void GlobalInitMusicStyle() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(TABLE_MUSICSTYLE);
        query.orderByAscending(COLUMN_NAME);
        // The list and the ids are cleared and refilled in name order, but the maps are never
        // cleared. Entries for styles deleted on the server stay in them, and a repeated name maps
        // to the group of its last row.
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (objects != null && listAllStyle != null && mapstyle != null && mapStyleGroup != null) {
                    listAllStyle.clear();
                    listAllStyle.addAll(objects);
                    listAllStyleObjectId.clear();
                    for (int j = 0; j < objects.size(); j++) {
                        listAllStyleObjectId.add(objects.get(j).getObjectId());
                        mapstyle.put(objects.get(j).getObjectId(), objects.get(j).getString(StyleMusicAPI.COLUMN_NAME));
                        mapStyleGroup.put(objects.get(j).getString(StyleMusicAPI.COLUMN_NAME), objects.get(j).getString("GroupDailyContact"));

                    }
                }
            }
        });
    }

    public static ArrayList<String> getUserStyle() {
        if (ParseUser.getCurrentUser() != null) {
            // An unchecked cast of the stored musicStyle value, assumed to be a list of style
            // object ids.
            ArrayList<String> listUserStyle = (ArrayList<String>) ParseUser.getCurrentUser().get("musicStyle");
            // A missing or empty user list is replaced by every cached id, which is saved to the
            // user. The shared cached list itself is returned, so a caller that modifies it
            // modifies the cache.
            if (listUserStyle == null || (listUserStyle != null && listUserStyle.size() == 0)) {
                saveAllStyleForUser();
                return listAllStyleObjectId;
            } else {
                return listUserStyle;
            }

        } else {
            return listAllStyleObjectId;
        }
    }

    /**
     * Stores whatever the id cache currently holds, so calling this before the cache is filled
     * saves an empty list.
     */
    public static void saveAllStyleForUser() {
        Timber.i("style user save all ");
        if (ParseUser.getCurrentUser() != null && listAllStyleObjectId != null) {
            ParseUser.getCurrentUser().put("musicStyle", listAllStyleObjectId);
            ParseUser.getCurrentUser().saveInBackground();
        }

    }
}
