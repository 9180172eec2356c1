// Stand-in for thoughtbot expandablecheckrecyclerview's listener for clicks on checkable children.
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

public interface OnCheckChildClickListener {

    void onCheckChildCLick(View v, boolean checked, CheckedExpandableGroup group, int childIndex);
}
