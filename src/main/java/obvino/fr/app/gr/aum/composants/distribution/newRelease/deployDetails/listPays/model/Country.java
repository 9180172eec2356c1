package obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listPays.model;

/**
 * A country row of a continent: its name, ISO code and check state. The "Select all" row has
 * selectAll true and no ISO code.
 */
public class Country {
    private final String name;
    private final String isoCode;
    private boolean check;
    private final boolean selectAll;

    public Country(String name, String isoCode, boolean check, boolean selectAll) {
        this.name = name;
        this.isoCode = isoCode;
        this.check = check;
        this.selectAll = selectAll;
    }

    public String getName() {
        return name;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean getSelectAll() {
        return selectAll;
    }
}
