/*
 * Called by a tapped EmojiImageView with itself and its emoji.
 */
package com.softkeys.keyboard.emojies.listeners;

import com.softkeys.keyboard.emojies.EmojiImageView;
import com.softkeys.keyboard.emojies.emoji.Emoji;

public interface OnEmojiClickListener {

    void onEmojiClick(EmojiImageView emojiImageView, Emoji emoji);
}
