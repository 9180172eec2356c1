/*
 * Reads the enabled blocks of the Parse "Mozaic" table in their display order. It also holds that
 * table's column keys and three public static strings that any class can read or change.
 */
package obvino.fr.app.gr.aum.api;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;

public class MozaicAPI {

    public static String urlgame = "";

    public static String urlPlaylist = "";

    public static String StageId = "";

    //region MOZAIC TABLE
    public static final String TABLE_MOZAIC = "Mozaic";
    public static final String COLUMN_IDBLOC = "IdBloc";
    public static final String COLUMN_CONTENT = "Content";
    public static final String COLUMN_TITLE = "Title";
    public static final String COLUMN_IMAGEWEB = "ImageWeb";
    public static final String COLUMN_LBLALL = "LblAll";
    public static final String COLUMN_BTNALL = "BtnAll";
    public static final String COLUMN_ORDER = "Order";
    public static final String COLUMN_BIGBLOC = "BigBloc";
    public static final String COLUMN_URL = "Url";
    //end region

    //get the enabled mozaic blocs, in order
    public ArrayList<ParseObject> GetBlocsParse() {

        ArrayList<ParseObject> objects = null;

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Mozaic");
        query.orderByAscending("Order");
        query.whereEqualTo("Enable", true);

        // find() blocks the calling thread until Parse answers, so it must not run on the main
        // thread. On ParseException the stack trace is printed and null is returned, so callers
        // must handle null.
        try {
            objects = (ArrayList<ParseObject>) query.find ();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return objects;
    }
}
