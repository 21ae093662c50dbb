/*
 * Deletes the record at a list row's position through MainActivity's database, then rebuilds the
 * record list and hides that row's swipe-revealed edit and clear buttons.
 */
package com.mimero.smartvus3;

import android.view.View;

class ItemRemoveClickListener implements View.OnClickListener {
    final PigListAdapter adapter;
    /**
     * Captured when the listener is built, so it is the row position at bind time.
     */
    final int position;
    final PigListAdapter.LoinHolder holder;

    ItemRemoveClickListener(PigListAdapter adapter, int position, PigListAdapter.LoinHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        adapter.activity.database.deleteRecord(position);
        adapter.activity.refreshRecordList();
        holder.editButton.setVisibility(View.GONE);
        holder.clearButton.setVisibility(View.GONE);

    }
}
