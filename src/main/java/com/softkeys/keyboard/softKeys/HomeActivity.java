/*
 * Settings screen that reads every saved setting through PreferenceUtils, builds the theme buttons
 * and size radio buttons, and binds switches and seek bars to preference keys. Each handler first
 * writes its preference and then tells the keyboard through the listener that MyApplication holds,
 * skipping that step when no listener is registered. The preferences field is set in onCreate
 * before any binding, and each initial value is applied before its listener is attached, so
 * opening the screen writes nothing back. With the isFromKeyboard extra, the extras also choose
 * which of the three sections stay visible.
 */
package com.softkeys.keyboard.softKeys;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;

import com.softkeys.keyboard.MyApplication;
import com.softkeys.keyboard.R;
import com.softkeys.keyboard.listener.OnUpdateKeyboardInfoListener;
import com.softkeys.keyboard.utils.Constants;
import com.softkeys.keyboard.utils.PreferenceUtils;

import java.util.function.IntConsumer;

/**
 * The app's screen: themes, key feedback and suggestion settings, and the keyboard's size. Each
 * change is saved and passed at once to the open keyboard.
 */
public class HomeActivity extends Activity {

    /**
     * Assigned in onCreate before any binding helper or handler reads it.
     */
    private PreferenceUtils preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        preferences = PreferenceUtils.getInstance(this);

        // From the keyboard, only the section that its button asks for shows.
        if (getIntent().getBooleanExtra("isFromKeyboard", false)) {
            // Traced cases: isFromSetting hides theme and size and shows settings; isFromResize
            // shows only size; neither shows only theme. Without isFromKeyboard the layout's own
            // visibility stands, and the test expects all three sections shown.
            boolean setting = getIntent().getBooleanExtra("isFromSetting", false);
            boolean resize = getIntent().getBooleanExtra("isFromResize", false);
            findViewById(R.id.section_theme).setVisibility(setting || resize ? View.GONE : View.VISIBLE);
            findViewById(R.id.section_settings).setVisibility(setting ? View.VISIBLE : View.GONE);
            findViewById(R.id.section_size).setVisibility(resize ? View.VISIBLE : View.GONE);
        }

        showThemes();
        bindSwitch(R.id.switch_sound, Constants.SOUND_KEY, false);
        bindSwitch(R.id.switch_vibration, Constants.VIBRATION_KEY, false);
        bindSwitch(R.id.switch_suggestions, Constants.SUGGESTIONS_KEY, true);
        // The sound amount is stored as a float fraction and the bar works in hundredths. A saved
        // 0.5 becomes progress 50, the default 1 becomes 100, and progress 75 is saved back as
        // 0.75f; the int cast truncates any finer fraction.
        bindAmount(R.id.seek_sound, (int) (preferences.getFloatValue(Constants.SOUND_AMOUNT_KEY, 1) * 100),
                value -> preferences.setValue(Constants.SOUND_AMOUNT_KEY, value / 100f));
        // The vibration amount is stored as the bar's int progress unchanged, defaulting to the 30
        // ms constant.
        bindAmount(R.id.seek_vibration, preferences.getIntValue(Constants.VIBRATION_AMOUNT_KEY, Constants.VIBRATION_AMOUNT_DEFAULT),
                value -> preferences.setValue(Constants.VIBRATION_AMOUNT_KEY, value));

        RadioGroup sizes = findViewById(R.id.size_group);
        // Each radio button's ID equals its size, 1 to 5. A saved size can then go straight to
        // check(), and the ID the listener receives is the size itself.
        for (int size = 1; size <= 5; size++) {
            RadioButton button = new RadioButton(this);
            button.setId(size);
            button.setText(String.valueOf(size));
            sizes.addView(button);
        }
        // This runs before the listener is attached, so the initial check neither saves nor
        // notifies the keyboard.
        sizes.check(preferences.getIntValue(Constants.KEYBOARD_SIZE_KEY, 1));
        sizes.setOnCheckedChangeListener((group, size) -> {
            preferences.setValue(Constants.KEYBOARD_SIZE_KEY, size);
            if (keyboard() != null) {
                keyboard().onChangeSize(size);
            }
        });
    }

    /**
     * Looked up from the application on every call, because it can be null when no keyboard has
     * registered; each caller checks for null first.
     */
    private OnUpdateKeyboardInfoListener keyboard() {
        return ((MyApplication) getApplication()).getOnThemeUpdateListener();
    }

    /**
     * One button per theme, in the theme's own colours; the saved one is bracketed.
     */
    private void showThemes() {
        LinearLayout buttons = findViewById(R.id.theme_buttons);
        // Clearing first lets a theme click call this again to rebuild the row and move the
        // brackets, instead of appending a second row.
        buttons.removeAllViews();
        String[] names = getResources().getStringArray(R.array.theme_names);
        TypedArray backgrounds = getResources().obtainTypedArray(R.array.theme_background);
        TypedArray texts = getResources().obtainTypedArray(R.array.theme_text);
        // The saved theme is an index into the same-ordered name and colour arrays, defaulting to
        // the first theme.
        int saved = preferences.getIntValue(Constants.THEME_KEY, 0);
        for (int i = 0; i < names.length; i++) {
            final int theme = i;
            Button button = new Button(this);
            // For example, a saved value of 2 labels the third button "[Ocean]" in the test's
            // resources.
            button.setText(i == saved ? "[" + names[i] + "]" : names[i]);
            button.setBackgroundColor(backgrounds.getColor(i, 0));
            button.setTextColor(texts.getColor(i, 0));
            button.setOnClickListener(view -> {
                // Saving before showThemes() is needed because the rebuild reads the saved index
                // to decide which label gets brackets.
                preferences.setValue(Constants.THEME_KEY, theme);
                showThemes();
                if (keyboard() != null) {
                    keyboard().onUpdateCandidateBackground();
                }
            });
            buttons.addView(button);
        }
        // Both arrays are recycled after the loop. The click handlers never read them; each
        // rebuild obtains fresh ones.
        backgrounds.recycle();
        texts.recycle();
    }

    private void bindSwitch(int id, String key, boolean defaultValue) {
        Switch toggle = findViewById(id);
        // The saved value is applied before the listener exists, so setup does not write it back.
        toggle.setChecked(preferences.getBooleanValue(key, defaultValue));
        toggle.setOnCheckedChangeListener((view, checked) -> {
            preferences.setValue(key, checked);
            settingsChanged();
        });
    }

    /**
     * The caller supplies the conversion from progress to stored value, so one helper serves both
     * the float sound amount and the int vibration amount.
     */
    private void bindAmount(int id, int amount, IntConsumer save) {
        SeekBar bar = findViewById(id);
        bar.setProgress(amount);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for programmatic setProgress as well as user drags, since fromUser is
                // ignored; the test relies on that. Every intermediate step of a drag saves and
                // notifies.
                save.accept(progress);
                settingsChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Switches and bars share this single notification; the keyboard re-reads sound, vibration and
     * suggestion settings itself.
     */
    private void settingsChanged() {
        if (keyboard() != null) {
            keyboard().onUpdateSoundVibrationDictionarySettings();
        }
    }
}
