/*
 * Rows loaded from dict_ita.txt, kept in a store apart from DictEng.
 */
package com.softkeys.keyboard.model;

/**
 * Italian dictionary words.
 */
public class DictOther extends DictWord {

    public DictOther() {
    }

    public DictOther(DictOther other) {
        super(other);
    }
}
