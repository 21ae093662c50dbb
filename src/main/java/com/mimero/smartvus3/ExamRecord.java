/*
 * Bundles one captured frame with its probe record and trace result into a single serializable
 * record.
 */
package com.mimero.smartvus3;

import ultrasound.imaging.Packet;

import java.io.Serializable;

public class ExamRecord implements Serializable {
    public Packet frame;
    public PigRecord probe;
    public TraceResult trace;

    public ExamRecord() {
    }

    public ExamRecord(Packet frame) {
        this.frame = frame;
    }
}
