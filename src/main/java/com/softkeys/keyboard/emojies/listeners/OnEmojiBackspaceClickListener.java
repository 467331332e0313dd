/*
 * Called with the emoji panel's delete button when it is tapped.
 */
package com.softkeys.keyboard.emojies.listeners;

import android.view.View;

public interface OnEmojiBackspaceClickListener {

    void onEmojiBackspaceClick(View view);
}
