/*
 * Callback that receives the selected item as an int index.
 */
package com.mimero.smartvus3;

public interface ItemSelectionCallback {
    public void onItemSelected(int item);
}
