/*
 * Builds and drives the input view the keyboards share. onCreateInputView inflates it, keeps
 * references to its parts, wires the emoji panel's abc button back to the keys, and applies the
 * saved theme and strip height. showEmojies swaps the keys for a grid filled from the stored
 * emoji, and hideEmojies swaps back. lookupSuggestion scans the English words from most to least
 * frequent for up to three within one edit of the typed word. The view fields stay null until
 * onCreateInputView runs, so the methods that use them need it first; only hideEmojies checks.
 */
package com.softkeys.keyboard.services;

import android.inputmethodservice.InputMethodService;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.softkeys.keyboard.R;
import com.softkeys.keyboard.customkeyboardview.MyKeyboardView;
import com.softkeys.keyboard.emojies.EmojiImageView;
import com.softkeys.keyboard.emojies.emoji.Emoji;
import com.softkeys.keyboard.emojies.listeners.OnEmojiBackspaceClickListener;
import com.softkeys.keyboard.emojies.listeners.OnEmojiClickListener;
import com.softkeys.keyboard.model.DictEng;
import com.softkeys.keyboard.model.EmojiRealm;
import com.softkeys.keyboard.utils.Constants;
import com.softkeys.keyboard.utils.PreferenceUtils;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;

/**
 * The input view that both keyboards share: a strip with the settings, theme and resize buttons and
 * the suggestions, the keys, and the emoji panel that takes the keys' place.
 */
public class MyAdMobService extends InputMethodService {

    private View parentView;
    private View strip;
    private MyKeyboardView keyboardView;
    private View emojiPanel;
    private GridLayout emojiGrid;
    private Button btnSettings, btnTheme, btnResize;
    private RecyclerView recyclerView;

    @Override
    public View onCreateInputView() {
        // Inflated without a parent; the returned view is what the service's window shows.
        parentView = getLayoutInflater().inflate(R.layout.input_view, null);
        strip = parentView.findViewById(R.id.strip);
        keyboardView = parentView.findViewById(R.id.keyboard_view);
        emojiPanel = parentView.findViewById(R.id.emoji_panel);
        emojiGrid = parentView.findViewById(R.id.emoji_grid);
        btnSettings = parentView.findViewById(R.id.btn_settings);
        btnTheme = parentView.findViewById(R.id.btn_theme);
        btnResize = parentView.findViewById(R.id.btn_resize);
        recyclerView = parentView.findViewById(R.id.suggestions);
        parentView.findViewById(R.id.emoji_abc).setOnClickListener(view -> hideEmojies());
        updateTheme();
        updateSuggestionSize();
        return parentView;
    }

    /**
     * Shows the emoji panel where the keys were.
     */
    public void showEmojies(OnEmojiClickListener onEmojiClickListener,
                            OnEmojiBackspaceClickListener onEmojiBackspaceClickListener) {
        // The grid is emptied first so each call rebuilds it from the store instead of adding a
        // second set.
        emojiGrid.removeAllViews();
        for (EmojiRealm emoji : Realm.getDefaultInstance().where(EmojiRealm.class).findAll()) {
            emojiGrid.addView(new EmojiImageView(this, new Emoji(emoji.getEmoji()), onEmojiClickListener));
        }
        // Rewired on every call, so the delete button reports to the latest listener.
        parentView.findViewById(R.id.emoji_delete).setOnClickListener(onEmojiBackspaceClickListener::onEmojiBackspaceClick);
        // The panel takes the keys' current height so the input view keeps its size; keys not yet
        // laid out have height 0.
        emojiPanel.getLayoutParams().height = keyboardView.getHeight();
        keyboardView.setVisibility(View.GONE);
        emojiPanel.setVisibility(View.VISIBLE);
    }

    public void hideEmojies() {
        // Does nothing before onCreateInputView has run, while the panel is still null.
        if (emojiPanel != null) {
            emojiPanel.setVisibility(View.GONE);
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours the input view in the saved theme.
     */
    public void updateTheme() {
        PreferenceUtils preferences = PreferenceUtils.getInstance(this);
        parentView.setBackgroundColor(preferences.getThemeColor(R.array.theme_background));
        strip.setBackgroundColor(preferences.getThemeColor(R.array.theme_strip));
    }

    /**
     * The strip grows with the saved keyboard size (1 to 5).
     */
    public void updateSuggestionSize() {
        int size = PreferenceUtils.getInstance(this).getIntValue(Constants.KEYBOARD_SIZE_KEY, 1);
        ViewGroup.LayoutParams params = strip.getLayoutParams();
        // Example: size 2 gives 36 + 8 = 44dp; an unset size counts as 1, giving 40dp.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36 + 4 * size,
                getResources().getDisplayMetrics());
        strip.setLayoutParams(params);
    }

    /**
     * The English words one edit away from the typed word (a letter changed, added or dropped, or
     * two neighbours swapped), most frequent first, at most three.
     */
    public ArrayList<String> lookupSuggestion(String word) {
        // Only the typed word is lower-cased; stored words are compared as stored.
        String typed = word.toLowerCase();
        ArrayList<String> words = new ArrayList<>();
        // Sorted by descending frequency, so the first three matches kept are the three most
        // frequent.
        for (DictEng dictEng : Realm.getDefaultInstance().where(DictEng.class).sort("frequency", Sort.DESCENDING).findAll()) {
            // A stored word equal to the typed one is never suggested, since isOneEditAway rejects
            // equal words.
            if (words.size() < 3 && isOneEditAway(typed, dictEng.getWord())) {
                words.add(dictEng.getWord());
            }
        }
        return words;
    }

    private static boolean isOneEditAway(String a, String b) {
        if (a.equals(b) || Math.abs(a.length() - b.length()) > 1) {
            return false;
        }
        // i ends at the first position where the two words differ, or at the shorter word's
        // length.
        int i = 0;
        while (i < a.length() && i < b.length() && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        if (a.length() > b.length()) {
            // a has the extra letter at i; dropping it must leave b's rest. Example: catt against
            // cat stops at i = 3, and both rests are empty.
            return a.substring(i + 1).equals(b.substring(i));
        } else if (a.length() < b.length()) {
            // Example: helo against hello stops at i = 3, and "o" equals hello from position 4.
            return a.substring(i).equals(b.substring(i + 1));
        }
        // Same length: either i holds the one changed letter, or the letters at i and i + 1 are
        // swapped and all after them match. Example: teh against the stops at i = 1; "h" differs
        // from "e", but e and h are swapped and both rests are empty, so it matches.
        return a.substring(i + 1).equals(b.substring(i + 1))
                || i + 1 < a.length() && a.charAt(i) == b.charAt(i + 1) && a.charAt(i + 1) == b.charAt(i)
                && a.substring(i + 2).equals(b.substring(i + 2));
    }

    public View getParentView() {
        return parentView;
    }

    public MyKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public Button getBtnSettings() {
        return btnSettings;
    }

    public Button getBtnTheme() {
        return btnTheme;
    }

    public Button getBtnResize() {
        return btnResize;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
