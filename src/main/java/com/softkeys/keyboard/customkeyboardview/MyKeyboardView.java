/*
 * Paints every key itself instead of letting the platform draw: a theme background, a rounded
 * rectangle per key and a centred label, while the platform view still turns touches into codes.
 * Colours come from the saved theme through init and text size from the saved keyboard size
 * through updateKeyTextSize; typeface, enter label, space label and caps lock arrive through
 * setters. Each of these calls invalidateAllKeys so the next draw uses the new value. labelOf
 * picks each key's text, and onDraw shrinks any label that would not fit its key.
 */
package com.softkeys.keyboard.customkeyboardview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.softkeys.keyboard.R;
import com.softkeys.keyboard.utils.Constants;
import com.softkeys.keyboard.utils.PreferenceUtils;

import java.util.Locale;

/**
 * Draws the keys itself in the saved theme's colours, at the text size of the saved keyboard size;
 * the platform view underneath turns touches into key codes.
 */
public class MyKeyboardView extends KeyboardView {

    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor, keyColor, pressedColor;
    /**
     * Changes only the shift key's label; the shifted state itself comes from the layout through
     * isShifted.
     */
    private boolean capsLock;
    private boolean popupKeyboard;
    /**
     * null means the key's own label is drawn; set by updateEditorInfoIcon and
     * setSubtypeOnSpaceKey.
     */
    private String enterLabel;
    private String spaceLabel;

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centre alignment lets onDraw pass each key's horizontal midpoint as the text position.
        textPaint.setTextAlign(Paint.Align.CENTER);
        init();
        updateKeyTextSize();
    }

    /**
     * Reads the colours of the saved theme.
     */
    public void init() {
        PreferenceUtils preferences = PreferenceUtils.getInstance(getContext());
        backgroundColor = preferences.getThemeColor(R.array.theme_background);
        keyColor = preferences.getThemeColor(R.array.theme_key);
        pressedColor = preferences.getThemeColor(R.array.theme_key_pressed);
        textPaint.setColor(preferences.getThemeColor(R.array.theme_text));
    }

    /**
     * Key text grows with the saved keyboard size (1 to 5).
     */
    public void updateKeyTextSize() {
        int size = PreferenceUtils.getInstance(getContext()).getIntValue(Constants.KEYBOARD_SIZE_KEY, 1);
        // Example: size 3 gives 16 + 6 = 22sp, converted to pixels for this display; an unset size
        // counts as 1, giving 18sp.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16 + 2 * size,
                getResources().getDisplayMetrics()));
        invalidateAllKeys();
    }

    public void updateKeyFont(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidateAllKeys();
    }

    /**
     * Labels the enter key with the field's action.
     */
    public void updateEditorInfoIcon(int imeOptions) {
        // The mask keeps the action bits and the no-enter-action flag, so a field that sets
        // IME_FLAG_NO_ENTER_ACTION matches no case and keeps the key's own label.
        switch (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                enterLabel = getResources().getString(R.string.label_go);
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                enterLabel = getResources().getString(R.string.label_search);
                break;
            case EditorInfo.IME_ACTION_SEND:
                enterLabel = getResources().getString(R.string.label_send);
                break;
            case EditorInfo.IME_ACTION_NEXT:
                enterLabel = getResources().getString(R.string.label_next);
                break;
            case EditorInfo.IME_ACTION_DONE:
                enterLabel = getResources().getString(R.string.label_done);
                break;
            default:
                enterLabel = null;
        }
        invalidateAllKeys();
    }

    /**
     * Writes the subtype's language, in that language, on the space key.
     */
    public void setSubtypeOnSpaceKey(InputMethodSubtype subtype) {
        // Only the part before the first underscore is used: a locale it_IT gives the language it,
        // named in that same language.
        String[] locale = subtype.getLocale().split("_");
        spaceLabel = new Locale(locale[0]).getDisplayLanguage(new Locale(locale[0]));
        invalidateAllKeys();
    }

    @Override
    public Keyboards getKeyboard() {
        // The cast holds only while the view is given Keyboards layouts.
        return (Keyboards) super.getKeyboard();
    }

    public boolean isCapsLock() {
        return capsLock;
    }

    public void setCapsLock(boolean capsLock) {
        this.capsLock = capsLock;
        invalidateAllKeys();
    }

    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {
        // super reports whether a popup opened; a long press on a key with no popup sets the flag
        // back to false.
        popupKeyboard = super.onLongPress(popupKey);
        return popupKeyboard;
    }

    public boolean isPopupKeyboard() {
        return popupKeyboard;
    }

    public void dismissPopupKeyboard() {
        // handleBack closes a popup if one is open; the flag is cleared either way.
        handleBack();
        popupKeyboard = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The background is painted even with no layout, which then leaves the view blank.
        canvas.drawColor(backgroundColor);
        Keyboards keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        // Two density-independent pixels in pixels; each key is inset by this on every side,
        // leaving twice it between neighbours.
        float gap = getResources().getDisplayMetrics().density * 2;
        for (Keyboard.Key key : keyboard.getKeys()) {
            // A pressed key, and shift while it is on, take the pressed colour.
            keyPaint.setColor(key.pressed || key.codes[0] == Keyboard.KEYCODE_SHIFT && isShifted() ? pressedColor : keyColor);
            canvas.drawRoundRect(key.x + gap, key.y + gap, key.x + key.width - gap, key.y + key.height - gap,
                    gap * 2, gap * 2, keyPaint);
            // A label wider than its key is drawn smaller, to fit.
            String label = labelOf(key);
            float textSize = textPaint.getTextSize();
            // Example: a label measuring 120 px on a 100 px key with a gap of 5 gets (100 − 20) /
            // 120 of the size; a narrower label keeps its size. An empty label measures 0, and the
            // infinite ratio loses to min when the key is wider than four gaps.
            textPaint.setTextSize(Math.min(textSize, textSize * (key.width - 4 * gap) / textPaint.measureText(label)));
            canvas.drawText(label, key.x + key.width / 2f,
                    key.y + (key.height - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
            // Restores the shared size so the next key starts from the full size.
            textPaint.setTextSize(textSize);
        }
    }

    private String labelOf(Keyboard.Key key) {
        // Checks run in order: caps lock wins on the shift key, the enter and space labels replace
        // the keys' own, and only one-character labels are upper-cased while shifted, so longer
        // labels stay as written. A key with no label draws empty.
        String label = key.label == null ? "" : key.label.toString();
        if (key.codes[0] == Keyboard.KEYCODE_SHIFT && capsLock) {
            return getResources().getString(R.string.label_caps);
        } else if (key.codes[0] == 10 && enterLabel != null) {
            return enterLabel;
        } else if (key.codes[0] == 32 && spaceLabel != null) {
            return spaceLabel;
        } else if (isShifted() && label.length() == 1) {
            return label.toUpperCase();
        }
        return label;
    }
}
