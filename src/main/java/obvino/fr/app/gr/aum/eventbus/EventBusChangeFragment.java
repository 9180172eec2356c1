/*
 * Carries a request to switch to a fragment named by NomFragment, plus whichever optional
 * arguments the chosen constructor fills in. Each constructor sets NomFragment and a few fields.
 * Every other field keeps its declared default, so a receiver sees empile true, boolParam and
 * backgroundManager false, modify 0, an empty listFavUser and null elsewhere.
 */
package obvino.fr.app.gr.aum.eventbus;

import android.os.Bundle;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;

public class EventBusChangeFragment {
    public String NomFragment = null;
    public String IdFragment = null;
    public Boolean empile = true;
    public Boolean boolParam = false;
    public String KEY = null;
    public String feature = null;
    public Integer modify = 0;
    public String url = null;
    public Boolean backgroundManager = false;
    public ParseUser user = null;
    public ArrayList<ParseObject> listFavUser = new ArrayList<>();
    public ParseObject stageToGo = null;
    public Bundle bundle = null;

    public EventBusChangeFragment(String Nom) {
        this.NomFragment = Nom;
    }

    /**
     * Passing a bare null as the second argument to the two-argument constructors does not
     * compile, because several overloads then match equally.
     */
    public EventBusChangeFragment(String Nom, String IdHtml) {
        this.NomFragment = Nom;
        this.IdFragment = IdHtml;
    }

    public EventBusChangeFragment(String Nom, Boolean empile) {
        this.NomFragment = Nom;
        this.empile = empile;
    }

    /**
     * The third Boolean is stored in boolParam, not in the Integer field modify.
     */
    public EventBusChangeFragment(String Nom, Boolean empile, Boolean modify) {
        this.NomFragment = Nom;
        this.empile = empile;
        this.boolParam = modify;
    }

    /**
     * A ParseUser argument selects this overload rather than the ParseObject one, since ParseUser
     * is the more specific type.
     */
    public EventBusChangeFragment(String Nom, ParseUser user) {
        this.NomFragment = Nom;
        this.user = user;
    }

    public EventBusChangeFragment(String Nom, Bundle bundle) {
        this.NomFragment = Nom;
        this.bundle = bundle;
    }

    public EventBusChangeFragment(String Nom, ParseObject stageToGo) {
        this.NomFragment = Nom;
        this.stageToGo = stageToGo;
    }

    /**
     * Keeps the caller's list itself, so later changes by the sender are visible to whoever
     * handles the message.
     */
    public EventBusChangeFragment(String Nom, ParseUser user, ArrayList<ParseObject> listFavUser) {
        this.NomFragment = Nom;
        this.user = user;
        this.listFavUser = listFavUser;
    }

    public EventBusChangeFragment(String Nom, Boolean empile, String KEY) {
        this.NomFragment = Nom;
        this.empile = empile;
        this.KEY = KEY;
    }

    public EventBusChangeFragment(String Nom, Integer modification) {
        this.NomFragment = Nom;
        this.modify = modification;
    }

    public EventBusChangeFragment(String Nom, Integer modification, String url) {
        this.NomFragment = Nom;
        this.modify = modification;
        this.url = url;
    }

    public EventBusChangeFragment(String Nom, String url, Boolean backgroundManager) {
        this.NomFragment = Nom;
        this.url = url;
        this.backgroundManager = backgroundManager;
    }

    public EventBusChangeFragment(String Nom, String KEY, String feature) {
        this.NomFragment = Nom;
        this.KEY = KEY;
        this.feature = feature;
    }
}
