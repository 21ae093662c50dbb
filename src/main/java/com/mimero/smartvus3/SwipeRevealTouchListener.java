/*
 * Reveals a list row's edit and clear buttons on a left swipe and hides them on a right swipe. The
 * start point and the last revealed buttons are kept on the shared PigListAdapter, so only one row
 * shows them at a time. Every branch returns false, which leaves clicks and scrolling to the row
 * and the list.
 */
package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;

class SwipeRevealTouchListener implements View.OnTouchListener {
    final PigListAdapter adapter;
    final PigListAdapter.LoinHolder holder;

    SwipeRevealTouchListener(PigListAdapter adapter, PigListAdapter.LoinHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // The start point lives on the adapter, which all rows share, and only touchX is
                // read later.
                adapter.touchX = event.getX();
                adapter.touchY = event.getY();

                // A new touch on any row first hides the buttons revealed on the last swiped row.
                if (null != adapter.swipedEditButton) {
                    adapter.swipedEditButton.setVisibility(View.GONE);
                }

                if (null != adapter.swipedClearButton) {
                    adapter.swipedClearButton.setVisibility(View.GONE);
                }

                return false;

            case MotionEvent.ACTION_MOVE:

                // The threshold is 50 px either way: a move from x 100 to 160 hides the buttons,
                // and a move from 100 to 40 reveals them.
                if (event.getX() - adapter.touchX > 50f) {

                    holder.clearButton.setVisibility(View.GONE);
                    holder.editButton.setVisibility(View.GONE);

                    return false;

                } else if (event.getX() - adapter.touchX < -50f) {

                    holder.clearButton.setVisibility(View.VISIBLE);
                    holder.editButton.setVisibility(View.VISIBLE);

                    // Remembered so that the next ACTION_DOWN on any row can hide them.
                    adapter.swipedEditButton = holder.editButton;
                    adapter.swipedClearButton = holder.clearButton;

                    return false;

                }

            // Moves within 50 px fall through to here.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:
                return false;

        }

    }

}
