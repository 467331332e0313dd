package com.softkeys.keyboard.listener;

/**
 * Receives whatever object stood at the tapped position of the adapter's item list.
 */
public interface OnCustomSuggestionListener {

    /**
     * @param suggestion the tapped item: a String, DictEng, DictOther, DictPersonal or EmojiRealm
     */
    void onSelectSuggestion(Object suggestion);
}
