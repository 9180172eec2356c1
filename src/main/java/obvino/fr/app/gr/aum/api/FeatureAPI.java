/*
 * Holds the name of the Parse class "Features" and its column keys, so callers share one spelling
 * of each key.
 */
package obvino.fr.app.gr.aum.api;

public class FeatureAPI {

    //region FEATURE TABLE
    public static final String TABLE_FEATURE = "Features";
    public static final String COLUMN_FEATURESID = "featuresId";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ENABLE = "enable";
    public static final String COLUMN_AVAILABLE = "available";
    public static final String COLUMN_FEATUREDESTINATION = "featuresDestination";
    public static final String COLUMN_FEATUREBTN = "featuresBtn";
    public static final String COLUMN_ORDER = "order";
    //end region
}
