// Stand-in for thoughtbot expandablerecyclerview's group click listener.
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {

    /** Called with the adapter position of the clicked group row; returns whether the group is now expanded. */
    boolean onGroupClick(int flatPosition);
}
