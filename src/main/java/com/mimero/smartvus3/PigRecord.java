/*
 * Serializable record of one animal's identity and exam fields, read by the list adapter to fill
 * its rows.
 */
package com.mimero.smartvus3;

import java.io.Serializable;

public class PigRecord implements Serializable {

    protected String id;
    /**
     * The list adapter also treats any value other than 0 or 1 as unknown and shows no gender text
     * for it.
     */
    protected int gender; // 0, female, 1, male
    protected String batch;
    protected String weight;
    protected String farrowingNo;
    private String remark;
    /**
     * The list adapter shows 6, 7 and 8 as states; the default 0 displays nothing.
     */
    private int pregState;
    private int type;
    private String annote;

    /**
     * Every String field starts as an empty string rather than null, so a new record can be
     * displayed before any setter runs; the type defaults to 3.
     */
    public PigRecord() {
        id = new String("");
        gender = 0;
        batch = new String("");
        weight = new String("");
        farrowingNo = new String("");
        remark = new String("");
        pregState = 0;
        type = 3;
        annote = new String("");
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setBatch(String batch) {
        this.batch = batch;
    }
    public String getBatch() {
        return this.batch;
    }
    public void setGender(int gender) {
        this.gender = gender;
    }
    public void setFarrowingNo(String farrowingNo) {
        this.farrowingNo = farrowingNo;
    }
    public String getFarrowingNo() {
        return this.farrowingNo;
    }
    public void setPregState(int pregState) { this.pregState = pregState; }
    public void setId(String id) {
        this.id = id;
    }
    public int getGender() {
        return this.gender;
    }
    public void setAnnote(String annote) {
        this.annote = annote;
    }
    public String getId() {
        return this.id;
    }
    public void setWeight(String weight) {
        this.weight = weight;
    }
    public String getAnnote() {
        return this.annote;
    }
    public int getPregState() { return this.pregState; }
    public String getWeight() {
        return this.weight;
    }
}
