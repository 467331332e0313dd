/*
 * Holds one emoji's text, which EmojiImageView displays.
 */
package com.softkeys.keyboard.emojies.emoji;

public class Emoji {

    private final String unicode;

    public Emoji(String unicode) {
        this.unicode = unicode;
    }

    public String getUnicode() {
        return unicode;
    }
}
