/*
 * Holds two distribution settings, an EUR-to-USD rate and an Android maintenance flag, loaded from
 * the first DistributionConfiguration row on the Parse server.
 */
package obvino.fr.app.gr.aum.composants.distribution.commonMethod;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class DistributionConfigurationData {

    /**
     * Static values shared app-wide; they stay false and 0.0 until the query below completes.
     */
    static boolean maintenanceDistribution;
    static double valueTauxConvertEurToUsd;

    public static void initDistributionConfiguration(){
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("DistributionConfiguration");
        // Runs asynchronously; if no row comes back or the query fails, earlier values are kept.
        parseQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if(object != null){
                    valueTauxConvertEurToUsd = object.getDouble("valueConvertEURToUSD");
                    maintenanceDistribution = object.getBoolean("maintenanceAndroid");
                }
            }
        });
    }

    /**
     * Can return 0.0 if read before loading finishes.
     */
    public static double getValueTauxConvertEurToUsd() {
        return valueTauxConvertEurToUsd;
    }

    public static boolean isMaintenanceDistribution() {
        return maintenanceDistribution;
    }
}
