/*
 * Starts Realm for the app and, on a first run, fills its default store from three tab-separated
 * asset files: English and Italian word lists with frequencies, and emoji names with their emoji.
 * It also holds two listeners, one for theme and setting changes and one for the keyboard opening
 * and closing, which other parts of the app set and read through it.
 */
package com.softkeys.keyboard;

import android.app.Application;

import com.softkeys.keyboard.listener.OnKeyboardStateListener;
import com.softkeys.keyboard.listener.OnUpdateKeyboardInfoListener;
import com.softkeys.keyboard.model.DictEng;
import com.softkeys.keyboard.model.DictOther;
import com.softkeys.keyboard.model.DictWord;
import com.softkeys.keyboard.model.EmojiRealm;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class MyApplication extends Application {

    private OnUpdateKeyboardInfoListener onThemeUpdateListener;
    private OnKeyboardStateListener onKeyboardStateListener;

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Realm realm = Realm.getDefaultInstance();
        // The dictionaries shipped in assets fill the store once, while it is empty.
        if (realm.where(DictEng.class).findFirst() == null) {
            // All three files load in one transaction, so an exception in any of them, such as an
            // unparsable frequency, inserts nothing and the next start tries again.
            realm.executeTransaction(r -> {
                loadWords(r, "dict_eng.txt", DictEng::new);
                loadWords(r, "dict_ita.txt", DictOther::new);
                List<String[]> emojis = readAsset("emoji.txt");
                for (int i = 0; i < emojis.size(); i++) {
                    // Emoji ids count from 1 in file order; column 0 is the name and column 1 the
                    // emoji.
                    r.insert(new EmojiRealm(i + 1, emojis.get(i)[0], emojis.get(i)[1]));
                }
            });
        }
    }

    /**
     * The supplier chooses the store. Each line is word, tab, frequency, and rowid is the 1-based
     * line number. Example: a third line "house\t812" becomes rowid 3, word house, frequency 812.
     * A line without a tab has no second column, and the lookup throws.
     */
    private void loadWords(Realm realm, String asset, Supplier<DictWord> store) {
        List<String[]> lines = readAsset(asset);
        for (int i = 0; i < lines.size(); i++) {
            DictWord word = store.get();
            word.setRowid(i + 1);
            word.setWord(lines.get(i)[0]);
            word.setFrequency(Long.parseLong(lines.get(i)[1]));
            realm.insert(word);
        }
    }

    /**
     * The asset's lines, each split at its tab.
     */
    private List<String[]> readAsset(String name) {
        List<String[]> lines = new ArrayList<>();
        // Read as UTF-8; a missing or unreadable asset becomes an IllegalStateException. split
        // drops trailing empty fields, so a line ending in a tab yields a single element.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(name), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line.split("\t"));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
        return lines;
    }

    public OnUpdateKeyboardInfoListener getOnThemeUpdateListener() {
        return onThemeUpdateListener;
    }

    public void setOnThemeUpdateListener(OnUpdateKeyboardInfoListener onThemeUpdateListener) {
        this.onThemeUpdateListener = onThemeUpdateListener;
    }

    public OnKeyboardStateListener getOnKeyboardStateListener() {
        return onKeyboardStateListener;
    }

    public void setOnKeyboardStateListener(OnKeyboardStateListener onKeyboardStateListener) {
        this.onKeyboardStateListener = onKeyboardStateListener;
    }
}
