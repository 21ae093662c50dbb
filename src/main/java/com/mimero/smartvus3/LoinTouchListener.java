/*
 * Edits a trace on the loin view from touch events, storing press position, release time and drag
 * state in the shared GeneralViewer fields. In modes other than 5, a press selects one of three
 * horizontal lines (limit, offset or scale) within 30 px, and a drag moves it within set limits; a
 * flat sideways drag instead hides and resets the trace. In mode 5 a drag draws a free-hand
 * outline, labelled with the area from measureArea. A press within 200 ms of the last release
 * toggles the flagged state, which stops editing; while flagged, horizontal swipes over 100 px
 * send 0x2001 or 0x2002. Every return value is false.
 */
package com.mimero.smartvus3;

import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class LoinTouchListener implements View.OnTouchListener {
    final TraceResult trace;
    final GeneralViewer viewer;
    LoinTouchListener(GeneralViewer viewer, TraceResult trace) {
        this.viewer = viewer;
        this.trace = trace;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                viewer.touchX = event.getX();
                viewer.touchY = event.getY();
                // a press within 200 ms of the last release toggles the flagged state
                if (System.currentTimeMillis() - viewer.lastTouchTime < 200) {
                    // Unflagging in mode 5 throws away both the trace's outline and the stored
                    // shared outline. consumed stops the next release from adding a closing
                    // segment.
                    if (trace.isFlagged()) {
                        trace.setFlagged(false);
                        trace.setPeakIndex(-1);
                        if (trace.getMode() == 5) {
                            trace.getPath().reset();
                            GeneralViewer.sharedPath.reset();
                            GeneralViewer.sharedPoints.clear();
                        }

                        viewer.loinView.setMeasure(trace);
                        viewer.consumed = true;
                        return false;
                    } else {
                        // Flagging in mode 5 hands the stored outline and its points to the trace,
                        // labels the trace with that outline's area, then clears the shared
                        // copies.
                        if (trace.getMode() == 5) {
                            trace.appendPath(GeneralViewer.sharedPath);
                            trace.getPath().reset();
                            trace.getPath().addPoints(GeneralViewer.sharedPoints);

                            GeneralViewer.sharedPath.reset();
                            GeneralViewer.sharedPoints.clear();
                            trace.setLabel(viewer.measureArea(trace.getPath().toPath()));
                        }
                        trace.setFlagged(true);
                        trace.setPeakIndex(-1);
                    }
                } else {
                    // The lines are tested as limit, then offset, then scale, and the first within
                    // 30 px wins. For example, a press at y=210 with limit 200 and offset 220
                    // selects the limit (index 1).
                    if (trace.getMode() != 5) {
                        if (Math.abs(trace.getLimit() - viewer.touchY) < 30) {
                            trace.setPeakIndex(1);
                        } else if (Math.abs(trace.getOffset() - viewer.touchY) < 30) {
                            trace.setPeakIndex(2);
                        } else if (Math.abs(trace.getScale() - viewer.touchY) < 30) {
                            trace.setPeakIndex(0);
                        } else {
                            trace.setPeakIndex(-1);
                        }
                    } else {
                        // A new outline starts at the press point only while the trace is
                        // unflagged.
                        if (!trace.isFlagged()) {
                            trace.getPath().reset();
                            trace.getPath().moveTo(viewer.touchX, viewer.touchY);
                        }
                    }
                    // Each ordinary press starts with fresh drag state.
                    viewer.moved = false;
                    viewer.consumed = false;

                    return false;
                }
            } break;

            case MotionEvent.ACTION_UP: {
                // Saved for the 200 ms double-tap check on the next press.
                viewer.lastTouchTime = System.currentTimeMillis();
                if (trace.getMode() == 5 && !trace.isFlagged()) {
                    // Only a real drag that was not consumed by unflagging gets a segment back to
                    // the press point and a new area label; the path is closed either way.
                    if (!viewer.consumed && viewer.moved) {
                        Log.d("tttt", "onTouch: UP");
                        trace.getPath().lineTo(viewer.touchX, viewer.touchY);
                        trace.setLabel(viewer.measureArea(trace.getPath().toPath()));
                    }

                    trace.getPath().close();
                    viewer.loinView.setMeasure(trace);

                    // Only a drag replaces the stored outline, so a plain tap leaves the previous
                    // one for the next double tap to use.
                    if (viewer.moved) {
                        Log.d("tttt", "onTouch: move-up");
                        GeneralViewer.sharedPath.reset();
                        GeneralViewer.sharedPath.addPath(trace.getPath());

                        GeneralViewer.sharedPoints.clear();
                        GeneralViewer.sharedPoints.addAll(trace.getPath().getPoints());
                    }
                }

                if (trace.isFlagged()) {
                    Message msg;
                    // Ending more than 100 px left of the press sends 0x2001 and more than 100 px
                    // right sends 0x2002, the same codes FlingListener sends for left and right.
                    if (event.getX() - viewer.touchX < -100) {
                        msg = new Message();
                        msg.what = 0x2001;
                        viewer.handler.sendMessage(msg);
                    } else if (event.getX() - viewer.touchX > 100) {
                        msg = new Message();
                        msg.what = 0x2002;
                        viewer.handler.sendMessage(msg);
                    }
                }
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (Math.abs(event.getX() - viewer.touchX) > 100 | Math.abs(event.getY() - viewer.touchY) > 100) {
                    viewer.moved = true;
                }
                if (trace.getMode() != 5) {
                    // A move of over 100 px sideways that stays within 20 px of the press height
                    // discards an unflagged trace.
                    if (Math.abs(event.getX() - viewer.touchX) > 100 && !trace.isFlagged() && Math.abs(event.getY() - viewer.touchY) < 20) {
                        viewer.loinView.setClickable(false);
                        viewer.loinView.setVisibility(View.INVISIBLE);
                        trace.reset();
                        return false;
                    }

                    if (!trace.isFlagged()) {
                        if (trace.getPeakIndex() == -1) {
                            return false;
                        }

                        else if (trace.getPeakIndex() == 1) {
                            // With no offset line (offset 0 or less), the limit can range from 20
                            // px below the scale line to 40 px above the bottom of the view.
                            // Otherwise it must stay 20 px clear of both scale and offset; for
                            // example, scale 100 and offset 300 allow a limit between 120 and 280.
                            if ((trace.getOffset() <= 0)) {
                                if (event.getY() > trace.getScale() + 20 && event.getY() < viewer.view.getHeight() - 40) {
                                    trace.setLimit(event.getY());
                                }
                            } else if (event.getY() < trace.getOffset() - 20 && event.getY() > trace.getScale() + 20) {
                                trace.setLimit(event.getY());
                            }
                        } else if (trace.getPeakIndex() == 2) {
                            // The offset stays more than 20 px below the limit and more than 40 px
                            // above the bottom of the view.
                            if (event.getY() > trace.getLimit() + 20 && event.getY() < viewer.view.getHeight() - 40) {
                                trace.setOffset(event.getY());
                            }
                        } else if (trace.getPeakIndex() == 0) {
                            // The scale stays more than 20 px above the limit and more than 10 px
                            // below the top.
                            if (event.getY() < trace.getLimit() - 20 && event.getY() > 10) {
                                trace.setScale(event.getY());
                            }
                        }
                    }
                } else {
                    // Each move adds a segment only while the outline is being drawn, that is,
                    // while unflagged.
                    if (!trace.isFlagged()) {
                        Log.d("tttt", "onTouch: MOVE");
                        trace.getPath().lineTo(event.getX(), event.getY());
                    }
                }
            } break;

            default:
                return false;
        }

        // Reached after a press that flags the trace and after moves that did not return early.
        viewer.loinView.setMeasure(trace);

        return false;
    }
}
