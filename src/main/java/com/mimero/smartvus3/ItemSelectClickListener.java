/*
 * Opens the record behind a tapped list row, passing showRecordAt both the adapter item at the
 * captured position and the position itself, then hides that row's swipe-revealed edit and clear
 * buttons.
 */
package com.mimero.smartvus3;

import android.util.Log;
import android.view.View;

class ItemSelectClickListener implements View.OnClickListener {
    final PigListAdapter adapter;
    final int position;
    final PigListAdapter.LoinHolder holder;

    ItemSelectClickListener(PigListAdapter adapter, int position, PigListAdapter.LoinHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        // Logs only whether a record was selected before this tap.
        Log.d("ttt", "onClick: " + (null == MainActivity.selectedRecord));
        adapter.activity.showRecordAt(adapter.items.get(position), position);
        holder.editButton.setVisibility(View.GONE);
        holder.clearButton.setVisibility(View.GONE);

    }
}
