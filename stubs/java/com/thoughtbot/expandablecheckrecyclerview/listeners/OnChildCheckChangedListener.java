// Stand-in for thoughtbot expandablecheckrecyclerview's listener a child row tells its check change to.
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

public interface OnChildCheckChangedListener {

    void onChildCheckChanged(View view, boolean checked, int flatPosition);
}
