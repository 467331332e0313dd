package com.softkeys.keyboard.listener;

/**
 * Told by the settings screens when a setting that the open keyboard uses has changed.
 */
public interface OnUpdateKeyboardInfoListener {

    /**
     * MyApplication holds one at a time, as its theme listener; setting another replaces it.
     */
    void onChangeSize(int size);

    void onUpdateCandidateBackground();

    void onUpdateSoundVibrationDictionarySettings();
}
