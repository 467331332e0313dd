/*
 * Callbacks for the keyboard opening and closing, held by MyApplication.
 */
package com.softkeys.keyboard.listener;

public interface OnKeyboardStateListener {

    void keyboardOpen();

    void keyboardClose();
}
