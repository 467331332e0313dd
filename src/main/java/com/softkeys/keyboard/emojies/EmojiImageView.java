package com.softkeys.keyboard.emojies;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.softkeys.keyboard.emojies.emoji.Emoji;
import com.softkeys.keyboard.emojies.listeners.OnEmojiClickListener;

/**
 * One emoji of the emoji panel; a tap hands it to the listener.
 */
public class EmojiImageView extends TextView {

    /**
     * Drawn as text in the system font at 26 sp, not as an image.
     */
    public EmojiImageView(Context context, Emoji emoji, OnEmojiClickListener listener) {
        super(context);
        setText(emoji.getUnicode());
        setTextSize(26);
        setGravity(Gravity.CENTER);
        setOnClickListener(view -> listener.onEmojiClick(this, emoji));
    }
}
