/*
 * Rows loaded from dict_eng.txt, and searched by lookupSuggestion.
 */
package com.softkeys.keyboard.model;

/**
 * English dictionary words.
 */
public class DictEng extends DictWord {

    public DictEng() {
    }

    public DictEng(DictEng other) {
        super(other);
    }
}
