package com.fenvatia.aipim.d.sync;

import java.util.ArrayList;

public class DSyncResult {
    /**
     * First counter set, starting at 0; read by the get*Count methods and summed by merge.
     */
    private int upNCount = 0;
    private int upUCount = 0;
    private int upDCount = 0;
    private int downNCount = 0;
    private int downUCount = 0;
    private int downDCount = 0;

    /**
     * Public total, also reachable through addsync, setsync and getsync; no merge adds it, so each
     * instance keeps its own value.
     */
    public int count = 0;
    /**
     * Second counter set, zeroed in the constructor and summed only by merge1.
     */
    private int upN1;
    private int upU1;
    private int upD1;
    private int downN1;
    private int downU1;
    private int downD1;

    // 同步数据的 id 列表
    private ArrayList<String> ids = new ArrayList<String>();

    public DSyncResult() {
        upN1 = 0;
        upU1 = 0;
        upD1 = 0;
        downN1 = 0;
        downU1 = 0;
        downD1 = 0;
    }

    public void addsync() {
        this.count++;
    }

    /**
     * Replaces the total outright instead of adding to it.
     */
    public void setsync(int data) {
        this.count = data;
    }

    public int getsync() {
        return count;
    }

    public void upn1() {
        this.upN1++;
    }

    /**
     * Only the three upload *1 counters have setters; the download *1 counters can only be
     * incremented.
     */
    public void setn1(int data) {
        this.upN1 = data;
    }

    public void upu1() {
        this.upU1++;
    }

    public void setu1(int data) {
        this.upU1 = data;
    }

    public void upd1() {
        this.upD1++;
    }

    public void setd1(int data) {
        this.upD1 = data;
    }

    public void downn1() {
        this.downN1++;
    }

    public void downu1() {
        this.downU1++;
    }

    public void downd1() {
        this.downD1++;
    }

    public int getupn1() {
        return this.upN1;
    }

    public int getupu1() {
        return this.upU1;
    }

    public int getupd1() {
        return this.upD1;
    }

    public int getdownn1() {
        return this.downN1;
    }

    public int getdownu1() {
        return this.downU1;
    }

    public int getdownd1() {
        return this.downD1;
    }

    public void addUpNCount() {
        this.upNCount++;
    }

    public void addUpUCount() {
        this.upUCount++;
    }

    public void addUpDCount() {
        this.upDCount++;
    }

    public void addDownNCount() {
        this.downNCount++;
    }

    public void addDownUCount() {
        this.downUCount++;
    }

    public void addDownDCount() {
        this.downDCount++;
    }

    public int getUpNCount() {
        return this.upNCount;
    }

    public int getUpUCount() {
        return this.upUCount;
    }

    public int getUpDCount() {
        return this.upDCount;
    }

    public int getDownNCount() {
        return this.downNCount;
    }

    public int getDownUCount() {
        return this.downUCount;
    }

    public int getDownDCount() {
        return this.downDCount;
    }

    /**
     * Adds to upDCount, not to upD1, so getupd1 is unaffected; a negative count lowers the total.
     */
    public void addUpD(int count) {
        this.upDCount += count;
    }

    /**
     * Adds field by field, e.g. upNCount 2 merged with 3 gives 5; ids from result are appended
     * after this list's ids, keeping duplicates.
     */
    public void merge(DSyncResult result) {
        this.upNCount += result.upNCount;
        this.upUCount += result.upUCount;
        this.upDCount += result.upDCount;
        this.downNCount += result.downNCount;
        this.downUCount += result.downUCount;
        this.downDCount += result.downDCount;
        this.ids.addAll(result.ids);
    }

    /**
     * Sums only the *1 counters; ids and count are left as they were.
     */
    public void merge1(DSyncResult result) {
        this.upN1 += result.upN1;
        this.upU1 += result.upU1;
        this.upD1 += result.upD1;
        this.downN1 += result.downN1;
        this.downU1 += result.downU1;
        this.downD1 += result.downD1;
    }

    /**
     * Keeps the given list itself, so a later merge appends into the caller's list.
     */
    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }

    /**
     * Returns the live list; changes made through it show up in this result and in any later
     * merge.
     */
    public ArrayList<String> getIds() {
        return this.ids;
    }
}
