package com.softkeys.keyboard.customkeyboardview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform's keyboard view, which parses touches into key codes for its listener.
 */
public class KeyboardView extends android.inputmethodservice.KeyboardView {

    /**
     * Adds nothing to the platform listener; it lets code name the listener through this class.
     */
    public interface OnKeyboardActionListener extends android.inputmethodservice.KeyboardView.OnKeyboardActionListener {
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
