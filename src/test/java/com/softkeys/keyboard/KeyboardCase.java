/*
 * Base class for the parameterised keyboard tests. Every subclass runs each test once per service
 * returned by services(), and a fresh TryKeyboard per test instance hosts that service. The class
 * also offers shortcuts that open a field of a given kind and read back the current layout kind,
 * the field text and the shared preferences.
 */
package com.softkeys.keyboard;

import com.softkeys.keyboard.customkeyboardview.MyKeyboard;
import com.softkeys.keyboard.services.MyAdMobService;
import com.softkeys.keyboard.utils.Constants;
import com.softkeys.keyboard.utils.PreferenceUtils;

import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Runs each test with both keyboard services, hosted by TryKeyboard as the system hosts them.
 */
public abstract class KeyboardCase {

    /**
     * The "{0}" pattern uses each row's first value, so reports name each run italiano or
     * lorrator.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> services() {
        return Arrays.asList(new Object[]{"italiano", com.lorrator.italiano.SimpleIME.class},
                new Object[]{"lorrator", com.lorrator.lorrator.SimpleIME.class});
    }

    protected final Class<? extends MyAdMobService> ime;
    protected final TryKeyboard keyboard = new TryKeyboard();

    /**
     * The name parameter only labels the run in reports.
     */
    protected KeyboardCase(String name, Class<? extends MyAdMobService> ime) {
        this.ime = ime;
    }

    protected void open(String kind) throws Exception {
        keyboard.open(ime, kind);
    }

    protected Constants.KEYBOARD_TYPE layout() {
        // The keyboard view holds a MyKeyboard, which is the type that records its layout kind.
        return ((MyKeyboard) keyboard.service.getKeyboardView().getKeyboard()).getKeyboardType();
    }

    protected String text() {
        return keyboard.field.getText().toString();
    }

    protected static PreferenceUtils preferences() {
        return PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    }
}
