package com.softkeys.keyboard.customkeyboardview;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * A keyboard layout parsed from res/xml by the platform.
 */
public class Keyboards extends Keyboard {

    /**
     * modeId keeps only the rows of that mode; width and height size the layout.
     */
    public Keyboards(Context context, int xmlLayoutResId, int modeId, int width, int height) {
        super(context, xmlLayoutResId, modeId, width, height);
    }
}
