/*
 * Robolectric tests, run once per keyboard service through KeyboardCase, that open the settings
 * screen as the keyboard's strip buttons do and check each change reaches the open keyboard. The
 * home helper taps a strip button, takes the intent that tap started, and launches HomeActivity
 * with it, so onCreate sees the same extras. The tests cover recolouring after a theme click, the
 * next key press following changed switches and bars, resizing rebuilding layouts, and the screen
 * opening on saved values with the right section shown.
 */
package com.softkeys.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.softkeys.keyboard.services.MyAdMobService;
import com.softkeys.keyboard.softKeys.HomeActivity;
import com.softkeys.keyboard.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class HomeActivityTest extends KeyboardCase {

    public HomeActivityTest(String name, Class<? extends MyAdMobService> ime) {
        super(name, ime);
    }

    /**
     * Taps a strip button and opens HomeActivity as the intent it started asks.
     */
    private Activity home(String button) {
        // The started intent is then taken from the application's queue, so each call consumes
        // exactly one launch.
        keyboard.type(button);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() drives create, start and resume, so the intent's extras decide the visible
        // sections before anything is checked.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static int themeColor(int array, int theme) {
        TypedArray colors = RuntimeEnvironment.getApplication().getResources().obtainTypedArray(array);
        return colors.getColor(theme, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void choosingAThemeRecoloursTheOpenKeyboard() throws Exception {
        // Typing fills the suggestion strip so there is a child text view whose colour can be
        // checked afterwards.
        open("text");
        keyboard.type("cia");
        Activity home = home("{theme}");
        ((ViewGroup) home.findViewById(R.id.theme_buttons)).getChildAt(1).performClick();
        // The keyboard's update is given time to run before its views are drawn.
        keyboard.idle();

        View keys = keyboard.service.getKeyboardView();
        // Drawing into a bitmap is how the test reads the colours actually painted on the keys and
        // background.
        Bitmap bitmap = Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888);
        keys.draw(new Canvas(bitmap));
        Keyboard.Key key = keyboard.service.getKeyboardView().getKeyboard().getKeys().get(0);
        // The sampled point sits a fifth of the way into the first key from its top-left corner;
        // pixel (1,1) gives the background colour, and both are compared with theme index 1.
        assertEquals(themeColor(R.array.theme_key, 1), bitmap.getPixel(key.x + key.width / 5, key.y + key.height / 5));
        assertEquals(themeColor(R.array.theme_background, 1), bitmap.getPixel(1, 1));
        assertEquals(themeColor(R.array.theme_strip, 1),
                ((ColorDrawable) keyboard.service.getParentView().findViewById(R.id.strip).getBackground()).getColor());
        assertEquals(themeColor(R.array.theme_text, 1),
                ((TextView) keyboard.service.getRecyclerView().getChildAt(0)).getCurrentTextColor());
    }

    @Test
    @Config(shadows = TypingTest.ShadowClicks.class)
    public void settingsChangeWhatTheNextKeyDoes() throws Exception {
        open("text");
        Activity home = home("{settings}");
        // Sound and vibration default off and suggestions default on, so these clicks turn sound
        // and vibration on and suggestions off.
        home.findViewById(R.id.switch_sound).performClick();
        home.findViewById(R.id.switch_vibration).performClick();
        home.findViewById(R.id.switch_suggestions).performClick();
        ((SeekBar) home.findViewById(R.id.seek_vibration)).setProgress(50);
        // The counter is static, so it is reset after setup and only the three typed letters are
        // counted.
        TypingTest.ShadowClicks.clicks = 0;
        keyboard.type("cia");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The three letters give three clicks, each vibration uses the new 50 ms, and the strip
        // stays empty with suggestions off.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertEquals(3, TypingTest.ShadowClicks.clicks);
        assertTrue(keyboard.strip().isEmpty());
    }

    @Test
    public void choosingASizeRebuildsTheLayoutsAndStrip() throws Exception {
        open("text");
        // Switching to symbols first checks that resizing keeps the current layout kind instead of
        // returning to letters.
        keyboard.type("{sym}");
        View oldView = keyboard.service.getParentView();
        ((RadioGroup) home("{resize}").findViewById(R.id.size_group)).check(5);

        DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        assertEquals(Constants.KEYBOARD_TYPE.KEYBOARD_OTHER_SYMBOL_NORMAL, layout());
        // Size 5 is expected to make the keyboard about 37% of the display height, within 4
        // pixels.
        assertEquals(display.heightPixels * 0.37f, keyboard.service.getKeyboardView().getKeyboard().getHeight(), 4);
        // The strip is expected at 56 dp, converted to pixels with the display density, in the
        // view that was already open.
        assertEquals(Math.round(56 * display.density), oldView.findViewById(R.id.strip).getLayoutParams().height);

        // A hide and show must build a new parent view whose measured keyboard height matches the
        // layout's height within 1 pixel.
        keyboard.service.hideWindow();
        keyboard.service.showWindow(true);
        keyboard.idle();
        assertNotSame(oldView, keyboard.service.getParentView());
        assertEquals(keyboard.service.getKeyboardView().getKeyboard().getHeight(),
                keyboard.service.getKeyboardView().getMeasuredHeight(), 1);
    }

    @Test
    public void opensOnSavedValuesShowingWhatItsStarterAsks() throws Exception {
        // The values are saved before launch, so the screen must show them without any extras.
        preferences().setValue(Constants.THEME_KEY, 2);
        preferences().setValue(Constants.KEYBOARD_SIZE_KEY, 3);
        preferences().setValue(Constants.SOUND_KEY, true);
        // Launched without isFromKeyboard, so all three sections are expected visible.
        Activity launched = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("[Ocean]", ((Button) ((ViewGroup) launched.findViewById(R.id.theme_buttons)).getChildAt(2)).getText());
        assertEquals(3, ((RadioGroup) launched.findViewById(R.id.size_group)).getCheckedRadioButtonId());
        assertTrue(((CompoundButton) launched.findViewById(R.id.switch_sound)).isChecked());
        assertSections(launched, true, true, true);

        open("text");
        // Each strip button's intent leaves only its own section shown.
        assertSections(home("{theme}"), true, false, false);
        assertSections(home("{settings}"), false, true, false);
        assertSections(home("{resize}"), false, false, true);
    }

    /**
     * isShown also requires every ancestor to be visible, so a hidden section reports false.
     */
    private static void assertSections(Activity home, boolean theme, boolean settings, boolean size) {
        assertEquals(theme, home.findViewById(R.id.section_theme).isShown());
        assertEquals(settings, home.findViewById(R.id.section_settings).isShown());
        assertEquals(size, home.findViewById(R.id.section_size).isShown());
    }
}
