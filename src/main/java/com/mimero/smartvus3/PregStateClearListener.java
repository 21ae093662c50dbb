/*
 * Deletes a pregnancy-state row's record when its clear button is pressed.
 */
package com.mimero.smartvus3;

import android.view.View;

class PregStateClearListener implements  View.OnClickListener{

    final PigListAdapter adapter;
    final int position;
    final PigListAdapter.PregStateHolder holder;

    PregStateClearListener(final PigListAdapter adapter, final int position, final PigListAdapter.PregStateHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The record is deleted by the list position captured when the row was built, and the list
        // is then rebuilt from the database.
        adapter.activity.database.deleteRecord(position);
        adapter.activity.refreshRecordList();
        holder.clearButton.setVisibility(View.GONE);
        holder.editButton.setVisibility(View.GONE);
    }
}
