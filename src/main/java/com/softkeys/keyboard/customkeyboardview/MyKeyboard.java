package com.softkeys.keyboard.customkeyboardview;

import android.content.Context;

import com.softkeys.keyboard.utils.Constants;

/**
 * A layout that knows which of the keyboard's kinds it is, so a resize can rebuild the same kind.
 */
public class MyKeyboard extends Keyboards {

    private final Constants.KEYBOARD_TYPE keyboardType;

    /**
     * keyboardType is only stored; the keys are what the XML resource gives.
     */
    public MyKeyboard(Context context, int xmlLayoutResId, int modeId, int width, int height,
                      Constants.KEYBOARD_TYPE keyboardType) {
        super(context, xmlLayoutResId, modeId, width, height);
        this.keyboardType = keyboardType;
    }

    public Constants.KEYBOARD_TYPE getKeyboardType() {
        return keyboardType;
    }
}
