/*
 * Touch handler for a pregnancy-state row that reveals the row's edit and clear buttons on a left
 * swipe and hides them on a right swipe.
 */
package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;

class PregStateSwipeListener implements View.OnTouchListener {

    final PigListAdapter adapter;
    final PigListAdapter.PregStateHolder holder;

    PregStateSwipeListener (final PigListAdapter adapter, final PigListAdapter.PregStateHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch( event.getAction() ) {
            case MotionEvent.ACTION_MOVE:
                // Moves are measured from the adapter's shared touchX; for example, a touch down
                // at 300 followed by a move to 240 gives -60, which reveals the buttons, and a
                // move to 360 gives +60, which hides them.
                if ((event.getX() - adapter.touchX) > 50.0F) {
                    holder.clearButton.setVisibility(View.GONE);
                    holder.editButton.setVisibility(View.GONE);
                } else if ((event.getX() - adapter.touchX) < -50.0F) {
                    holder.clearButton.setVisibility(View.VISIBLE);
                    holder.editButton.setVisibility(View.VISIBLE);
                    adapter.swipedEditButton = holder.editButton;
                    adapter.swipedClearButton = holder.clearButton;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Each new touch hides the buttons that were revealed last, on whichever row they
                // belong to.
                adapter.touchX = event.getX();
                adapter.touchY = event.getY();
                if (adapter.swipedEditButton != null) {
                    adapter.swipedEditButton.setVisibility(View.GONE);
                }
                if (adapter.swipedClearButton == null) {
                    break;
                }
                adapter.swipedClearButton.setVisibility(View.GONE);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning false leaves the event unconsumed, so the row's other handlers still receive
        // it.
        return false;
    }
}
