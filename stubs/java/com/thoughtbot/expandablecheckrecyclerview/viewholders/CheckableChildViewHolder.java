// Stand-in for thoughtbot expandablecheckrecyclerview's child row: a click toggles getCheckable() and reports it.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;

public abstract class CheckableChildViewHolder extends RecyclerView.ViewHolder {

    private OnChildCheckChangedListener listener;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            Checkable checkable = getCheckable();
            checkable.toggle();
            int position = getBindingAdapterPosition();
            // An unbound row (NO_POSITION) still toggles but reports nothing; the library's holder
            // reports on every click.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onChildCheckChanged(v, checkable.isChecked(), position);
            }
        });
    }

    public abstract Checkable getCheckable();

    public void setOnChildCheckChangedListener(OnChildCheckChangedListener listener) {
        this.listener = listener;
    }
}
