package com.softkeys.keyboard.model;

import io.realm.RealmObject;

/**
 * A dictionary word with how often it was picked; DictEng, DictOther and DictPersonal are its
 * three stores.
 */
public abstract class DictWord extends RealmObject {

    /**
     * For words loaded from an asset, their 1-based line in it.
     */
    private int rowid;
    private String word;
    /**
     * Starts as the asset's count; lookupSuggestion ranks words by it, highest first.
     */
    private long frequency;

    public DictWord() {
    }

    public DictWord(DictWord other) {
        rowid = other.rowid;
        word = other.word;
        frequency = other.frequency;
    }

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }
}
