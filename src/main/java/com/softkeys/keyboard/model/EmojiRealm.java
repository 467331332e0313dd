package com.softkeys.keyboard.model;

import io.realm.RealmObject;

/**
 * An emoji with its lower-case English name, suggested while a word that begins its name is typed.
 */
public class EmojiRealm extends RealmObject {

    /**
     * The emoji's 1-based line in emoji.txt.
     */
    private int id;
    private String name;
    private String emoji;
    /**
     * 0 for every emoji loaded from the asset.
     */
    private long frequency;

    public EmojiRealm(int id, String name, String emoji) {
        this.id = id;
        this.name = name;
        this.emoji = emoji;
    }

    /**
     * Copies frequency too, which the three-argument constructor leaves at 0.
     */
    public EmojiRealm(EmojiRealm other) {
        this(other.id, other.name, other.emoji);
        frequency = other.frequency;
    }

    public int getId() {
        return id;
    }

    public String getEmoji() {
        return emoji;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }
}
