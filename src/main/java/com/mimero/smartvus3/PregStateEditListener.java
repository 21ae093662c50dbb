/*
 * Opens a pregnancy-state row's record when its edit button is pressed.
 */
package com.mimero.smartvus3;

import android.util.Log;
import android.view.View;

class PregStateEditListener implements View.OnClickListener {

    final PigListAdapter adapter;
    final int position;
    final PigListAdapter.PregStateHolder holder;

    PregStateEditListener(final PigListAdapter adapter, final int position, final PigListAdapter.PregStateHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Log.d("ttt", "onClick: " + (MainActivity.selectedRecord == null));
        // Passes both the record and its list index, then hides this row's revealed buttons.
        adapter.activity.showRecordAt(adapter.items.get(position), position);
        holder.clearButton.setVisibility(View.GONE);
        holder.editButton.setVisibility(View.GONE);
    }
}
