// Stand-in for thoughtbot expandablecheckrecyclerview's group in which any number of children can be checked.
package com.thoughtbot.expandablecheckrecyclerview.models;

import android.os.Parcel;

import java.util.List;

public class MultiCheckExpandableGroup extends CheckedExpandableGroup {

    public MultiCheckExpandableGroup(String title, List items) {
        super(title, items);
    }

    protected MultiCheckExpandableGroup(Parcel in) {
        super(in);
    }

    @Override
    public void onChildClicked(int childIndex, boolean checked) {
        setChildChecked(childIndex, checked);
    }
}
