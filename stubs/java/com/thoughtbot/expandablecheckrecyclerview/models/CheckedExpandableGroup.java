// Stand-in for thoughtbot expandablecheckrecyclerview's group whose children can be checked.
package com.thoughtbot.expandablecheckrecyclerview.models;

import android.os.Parcel;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.Arrays;
import java.util.List;

public abstract class CheckedExpandableGroup extends ExpandableGroup {

    private final boolean[] selectedChildren;

    @SuppressWarnings("unchecked")
    public CheckedExpandableGroup(String title, List items) {
        super(title, items);
        selectedChildren = new boolean[items.size()];
    }

    protected CheckedExpandableGroup(Parcel in) {
        super(in);
        selectedChildren = in.createBooleanArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBooleanArray(selectedChildren);
    }

    /** Records a click that left the child checked or not. */
    public abstract void onChildClicked(int childIndex, boolean checked);

    public boolean isChildChecked(int childIndex) {
        return selectedChildren[childIndex];
    }

    /**
     * Protected here; the library's group has public checkChild and unCheckChild instead.
     */
    protected void setChildChecked(int childIndex, boolean checked) {
        selectedChildren[childIndex] = checked;
    }

    public void clearSelections() {
        Arrays.fill(selectedChildren, false);
    }
}
