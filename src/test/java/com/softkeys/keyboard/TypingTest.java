/*
 * Robolectric tests of typing behaviour for both keyboard services, driving keys through
 * TryKeyboard tokens or straight through the service's key listener and checking the field text,
 * composing span and layout kind. Some tests seed preferences before opening a field, because the
 * service reads them when input starts. ShadowClicks replaces AudioManager's sound effects with a
 * static counter that tests reset before counting.
 */
package com.softkeys.keyboard;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodSubtype;

import com.softkeys.keyboard.customkeyboardview.KeyboardView;
import com.softkeys.keyboard.services.MyAdMobService;
import com.softkeys.keyboard.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.softkeys.keyboard.utils.Constants.KEYBOARD_TYPE.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class TypingTest extends KeyboardCase {

    public TypingTest(String name, Class<? extends MyAdMobService> ime) {
        super(name, ime);
    }

    @Test
    public void startsOnTheSavedLanguageOrOnSymbolsForNumbers() throws Exception {
        // With no saved language a text field opens on the OTHER letters, shifted at the start,
        // with the settings button and strip shown.
        open("text");
        assertEquals(KEYBOARD_OTHER, layout());
        assertTrue(keyboard.service.getKeyboardView().isShifted());
        assertTrue(keyboard.service.getBtnSettings().isShown() && keyboard.service.getRecyclerView().isShown());
        preferences().setValue(Constants.LANGUAGE_PREF, "en_US");
        open("text");
        assertEquals(KEYBOARD_QWERTY, layout());
        // Number and phone fields open on symbols whatever the language.
        for (String kind : Arrays.asList("number", "phone")) {
            open(kind);
            assertEquals(KEYBOARD_SYMBOL_NORMAL, layout());
        }
    }

    @Test
    public void typesComposedWordsWithShiftCapsLockPeriodAndComma() throws Exception {
        open("text");
        // Traced: "ciao" is capitalised at the start; "." adds a space and capitalises "ok"; ","
        // adds neither; two quick shifts lock caps for "CD"; one shift ends the lock before "e";
        // one shift before "ab" gives "Ab".
        keyboard.type("ciao mondo.ok,{shift}{shift}cd{shift}e {shift}ab");
        assertEquals("Ciao mondo. Ok,CDe Ab", text());
        // The last word is still composing, so the span starts where "Ab" starts.
        assertEquals(text().indexOf("Ab"), BaseInputConnection.getComposingSpanStart(keyboard.field.getText()));
        assertFalse(keyboard.service.getKeyboardView().isCapsLock());
    }

    @Test
    public void keysAndTextLandOnceAtTheCursorBeforeTheSystemReportsTheEdits() throws Exception {
        open("text");
        keyboard.type("ciao");
        // As the keyboard view calls it, faster than the system reports each edit back.
        KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) keyboard.service;
        for (char c : " mondo.ok".toCharArray()) {
            keys.onKey(c, new int[]{c});
        }
        keys.onText(" www");
        keys.onKey('a', new int[]{'a'});
        keyboard.idle();
        assertEquals("Ciao mondo. Ok wwwa", text());
    }

    @Test
    public void shiftTapsFarApartDoNotLockCaps() throws Exception {
        open("text");
        keyboard.type("a{shift}");
        // The 700 ms gap is too long for a double tap, so the second shift only undoes the first
        // and "b" stays lowercase.
        Thread.sleep(700);
        keyboard.type("{shift}b");
        assertEquals("Ab", text());
        assertFalse(keyboard.service.getKeyboardView().isCapsLock());
    }

    @Test
    public void deleteShrinksTheWordElseDeletesBeforeTheCursor() throws Exception {
        open("text");
        // Traced: the first delete removes the space, the second shrinks "Ab" to "A", "cd" starts
        // a new word at index 1, and the last delete shrinks it to "c".
        keyboard.type("ab {del}{del}cd{del}");
        assertEquals("Ac", text());
        assertEquals(1, BaseInputConnection.getComposingSpanStart(keyboard.field.getText()));
    }

    @Test
    public void enterPerformsTheFieldsActionElseANewLine() throws Exception {
        int[] released = {0};
        // Counts key releases that reach the field and returns false so the field still handles
        // them.
        View.OnKeyListener countReleases = (view, code, event) -> {
            released[0] += event.getAction() == KeyEvent.ACTION_UP ? 1 : 0;
            return false;
        };
        open("text");
        keyboard.field.setOnKeyListener(countReleases);
        keyboard.type("ab{enter}");
        assertEquals("Ab\n", text());
        open("email");
        keyboard.field.setOnKeyListener(countReleases);
        keyboard.type("{enter}");
        // Each of the two enters above delivers one key release, giving 2.
        assertEquals(2, released[0]);
        open("search");
        int[] action = {0};
        // The listener records the action ID and consumes it when positive; a search field's enter
        // performs the search and adds no newline.
        keyboard.field.setOnEditorActionListener((view, actionId, event) -> (action[0] = actionId) > 0);
        keyboard.type("ab{enter}");
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        assertEquals("Ab", text());
    }

    @Test
    public void symbolsKeySwapsLettersAndSymbolsOfTheSameLanguage() throws Exception {
        open("text");
        keyboard.type("{sym}");
        assertEquals(KEYBOARD_OTHER_SYMBOL_NORMAL, layout());
        keyboard.type("{shift}");
        assertEquals(KEYBOARD_OTHER_SYMBOL_SHIFT, layout());
        keyboard.type("{shift}");
        assertEquals(KEYBOARD_OTHER_SYMBOL_NORMAL, layout());
        // Traced: {sym} returns to OTHER letters, {lang} switches to QWERTY, {sym} gives its
        // symbols, and {shift} their shifted page.
        keyboard.type("{sym}{lang}{sym}{shift}");
        assertEquals(KEYBOARD_SYMBOL_SHIFT, layout());
        keyboard.type("{shift}{sym}");
        assertEquals(KEYBOARD_QWERTY, layout());
    }

    @Test
    public void languageKeySwapsLanguagesAndTheNextFieldOpensOnIt() throws Exception {
        open("text");
        keyboard.type("{lang}");
        assertEquals(KEYBOARD_QWERTY, layout());
        open("text");
        assertEquals(KEYBOARD_QWERTY, layout());
        keyboard.type("{lang}");
        assertEquals(KEYBOARD_OTHER, layout());
        // The language key saves its choice, so the next field opens on QWERTY and switching back
        // stores "other".
        assertEquals("other", preferences().getStringValue(Constants.LANGUAGE_PREF, ""));
    }

    @Test
    public void emojiPanelWritesDeletesAndGivesWayToTheKeys() throws Exception {
        open("text");
        keyboard.type("a{emoji}");
        View panel = keyboard.service.getParentView().findViewById(R.id.emoji_panel);
        assertTrue(panel.isShown());
        assertFalse(keyboard.service.getKeyboardView().isShown());
        // The second face is deleted whole by {facedel}, leaving only the first after "A".
        keyboard.type("{face 1}{face 2}{facedel}");
        assertEquals("A😄", text());
        keyboard.type("{abc}");
        assertTrue(keyboard.service.getKeyboardView().isShown());
        keyboard.type("{emoji}");
        // Reopening the window after leaving the panel up must bring back the keys.
        keyboard.service.hideWindow();
        keyboard.service.showWindow(true);
        keyboard.idle();
        assertFalse(panel.isShown());
        assertTrue(keyboard.service.getKeyboardView().isShown());
    }

    @Test
    public void hideKeyAndSwipeDownWriteTheWordAndHide() throws Exception {
        open("text");
        keyboard.type("ab{close}");
        // {close} finishes the composing word, shown by a span start of -1, before hiding.
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(keyboard.field.getText()));
        assertFalse(keyboard.service.isInputViewShown());

        open("text");
        keyboard.type("cd");
        View view = keyboard.service.getKeyboardView();
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // A synthetic downward swipe: down at y=5, five moves each 15% of the height further down,
        // and up at 80% of the height, all within 60 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x,
                    5 + view.getHeight() * 0.15f * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x, view.getHeight() * 0.8f, 0));
        keyboard.idle();
        assertEquals("Cd", text());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(keyboard.field.getText()));
        assertFalse(keyboard.service.isInputViewShown());
    }

    /**
     * Counting calls in a static field lets tests check how many key clicks played without real
     * audio.
     */
    @Implements(AudioManager.class)
    public static class ShadowClicks extends ShadowAudioManager {
        static int clicks;

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            clicks++;
        }
    }

    @Test
    @Config(shadows = ShadowClicks.class)
    public void keysButDeleteClickAndVibrateBySetAmount() throws Exception {
        preferences().setValue(Constants.SOUND_KEY, true);
        preferences().setValue(Constants.VIBRATION_KEY, true);
        // A vibration of 42 ms per key is expected.
        preferences().setValue(Constants.VIBRATION_AMOUNT_KEY, 42);
        ShadowClicks.clicks = 0;
        open("text");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        keyboard.type("a");
        assertEquals(42, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1, ShadowClicks.clicks);
        // Advancing the clock 100 ms ends the 42 ms vibration, so after the delete, not vibrating
        // and one click show the delete key neither vibrates nor clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        keyboard.type("{del}");
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(1, ShadowClicks.clicks);
    }

    @Test
    public void stripButtonsOpenHomeWithTheirExtras() throws Exception {
        open("text");
        List<View> buttons = Arrays.asList(keyboard.service.getBtnSettings(), keyboard.service.getBtnTheme(),
                keyboard.service.getBtnResize());
        // The theme button adds no extra of its own, so with isFromKeyboard it carries 1 extra,
        // while the other two carry 2.
        String[] extras = {"isFromSetting", null, "isFromResize"};
        for (int i = 0; i < 3; i++) {
            buttons.get(i).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.softkeys.keyboard.softKeys.HomeActivity", intent.getComponent().getClassName());
            assertTrue(intent.getBooleanExtra("isFromKeyboard", false));
            assertEquals(i == 0, intent.getBooleanExtra("isFromSetting", false));
            assertEquals(i == 2, intent.getBooleanExtra("isFromResize", false));
            assertEquals(extras[i] == null ? 1 : 2, intent.getExtras().size());
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void followsCompletionsHidingAndSubtypeChanges() throws Exception {
        open("text");
        // Input is restarted so the service sees the auto-complete flag before completions are
        // offered.
        keyboard.field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        keyboard.startInput();
        keyboard.service.onDisplayCompletions(new CompletionInfo[]{new CompletionInfo(1, 0, "alpha")});
        assertTrue(keyboard.strip().contains("alpha"));

        keyboard.type("{sym}");
        // Hiding while on symbols must return to the current language's letters.
        keyboard.service.hideWindow();
        assertEquals(KEYBOARD_OTHER, layout());

        // After the subtype change to an it_IT locale, the test expects QWERTY, matching the saved
        // en_US.
        preferences().setValue(Constants.LANGUAGE_PREF, "en_US");
        ((InputMethod) keyboard.service.onCreateInputMethodInterface()).changeInputMethodSubtype(
                new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("it_IT").build());
        assertEquals(KEYBOARD_QWERTY, layout());
    }
}
