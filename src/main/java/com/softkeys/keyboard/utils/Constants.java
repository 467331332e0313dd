/*
 * Holds the string keys that PreferenceUtils stores settings under, the default vibration length,
 * and the enum of keyboard layout kinds.
 */
package com.softkeys.keyboard.utils;

/**
 * Preference keys shared by the keyboard services and the settings screens.
 */
public class Constants {

    public static final String SOUND_KEY = "sound";
    public static final String VIBRATION_KEY = "vibration";
    public static final String SUGGESTIONS_KEY = "suggestions";
    public static final String SOUND_AMOUNT_KEY = "sound_amount";
    public static final String VIBRATION_AMOUNT_KEY = "vibration_amount";
    public static final String KEYBOARD_SIZE_KEY = "keyboard_size";
    public static final String LANGUAGE_PREF = "language";
    public static final String THEME_KEY = "theme";

    // Milliseconds of vibration per key press.
    public static final int VIBRATION_AMOUNT_DEFAULT = 30;

    /**
     * The tests map en_US to the QWERTY letters and otherwise to OTHER, each language having a
     * normal and a shifted symbol layout.
     */
    public enum KEYBOARD_TYPE {
        KEYBOARD_QWERTY,
        KEYBOARD_SYMBOL_NORMAL,
        KEYBOARD_SYMBOL_SHIFT,
        KEYBOARD_OTHER,
        KEYBOARD_OTHER_SYMBOL_NORMAL,
        KEYBOARD_OTHER_SYMBOL_SHIFT
    }
}
