/*
 * Tests the suggestion strip and dictionary lookup for both services, driving them through
 * TryKeyboard and reading or seeding words in the default Realm. The tests cover strip order,
 * learning from picks, staying empty when suggestions are off or the field is a password, and
 * one-edit nearby words.
 */
package com.softkeys.keyboard;

import com.softkeys.keyboard.model.DictOther;
import com.softkeys.keyboard.model.DictPersonal;
import com.softkeys.keyboard.services.MyAdMobService;
import com.softkeys.keyboard.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.*;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class SuggestionsTest extends KeyboardCase {

    public SuggestionsTest(String name, Class<? extends MyAdMobService> ime) {
        super(name, ime);
    }

    /**
     * Returns the first Italian dictionary row with the exact word, or null when the word is
     * absent.
     */
    private static DictOther italian(String word) {
        return Realm.getDefaultInstance().where(DictOther.class).equalTo("word", word).findFirst();
    }

    @Test
    public void showsTheTypedWordThenDictionaryNearbyAndEmojiMatches() throws Exception {
        open("text");
        keyboard.type("cia");
        // At the start of the field the typed word is shown first, capitalised, ahead of the
        // dictionary matches.
        assertEquals(Arrays.asList("Cia", "ciao", "ciascuno", "faccia"), keyboard.strip());
        // After the language key switches to English, the misspelt "helo" must bring the nearby
        // word "hello".
        keyboard.type(" {lang}helo");
        List<String> strip = keyboard.strip();
        assertEquals("Helo", strip.get(0));
        assertTrue(strip.contains("hello"));
        keyboard.type(" pi");
        assertTrue(keyboard.strip().contains("🍕"));
    }

    @Test
    public void pickingWritesTheWordAndLearnsFromIt() throws Exception {
        // These frequencies make "ciascuno" and "lasciare" rank in known positions for the later
        // assertions.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            italian("ciascuno").setFrequency(300);
            italian("lasciare").setFrequency(200);
        });
        open("text");
        // {pick 3} takes the strip's third entry. That writes the word with a trailing space and
        // raises its frequency by one, from 300 to 301.
        keyboard.type("cia{pick 3}");
        assertEquals("ciascuno ", text());
        assertEquals(301, italian("ciascuno").getFrequency());
        keyboard.type("cia");
        // Away from the field start the typed word stays lowercase, and "ciascuno" at 301 now
        // ranks ahead of "ciao".
        assertEquals(Arrays.asList("cia", "ciascuno", "ciao", "lasciare"), keyboard.strip());

        // Picking the typed word itself, which has no dictionary entry, stores it in the personal
        // dictionary, and it is offered from then on.
        keyboard.type(" qwx{pick 1}");
        assertEquals("qwx", Realm.getDefaultInstance().where(DictPersonal.class).findFirst().getWord());
        keyboard.type("qw");
        assertEquals(Arrays.asList("qw", "qwx"), keyboard.strip());

        keyboard.type(" smi");
        // The strip is 1-based for {pick}, so the emoji's 0-based index is shifted by one.
        keyboard.type("{pick " + (keyboard.strip().indexOf("😄") + 1) + "}");
        assertTrue(text().endsWith(" 😄 "));
    }

    @Test
    public void stripStaysEmptyWithSuggestionsOffOrInPasswordFields() throws Exception {
        preferences().setValue(Constants.SUGGESTIONS_KEY, false);
        open("text");
        keyboard.type("cia");
        assertTrue(keyboard.strip().isEmpty());
        preferences().setValue(Constants.SUGGESTIONS_KEY, true);
        // A password field keeps the strip empty even with suggestions switched back on.
        open("password");
        keyboard.type("cia");
        assertTrue(keyboard.strip().isEmpty());
    }

    @Test
    public void nearbyWordsAreOneEditAwayMostFrequentFirstAtMostThree() throws Exception {
        open("text");
        MyAdMobService service = keyboard.service;
        // The cases cover one edit each: "wrok" is a swap, "worlds" a deletion, "Helo" an
        // insertion or substitution after case folding, and "work" returns "word" but not itself.
        // "wor" finds at least three words one edit away, and only three come back.
        assertEquals(Arrays.asList("work"), service.lookupSuggestion("wrok"));
        assertEquals(Arrays.asList("world"), service.lookupSuggestion("worlds"));
        assertEquals(Arrays.asList("help", "hello"), service.lookupSuggestion("Helo"));
        assertEquals(Arrays.asList("word"), service.lookupSuggestion("work"));
        assertEquals(Arrays.asList("for", "or", "work"), service.lookupSuggestion("wor"));
    }
}
