package com.mimero.smartvus3;

/**
 * Screen of the pregnancy probes (type 13, the first tablet screen). It binds the same tablet
 * widgets as BackFragment and shows its record the same way.
 */
public class PregnancyFragment extends BackFragment {

    /**
     * Alias for setRecord, under the setEntry name the other fragments use.
     */
    public void setEntry(ExamRecord record) {
        setRecord(record);
    }
}
