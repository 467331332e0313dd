package com.softkeys.keyboard.model;

/**
 * The words the user picked that no dictionary had.
 */
public class DictPersonal extends DictWord {

    public DictPersonal() {
    }

    /**
     * The copy is not in the store until it is inserted.
     */
    public DictPersonal(DictPersonal other) {
        super(other);
    }
}
