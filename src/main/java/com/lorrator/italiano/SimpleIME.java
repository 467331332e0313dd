/*
 * Runs an Android input method: the framework drives it through lifecycle callbacks, and key
 * presses arrive from the keyboard view through onKey. Typed characters collect in the composing
 * buffer mComposing, which is shown in the editor as composing text; each change starts an
 * asynchronous Realm lookup whose results fill the suggestion strip, and a separator, a picked
 * suggestion or closing the keyboard commits the buffer. initKeyBoards builds seven layouts into
 * static fields, mCurKeyboard marks the one in use, and shift, mode-change and language keys swap
 * between them by identity. Settings come from PreferenceUtils and are refreshed through a
 * listener registered on the application, and picking a suggestion raises its stored frequency or
 * stores a new personal word.
 */
package com.lorrator.italiano;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.softkeys.keyboard.MyApplication;
import com.softkeys.keyboard.adapter.CustomSuggestionAdapter;
import com.softkeys.keyboard.customkeyboardview.KeyboardView;
import com.softkeys.keyboard.customkeyboardview.Keyboards;
import com.softkeys.keyboard.customkeyboardview.MyKeyboard;
import com.softkeys.keyboard.customkeyboardview.MyKeyboardView;
import com.softkeys.keyboard.emojies.EmojiImageView;
import com.softkeys.keyboard.emojies.emoji.Emoji;
import com.softkeys.keyboard.emojies.listeners.OnEmojiBackspaceClickListener;
import com.softkeys.keyboard.emojies.listeners.OnEmojiClickListener;
import com.softkeys.keyboard.listener.OnCustomSuggestionListener;
import com.softkeys.keyboard.listener.OnUpdateKeyboardInfoListener;
import com.softkeys.keyboard.model.DictEng;
import com.softkeys.keyboard.model.DictOther;
import com.softkeys.keyboard.model.DictPersonal;
import com.softkeys.keyboard.model.EmojiRealm;
import com.softkeys.keyboard.services.MyAdMobService;
import com.softkeys.keyboard.softKeys.HomeActivity;
import com.softkeys.keyboard.utils.Constants;
import com.softkeys.keyboard.utils.LOG;
import com.softkeys.keyboard.utils.PreferenceUtils;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SimpleIME extends MyAdMobService implements KeyboardView.OnKeyboardActionListener, SpellCheckerSession.SpellCheckerSessionListener {

    /**
     * Static, so they outlive a single service instance. initKeyBoards replaces all seven layouts
     * at once, and most methods compare keyboards with ==, so a layout object captured before a
     * rebuild no longer matches any of these fields afterwards.
     */
    public static MyKeyboard mCurKeyboard, mQwertyKeyboard, mSymbolsKeyboard, mSymbolsShiftedKeyboard, mOtherKeyboard,
            mOtherShiftKeyboard, mOtherSymbolKeyboard, mOtherSymbolShiftKeyboard;
    /**
     * Set to "other" or "en_US" by getSelectedSubtype and onCurrentInputMethodSubtypeChanged to
     * match the letter layout they choose.
     */
    public static String mActiveKeyboard;
    /**
     * Loaded in onCreate and reloaded by the settings listener. mDictionary gates both
     * setSuggestions and clearSuggestions.
     */
    boolean mSound,  mDictionary;
    boolean mVibration;
    /**
     * Opened in onCreate, reopened on demand by updateCandidates when it is still null, and closed
     * in onDestroy; suggestion picking does nothing while it is null.
     */
    Realm realm;
    /**
     * When true, mOtherKeyboard gets the same shift and caps-lock handling as mQwertyKeyboard
     * instead of being swapped for mOtherShiftKeyboard.
     */
    Boolean isKeyboardSupportCapsLock = true;
    private Vibrator v;
    private AudioManager am;
    /**
     * Passed to Vibrator.vibrate as the duration in milliseconds.
     */
    private int mVibrationAmount;
    /**
     * Passed to playSoundEffect as the click volume.
     */
    private float mSoundAmount;
    /**
     * Written inside the background transaction of updateCandidates; holds at most one matching
     * emoji.
     */
    private RealmResults<EmojiRealm> emojis;

    static final boolean PROCESS_HARD_KEYS = true;
    private InputMethodManager mInputMethodManager;
    private String mWordSeparators;
    /**
     * Text typed since the last commit. It is mirrored into the editor with setComposingText and
     * emptied by commitTyped, handleBackspace, onStartInputView, onFinishInput and
     * onUpdateSelection.
     */
    private StringBuilder mComposing = new StringBuilder();

    private boolean isShiftPressed = false;
    private long mMetaState;
    private boolean isCandidateViewShown = false;
    /**
     * Time of the last single shift tap, reset to 0 whenever caps lock toggles;
     * checkToggleCapsLock compares it against a 600 ms window.
     */
    private long mLastShiftTime;
    private CustomSuggestionAdapter mSuggestionsAdapter;
    /**
     * True when the field asked for auto-complete and the IME is fullscreen; onDisplayCompletions
     * only acts while it is set.
     */
    private boolean mCompletionOn;
    private CompletionInfo[] mCompletions;
    private MyKeyboardView myKeyboardView;
    /**
     * True for text fields other than passwords and auto-complete fields; updateCandidates makes
     * no lookup while it is false.
     */
    private boolean mPredictionOn;
    /**
     * Starts at 0, so the first width comparison in onInitializeInterface after the keyboards
     * exist still triggers a rebuild.
     */
    private int mLastDisplayWidth;
    /**
     * True between onWindowShown and onWindowHidden; onConfigurationChanged uses it to decide
     * whether to show the candidate strip again.
     */
    private boolean isKeyboardOpen = false;
    private SpellCheckerSession spellCheckerSession;
    private int imeOptions = -1;
    /**
     * Once set by onChangeSize, onEvaluateInputViewShown builds a new input view so the changed
     * key sizes take effect.
     */
    private boolean isKeyboardResized = false;
    /**
     * Registered on the application in onCreate and removed in onDestroy; the application calls it
     * when keyboard size, theme or sound, vibration and dictionary settings change.
     */
    private OnUpdateKeyboardInfoListener onUpdateKeyboardInfoListener = new OnUpdateKeyboardInfoListener() {
        @Override
        public void onChangeSize(int size) {
            isKeyboardResized = true;

            if (myKeyboardView != null) {
                myKeyboardView.updateKeyTextSize();
            }
            // Each step has its own try so a failure resizing the suggestion strip does not stop
            // the keyboards from being rebuilt at the new size.
            try {
                updateSuggestionSize();
            } catch (Exception ex) {

            }
            try {
                // size is the same 1 to 5 level initKeyBoards turns into a height fraction.
                initKeyBoards(size);

            } catch (Exception ex) {

            }

        }

        @Override
        public void onUpdateCandidateBackground() {
            // Requires the input view to exist; mSuggestionsAdapter is created alongside it in
            // onCreateInputView.
            if (myKeyboardView != null) {
                updateTheme();
                myKeyboardView.init();
                myKeyboardView.invalidateAllKeys();
                mSuggestionsAdapter.updateSuggestionColor();
                LOG.CustomLog("MyinputMethodService", "onUpdateCandidateBackground");
            }
        }

        @Override
        public void onUpdateSoundVibrationDictionarySettings() {
            // Same five settings and defaults as onCreate; the two places must change together or
            // a settings refresh will apply different defaults.
            mSound = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.SOUND_KEY, false);
            mVibration = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.VIBRATION_KEY, false);
            mDictionary = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.SUGGESTIONS_KEY, true);
            mSoundAmount = PreferenceUtils.getInstance(getApplicationContext()).getFloatValue(Constants.SOUND_AMOUNT_KEY, 1);
            mVibrationAmount = PreferenceUtils.getInstance(getApplicationContext()).getIntValue(Constants.VIBRATION_AMOUNT_KEY, Constants.VIBRATION_AMOUNT_DEFAULT);
            LOG.CustomLog("MyinputMethodService", "onUpdateSoundVibrationDictionarySettings");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.CustomLog("MyinputMethodService", "onCreate");
        // Needed by setLatinKeyboard and getSelectedSubtype.
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The separator string decides which key codes commit the composing word in onKey.
        mWordSeparators = getResources().getString(R.string.word_separators);
        final TextServicesManager tsm = (TextServicesManager) getSystemService(TEXT_SERVICES_MANAGER_SERVICE);
        // The last argument makes the session follow the spell checker's own language setting
        // rather than only the given locale; its results arrive at onGetSuggestions and
        // onGetSentenceSuggestions.
        spellCheckerSession = tsm.newSpellCheckerSession(null, Locale.ENGLISH, this, true);

        // The cast throws if the application is not a MyApplication; catching it lets the service
        // start without the settings listener.
        try {
            ((MyApplication) getApplicationContext()).setOnThemeUpdateListener(onUpdateKeyboardInfoListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Defaults: sound and vibration off, suggestions on, sound volume 1, vibration length from
        // Constants.
        mSound = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.SOUND_KEY, false);
        mVibration = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.VIBRATION_KEY, false);
        mDictionary = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.SUGGESTIONS_KEY, true);
        mSoundAmount = PreferenceUtils.getInstance(getApplicationContext()).getFloatValue(Constants.SOUND_AMOUNT_KEY, 1);
        mVibrationAmount = PreferenceUtils.getInstance(getApplicationContext()).getIntValue(Constants.VIBRATION_AMOUNT_KEY, Constants.VIBRATION_AMOUNT_DEFAULT);
        // On failure realm stays null; updateCandidates retries later and suggestion selection is
        // skipped meanwhile.
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        // Releases what onCreate opened, and the application's theme listener while it is still
        // this service's.
        if (spellCheckerSession != null) {
            spellCheckerSession.close();
        }
        if (realm != null) {
            realm.close();
        }
        MyApplication app = (MyApplication) getApplicationContext();
        // Clears the listener only if it is still this instance's, so a listener registered later
        // by another instance is left in place.
        if (app.getOnThemeUpdateListener() == onUpdateKeyboardInfoListener) {
            app.setOnThemeUpdateListener(null);
        }
        super.onDestroy();
    }

    /**
     * Builds or rebuilds the layouts before any input view exists, at the size level stored in
     * preferences.
     */
    @Override
    public void onInitializeInterface() {
        // On the first call in a process mQwertyKeyboard is null and the width check is skipped.
        if (mQwertyKeyboard != null) {
            // Configuration change can happen after the keyboard gets recreated,
            // so we need to be able to re-build the keyboards if the available
            // space has changed.
            int displayWidth = getMaxWidth();
            if (displayWidth == mLastDisplayWidth) return;
            mLastDisplayWidth = displayWidth;
        }
        // Size level defaults to 1, the smallest height.
        initKeyBoards(PreferenceUtils.getInstance(getApplicationContext()).getIntValue(Constants.KEYBOARD_SIZE_KEY, 1));
    }

    /**
     * Builds every layout at the full display width and a height taken from the size level.
     * Example: portrait, type 3, heightPixels 2000 gives 2000 × 0.31 = 620; landscape, type 1,
     * heightPixels 1080 gives 421.2, truncated to 421. A type outside 1 to 5 leaves h at 0.
     */
    private void initKeyBoards(int type) {

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = false;
        // Any orientation other than portrait, including an undefined one, uses the landscape
        // fractions.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;

        } else {
            isLandscape = true;

        }


        int h = 0;

        if (type == 1) {
            h = (int) ((isLandscape) ? displayMetrics.heightPixels * 0.39F : displayMetrics.heightPixels * 0.25F);
        } else if (type == 2) {
            h = (int) ((isLandscape) ? displayMetrics.heightPixels * 0.43F : displayMetrics.heightPixels * 0.28F);
        } else if (type == 3) {
            h = (int) ((isLandscape) ? displayMetrics.heightPixels * 0.48F : displayMetrics.heightPixels * 0.31F);
        } else if (type == 4) {
            // Types 3, 4 and 5 share the 0.48 fraction in landscape and differ only in portrait.
            h = (int) ((isLandscape) ? displayMetrics.heightPixels * 0.48F : displayMetrics.heightPixels * 0.34F);

        } else if (type == 5) {
            h = (int) ((isLandscape) ? displayMetrics.heightPixels * 0.48F : displayMetrics.heightPixels * 0.37F);

        }

        mQwertyKeyboard = new MyKeyboard(this, R.xml.qwerty_keys_layout, 0,
                displayMetrics.widthPixels, h, Constants.KEYBOARD_TYPE.KEYBOARD_QWERTY);
        mSymbolsKeyboard = new MyKeyboard(this, R.xml.qwerty_symbols, 0, displayMetrics.widthPixels,
                h, Constants.KEYBOARD_TYPE.KEYBOARD_SYMBOL_NORMAL);
        mSymbolsShiftedKeyboard = new MyKeyboard(this, R.xml.qwerty_symbols_shift, 0, displayMetrics.widthPixels,
                h, Constants.KEYBOARD_TYPE.KEYBOARD_SYMBOL_SHIFT);
        mOtherKeyboard = new MyKeyboard(this, R.xml.other_keyboard_layout, 0, displayMetrics.widthPixels,
                h, Constants.KEYBOARD_TYPE.KEYBOARD_OTHER);
        // Tagged KEYBOARD_OTHER like mOtherKeyboard, so the type switch below cannot tell the two
        // apart.
        mOtherShiftKeyboard = new MyKeyboard(this, R.xml.other_shift_keyboard_layout, 0,
                displayMetrics.widthPixels, h, Constants.KEYBOARD_TYPE.KEYBOARD_OTHER);
        mOtherSymbolKeyboard = new MyKeyboard(this, R.xml.other_symbols, 0, displayMetrics.widthPixels,
                h, Constants.KEYBOARD_TYPE.KEYBOARD_OTHER_SYMBOL_NORMAL);
        mOtherSymbolShiftKeyboard = new MyKeyboard(this, R.xml.other_symbols_shifted, 0,
                displayMetrics.widthPixels, h, Constants.KEYBOARD_TYPE.KEYBOARD_OTHER_SYMBOL_SHIFT);

        // Keeps the user on the same kind of layout across a rebuild. Because of the shared tag, a
        // current mOtherShiftKeyboard comes back as mOtherKeyboard.
        if (mCurKeyboard != null) {
            switch (mCurKeyboard.getKeyboardType()) {
                case KEYBOARD_QWERTY:
                    mCurKeyboard = mQwertyKeyboard;
                    break;
                case KEYBOARD_SYMBOL_NORMAL:
                    mCurKeyboard = mSymbolsKeyboard;
                    break;
                case KEYBOARD_SYMBOL_SHIFT:
                    mCurKeyboard = mSymbolsShiftedKeyboard;
                    break;
                case KEYBOARD_OTHER:
                    mCurKeyboard = mOtherKeyboard;
                    break;
                case KEYBOARD_OTHER_SYMBOL_NORMAL:
                    mCurKeyboard = mOtherSymbolKeyboard;
                    break;
                case KEYBOARD_OTHER_SYMBOL_SHIFT:
                    mCurKeyboard = mOtherSymbolShiftKeyboard;
                    break;
                default:
                    mCurKeyboard = mOtherKeyboard;
            }
        } else {
            mCurKeyboard = mQwertyKeyboard;
        }

        // On the first call from onInitializeInterface there is no view yet; onCreateInputView
        // sets the keyboard itself.
        if (myKeyboardView != null) {
            myKeyboardView.setKeyboard(mCurKeyboard);
        }


    }

    /**
     * Wires the inherited keyboard view, buttons and suggestion list to this service and returns
     * the inherited parent view as the input view.
     */
    @Override
    public View onCreateInputView() {
        super.onCreateInputView();
        LOG.CustomLog("MyinputMethodService", "onCreateInputView");
        myKeyboardView = getKeyboardView();
        myKeyboardView.setOnKeyboardActionListener(this);
        // Language defaults to "other"; any other stored value leaves both the view's keyboard and
        // mCurKeyboard unchanged here.
        String language = PreferenceUtils.getInstance(getApplicationContext()).getStringValue(Constants.LANGUAGE_PREF, "other");
        if (language.equalsIgnoreCase("en_US")) {
            setLatinKeyboard(mQwertyKeyboard);
            myKeyboardView.updateKeyFont(null);
            mCurKeyboard = mQwertyKeyboard;
        } else if (language.equalsIgnoreCase("other")) {
            setLatinKeyboard(mOtherKeyboard);
            myKeyboardView.updateKeyFont(null);
            mCurKeyboard = mOtherKeyboard;
        }

        try {
            LOG.CustomLog("MyinputMethodService", "onCreateCandidatesView()");
            // Each button opens HomeActivity with its own extras; FLAG_ACTIVITY_NEW_TASK is
            // required because the activity is started from a service context.
            getBtnSettings().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SimpleIME.this, HomeActivity.class);
                    intent.putExtra("isFromKeyboard", true);
                    intent.putExtra("isFromSetting", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            getBtnTheme().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SimpleIME.this, HomeActivity.class);
                    intent.putExtra("isFromKeyboard", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            getBtnResize().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SimpleIME.this, HomeActivity.class);
                    intent.putExtra("isFromKeyboard", true);
                    intent.putExtra("isFromResize", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            getRecyclerView().setLayoutManager(new LinearLayoutManager(SimpleIME.this, LinearLayoutManager.HORIZONTAL, false));

            // Created once and reused when the view is rebuilt after a resize, so it keeps
            // customSuggestionListener as its selection callback.
            if (mSuggestionsAdapter == null)
                mSuggestionsAdapter = new CustomSuggestionAdapter(getApplicationContext(), new ArrayList<>(), customSuggestionListener);

            getRecyclerView().setAdapter(mSuggestionsAdapter);
        } catch (NullPointerException nullPointerException) {
            Log.d("ContentValues", nullPointerException.toString());
        }

        return getParentView();
    }


    @Override
    public boolean onEvaluateInputViewShown() {
        // Rebuilds the whole input view while a resize is pending; the visibility answer itself
        // comes unchanged from the base class.
        boolean isShown = super.onEvaluateInputViewShown();
        if (isKeyboardResized) {
            setInputView(onCreateInputView());
        }
        Log.i("STATUS_EVAULALTE", isShown + "");
        return isShown;
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        LOG.CustomLog("MyinputMethodService", "onStartInputView");
        if (!isCandidateViewShown)
            setCandidatesViewShown(true);
        // Relies on onCreateInputView having set myKeyboardView, and on an editor being attached
        // for getImeOptions.
        myKeyboardView.updateEditorInfoIcon(getImeOptions());

        // Emptying the buffer first makes updateCandidates clear the strip for the new field.
        mComposing.setLength(0);
        updateCandidates();

        if (!restarting) {
            // Clear shift states.
            mMetaState = 0;
        }

        mPredictionOn = false;
        mCompletionOn = false;
        mCompletions = null;

        // We are now going to initialize our state based on the type of
        // text being edited.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                mCurKeyboard = getSelectedSubtype();
                mPredictionOn = true;
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                        variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    mPredictionOn = false;
                }

                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                    mPredictionOn = true;
                }
                if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                    mPredictionOn = true;
                }
                if (variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    mPredictionOn = true;
                }

                // Auto-complete fields turn this keyboard's own prediction off; the editor's
                // completions are taken instead, and only in fullscreen mode.
                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    mPredictionOn = false;
                    mCompletionOn = isFullscreenMode();
                }

                // We also want to look at the current state of the editor
                // to decide whether our alphabetic keyboard should start out
                // shifted.
                updateShiftKeyState(attribute);
                break;

            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                mCurKeyboard = mSymbolsKeyboard;
                break;

            case InputType.TYPE_CLASS_PHONE:
                mCurKeyboard = mSymbolsKeyboard;
                break;

            // TYPE_NULL and unknown classes keep the language layout with prediction off.
            case InputType.TYPE_NULL:
            default:
                mCurKeyboard = getSelectedSubtype();
                updateShiftKeyState(attribute);
        }
        myKeyboardView.setKeyboard(mCurKeyboard);

        // With the field's EditorInfo, a symbols layout goes back to letters only when the cursor
        // asks for capitals.
        shouldResetToDefaultKeyboard(attribute);
        // Puts the keyboard into shift unless it is already shifted without caps lock.
        if (myKeyboardView.isCapsLock() || !myKeyboardView.isShifted()) {
            myKeyboardView.setShifted(true);
            updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());
        }

    }


    /**
     * Used after the period key, backspacing to a period or the start of text, a language switch
     * and the start of input. It acts only on mQwertyKeyboard, or on mOtherKeyboard when caps lock
     * is supported.
     */
    private void updateShiftKeyStateShiftOnly(EditorInfo attr) {
        try {
            if (attr != null
                    && ((myKeyboardView != null && mQwertyKeyboard == myKeyboardView
                    .getKeyboard())
                    || (myKeyboardView != null
                    && mOtherKeyboard == myKeyboardView.getKeyboard() && isKeyboardSupportCapsLock))) {
                EditorInfo ei = getCurrentInputEditorInfo();
                int caps = 0;
                // For TYPE_NULL editors the connection is not asked and caps stays 0; a null
                // connection throws and is logged by the catch.
                if (ei != null && ei.inputType != InputType.TYPE_NULL) {
                    caps = getCurrentInputConnection().getCursorCapsMode(
                            attr.inputType);
                }

                boolean shifted = myKeyboardView.isCapsLock() || caps != 0;
                myKeyboardView.setShifted(shifted);
                myKeyboardView.setShifted(true);

            }
        } catch (RuntimeException runtimeException) {
            Log.d("ContentValues", runtimeException.toString());
        }
    }

    /**
     * Chooses the letter layout for the stored language while keeping a symbols or shifted layout
     * of that language. Example: with "en_US", a current mSymbolsKeyboard stays; a current
     * mOtherKeyboard becomes mQwertyKeyboard.
     */
    private MyKeyboard getSelectedSubtype() {
        mInputMethodManager.getCurrentInputMethodSubtype();

        String language = PreferenceUtils.getInstance(getApplicationContext()).getStringValue(Constants.LANGUAGE_PREF, "other");
        switch (language) {
            case "other":
                if (mCurKeyboard == mOtherShiftKeyboard || mCurKeyboard == mOtherSymbolKeyboard || mCurKeyboard == mOtherSymbolShiftKeyboard) {
                    // no need to do any changes
                } else {
                    mActiveKeyboard = "other";
                    mCurKeyboard = mOtherKeyboard;
                }

                break;
            case "en_US" :
                if (mCurKeyboard == mSymbolsKeyboard || mCurKeyboard == mSymbolsShiftedKeyboard) {
                    // no need to do any changes
                } else {
                    mActiveKeyboard = "en_US";
                    mCurKeyboard = mQwertyKeyboard;// qwerty keyboard is by default
                }

                break;
            default:
                if (mCurKeyboard == mSymbolsKeyboard && mCurKeyboard == mSymbolsShiftedKeyboard &&
                        mCurKeyboard == mOtherShiftKeyboard && mCurKeyboard == mOtherSymbolKeyboard &&
                        mCurKeyboard == mOtherSymbolShiftKeyboard) {
                    mActiveKeyboard = "en_US";
                    mCurKeyboard = mQwertyKeyboard;
                }
                break;
        }

        return mCurKeyboard;
    }

    /**
     * Clears the strip before showing nextKeyboard; it does not change mCurKeyboard, so each
     * caller assigns that itself.
     */
    private void setLatinKeyboard(MyKeyboard nextKeyboard) {
        clearSuggestions();
        mInputMethodManager.shouldOfferSwitchingToNextInputMethod(getToken());
        myKeyboardView.setKeyboard(nextKeyboard);
    }
    /**
     * Records the last requested state so onStartInputView can skip an unneeded show call.
     */
    @Override
    public void setCandidatesViewShown(boolean shown) {
        super.setCandidatesViewShown(shown);
        isCandidateViewShown = shown;
    }


    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);

    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        mComposing.setLength(0);
        updateCandidates();
        setCandidatesViewShown(false);
        if (myKeyboardView != null) {
            myKeyboardView.closing();
        }

    }

    @SuppressWarnings("deprecation")
    private Drawable getDrawableRes(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return getDrawable(id);
        else
            return getResources().getDrawable(id);
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        try {
            if (myKeyboardView == null) {
                return;
            }
            myKeyboardView.setSubtypeOnSpaceKey(subtype);
            String language = PreferenceUtils.getInstance(getApplicationContext()).getStringValue(Constants.LANGUAGE_PREF, "other");
            if (!language.isEmpty()) {
                switch (language) {
                    case "other":
                        mActiveKeyboard = "other";
                        mCurKeyboard = mOtherKeyboard;
                        break;
                    case "en_US":
                        mActiveKeyboard = "en_US";
                        mCurKeyboard = mQwertyKeyboard;
                        break;
                    default:
                        mActiveKeyboard = "en_US";
                        mCurKeyboard = mQwertyKeyboard;// qwerty keyboard is by default
                        break;
                }
                setLatinKeyboard(mCurKeyboard);

            }
        } catch (RuntimeException runtimeException) {
            Log.d("InputMethodException", runtimeException + "");
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        // candidatesEnd is the end of the composing region. Example: composing "cas" spans 10 to
        // 13; tapping at 5 gives newSelStart 5, not 13, so the buffer is dropped and
        // finishComposingText leaves "cas" in the text as plain text.
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);

        // If the current selection in the text view changes, we should
        // clear whatever candidate text we have.
        if (mComposing.length() > 0 && (newSelStart != candidatesEnd
                || newSelEnd != candidatesEnd)) {
            mComposing.setLength(0);
            updateCandidates();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        if (mCompletionOn) {
            mCompletions = completions;
            // A null completions array clears the strip.
            if (completions == null) {
                setSuggestions(null, null);
                return;
            }

            // Null entries are skipped. Both lists hold the plain text, so picking a completion
            // goes down the String path and stores it as a personal word.
            ArrayList<String> stringList = new ArrayList<>();

            List<Object> objectList = new ArrayList<>();
            for (int i = 0; i < completions.length; i++) {
                CompletionInfo ci = completions[i];
                if (ci != null) {
                    stringList.add(ci.getText().toString());
                    objectList.add(ci.getText().toString());
                }
            }
            setSuggestions(stringList, objectList);
        }
    }


    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }


    /**
     * Commits the buffer with the cursor placed after it, then empties it so updateCandidates
     * clears the strip. An empty buffer does nothing; a null connection throws inside the try and
     * is only printed.
     */
    private void commitTyped(InputConnection inputConnection) {
        try {

            if (mComposing.length() > 0) {
                inputConnection.commitText(mComposing, 1);
                mComposing.setLength(0);
                updateCandidates();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets shift from the editor's cursor caps mode on letter layouts; caps lock keeps it on.
     * Example: after ". " in a field with sentence capitalisation the mode is nonzero and the
     * keyboard shifts; mid-word it is 0 and shift drops.
     */
    private void updateShiftKeyState(EditorInfo attr) {

        InputConnection inputConnection = getCurrentInputConnection();

        if (inputConnection == null || attr == null) {
            return;
        }
        try {
            if ((myKeyboardView != null && mQwertyKeyboard == myKeyboardView
                    .getKeyboard())
                    || (myKeyboardView != null
                    && mOtherKeyboard == myKeyboardView.getKeyboard() && isKeyboardSupportCapsLock)) {
                int caps = getCurrentInputConnection().getCursorCapsMode(
                        attr.inputType);
                boolean shifted = myKeyboardView.isCapsLock() || caps != 0;
                myKeyboardView.setShifted(shifted);
            }
        } catch (RuntimeException runtimeException) {
            Log.d("ContentValues", runtimeException.toString());
        } catch (Exception exception) {
            Log.d("ContentValues", exception.toString());
        }
    }

    /**
     * Takes a code point, so accented letters count as alphabet and are composed.
     */
    private boolean isAlphabet(int i) {
        if (Character.isLetter(i)) {
            return true;
        } else {
            return false;
        }
    }


    private void keyDownUp(int keyEventCode) {
        // Sends a down and up pair so the editor sees a complete key press; there is no null check
        // on the connection.
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    /**
     * 10 becomes an Enter key event and digits become their KEYCODE_0 to KEYCODE_9 events, e.g.
     * '7' (55) gives 55 − 48 + KEYCODE_0 = KEYCODE_7; every other code is committed as one
     * character.
     */
    private void sendKey(int keyCode) {
        switch (keyCode) {
            case 10:
                keyDownUp(KeyEvent.KEYCODE_ENTER);
                break;
            default:
                if (keyCode >= '0' && keyCode <= '9') {
                    keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
                } else {
                    getCurrentInputConnection().commitText(
                            String.valueOf((char) keyCode), 1);
                }
                break;
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        try {
            if (myKeyboardView.isPopupKeyboard()) {
                myKeyboardView.dismissPopupKeyboard();
            }
            // Feedback is played before the key takes effect, for every key except delete.
            playSound(primaryCode);
            // Word separators (except enter) and space commit the composing text

            if (!isAlphabet(primaryCode) && ((isWordSeparator(primaryCode) && primaryCode != 10) || primaryCode == 32)) {
                if (mComposing.length() > 0) {
                    commitTyped(getCurrentInputConnection());
                }

                // Space also empties the strip; the updateCandidates call after sendKey clears it
                // again through the empty buffer.
                if (primaryCode == 32) {
                    clearSuggestions();
                }
                sendKey(primaryCode);
                updateCandidates();
            } else if (primaryCode == 46) {
                mComposing.append('.').append(' ');
                getCurrentInputConnection().setComposingText(mComposing, 1);


                boolean shifted = myKeyboardView.isCapsLock()
                        || !myKeyboardView.isShifted();

                myKeyboardView.setShifted(shifted);

                updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());
                commitTyped(getCurrentInputConnection());
            }else if(primaryCode == 30){
                mComposing.append(",");
                getCurrentInputConnection().setComposingText(mComposing, 1);
                if (mComposing.length() > 0) {
                    commitTyped(getCurrentInputConnection());
                }
            }

            else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                handleBackspace();
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                handleShift();
            } else if (primaryCode == 10) {
                EditorInfo ei = getCurrentInputEditorInfo();
                int imeOptions = ei.imeOptions;
                boolean defaultHandling = false;
                // IME_FLAG_NO_ENTER_ACTION is part of the mask, so a field with that flag lands in
                // default and gets a plain Enter. Example: IME_ACTION_SEARCH alone performs
                // search; with the flag the value no longer equals IME_ACTION_SEARCH. If the
                // editor does not handle the action, Enter is sent instead.
                switch (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        defaultHandling = getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEARCH);
                        if (!defaultHandling) {
                            keyDownUp(KeyEvent.KEYCODE_ENTER);
                        }
                        break;
                    case EditorInfo.IME_ACTION_GO:
                        defaultHandling = getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_GO);
                        if (!defaultHandling) {
                            keyDownUp(KeyEvent.KEYCODE_ENTER);
                        }
                        break;
                    case EditorInfo.IME_ACTION_SEND:
                        defaultHandling = getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEND);
                        if (!defaultHandling) {
                            keyDownUp(KeyEvent.KEYCODE_ENTER);
                        }
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        defaultHandling = getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_NEXT);
                        if (!defaultHandling) {
                            keyDownUp(KeyEvent.KEYCODE_ENTER);
                        }
                        break;
                    default:
                        keyDownUp(KeyEvent.KEYCODE_ENTER);
                }
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {

                handleClose();
                return;
            } else if (primaryCode == -101) {
                handleLanguageSwitch();
                return;

            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && myKeyboardView != null) {
                Keyboards currentKeyboard = myKeyboardView.getKeyboard();

                if (currentKeyboard == mSymbolsKeyboard
                        || currentKeyboard == mSymbolsShiftedKeyboard) {
                    mCurKeyboard = mQwertyKeyboard;
                    setLatinKeyboard(mCurKeyboard);
                } else if (currentKeyboard == mQwertyKeyboard) {
                    mCurKeyboard = mSymbolsKeyboard;
                    setLatinKeyboard(mCurKeyboard);
                    mSymbolsKeyboard.setShifted(false);
                } else if (currentKeyboard == mOtherKeyboard || currentKeyboard == mOtherShiftKeyboard) {
                    mCurKeyboard = mOtherSymbolKeyboard;
                    setLatinKeyboard(mCurKeyboard);
                    mOtherSymbolKeyboard.setShifted(false);
                } else if (currentKeyboard == mOtherSymbolKeyboard || currentKeyboard == mOtherSymbolShiftKeyboard) {
                    mCurKeyboard = mOtherKeyboard;
                    setLatinKeyboard(mCurKeyboard);
                    mOtherKeyboard.setShifted(false);
                }

            } else if (primaryCode == -20000 ){

            } else if (primaryCode == -10000){
                // Opens the emoji panel with this class's insert and backspace listeners.
                showEmojies(onEmojiClickListener, onEmojiBackspaceClickListener);
            } else {
                // Any other code is treated as a character to compose.
                handleCharacter(primaryCode, keyCodes);
            }

        } catch (Exception exception) {
            Log.d("SimpleIME", exception.toString());
        }

    }

    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;

        ic.beginBatchEdit();

        if (mComposing.length() > 0) {
            commitTyped(ic);
        }
        ic.commitText(text, 1);
        ic.endBatchEdit();
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    /**
     * Called by the suggestion adapter. Each branch inserts the chosen text plus a space, then
     * records the choice in Realm in a synchronous transaction on the calling thread.
     */
    private OnCustomSuggestionListener customSuggestionListener = new OnCustomSuggestionListener() {
        @Override
        public void onSelectSuggestion(Object suggestion) {

            // Without a Realm instance the suggestion is not even inserted.
            if (realm == null){
                return;
            }

            if (suggestion instanceof String) {
                pickSuggestionManually((String) suggestion);
                // A plain string suggestion is stored as a new personal word with frequency 1,
                // unless it is stored already. Object suggestions instead get their stored
                // frequency raised by one.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        DictPersonal stored = realm.where(DictPersonal.class).equalTo("word", (String) suggestion).findFirst();
                        if (stored != null) {
                            stored.setFrequency(stored.getFrequency() + 1);
                            return;
                        }
                        // The row id comes from the current row count plus one. Example: with 4
                        // personal words stored, the new word gets rowid 5.
                        int nextID = realm.where(DictPersonal.class).findAll().size() + 1;
                        DictPersonal dictPersonal = new DictPersonal();
                        dictPersonal.setRowid(nextID);
                        dictPersonal.setWord((String) suggestion);
                        dictPersonal.setFrequency(1);

                        realm.insert(dictPersonal);
                    }
                });


            } else if (suggestion instanceof EmojiRealm) {
                // Emoji suggestions are matched back to their stored row by id; dictionary
                // suggestions below by rowid.
                pickSuggestionManually(((EmojiRealm) suggestion).getEmoji());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {


                        EmojiRealm dictItem = realm.where(EmojiRealm.class).equalTo("id", ((EmojiRealm) suggestion).getId()).findFirst();
                        dictItem.setFrequency(dictItem.getFrequency() + 1);
                    }
                });

            } else if (suggestion instanceof DictEng) {

                pickSuggestionManually(((DictEng) suggestion).getWord());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {


                        DictEng dictItem = realm.where(DictEng.class).equalTo("rowid", ((DictEng) suggestion).getRowid()).findFirst();
                        dictItem.setFrequency(dictItem.getFrequency() + 1);
                    }
                });


            } else if (suggestion instanceof DictPersonal) {

                pickSuggestionManually(((DictPersonal) suggestion).getWord());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        DictPersonal dictItem = realm.where(DictPersonal.class).equalTo("rowid", ((DictPersonal) suggestion).getRowid()).findFirst();
                        dictItem.setFrequency(dictItem.getFrequency() + 1);
                    }
                });


            } else if (suggestion instanceof DictOther) {

                pickSuggestionManually(((DictOther) suggestion).getWord());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        DictOther dictItem = realm.where(DictOther.class).equalTo("rowid", ((DictOther) suggestion).getRowid()).findFirst();
                        dictItem.setFrequency(dictItem.getFrequency() + 1);
                    }
                });


            }

        }

    };

    /**
     * The emoji goes into the buffer after any pending word, so both are committed together with
     * no space between them.
     */
    private OnEmojiClickListener onEmojiClickListener = new OnEmojiClickListener() {
        @Override
        public void onEmojiClick(EmojiImageView emojiImageView, Emoji emoji) {
            mComposing.append(emoji.getUnicode());
            commitTyped(getCurrentInputConnection());
        }
    };

    /**
     * Backspace on the emoji panel behaves exactly like the keyboard's delete key.
     */
    OnEmojiBackspaceClickListener onEmojiBackspaceClickListener = new OnEmojiBackspaceClickListener() {
        @Override
        public void onEmojiBackspaceClick(View view) {
            handleBackspace();
        }
    };

    /**
     * Written on Realm's background thread inside the transaction in updateCandidates.
     */
    private RealmResults<DictEng> resultEng = null;
    private RealmResults<DictOther> resultOther = null;
    private RealmResults<DictPersonal> resultPersonal = null;

    /**
     * Looks up suggestions only while a word is being composed and prediction is on; otherwise it
     * clears the strip.
     */
    private void updateCandidates() {
        if (mComposing.length() > 0 && mPredictionOn == true) {

            String word = mComposing.toString();
            if (realm == null){
                try {
                    realm = Realm.getDefaultInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (realm == null) {
                    return;
                }
            }

            // Both lists are filled on Realm's background thread and read in onSuccess, which
            // Realm delivers on the thread that started the transaction.
            final List<Object> originalSuggestions = new ArrayList<>();
            final ArrayList<String> suggestions = new ArrayList<>();
            if (realm.isInTransaction()) {

            } else {

                // Suggestions are looked up off the main thread. originalSuggestions and suggestions
                // are filled inside the transaction and only handed to setSuggestions in onSuccess.
                // If a transaction is already open on this realm, no lookup is made and the current
                // suggestions stay as they are.
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        // Strip order: at most 1 personal word, at most 1 emoji whose name begins
                        // with the word, then up to 3 from lookupSuggestion, then up to 3
                        // dictionary words. Personal and dictionary words only need to contain the
                        // typed text.
                        emojis = realm.where(EmojiRealm.class)
                                .beginsWith("name", word.toLowerCase(), Case.INSENSITIVE)
                                .sort("name", Sort.ASCENDING)
                                .limit(1)
                                .findAll();

                        ArrayList<String> completionList = null;
                        resultPersonal = realm.where(DictPersonal.class)
                                .contains("word", word.toLowerCase(), Case.INSENSITIVE)
                                .sort("frequency", Sort.DESCENDING)
                                .limit(1).findAll();


                        // The dictionary follows the current layout by identity: mQwertyKeyboard
                        // uses DictEng plus lookupSuggestion, the two "other" letter layouts use
                        // DictOther, and symbols layouts get only personal and emoji results.
                        if (mCurKeyboard == mQwertyKeyboard) {
                            resultEng = realm.where(DictEng.class)
                                    .contains("word", word.toLowerCase(), Case.INSENSITIVE)
                                    .sort("frequency", Sort.DESCENDING)
                                    .limit(3).findAll();
                            completionList = lookupSuggestion(word);

                            resultOther = null;
                        } else if (mCurKeyboard == mOtherKeyboard) {
                            resultOther = realm.where(DictOther.class)
                                    .contains("word", word.toLowerCase(), Case.INSENSITIVE)
                                    .sort("frequency", Sort.DESCENDING)
                                    .limit(3).findAll();
                            resultEng = null;
                        } else if (mCurKeyboard == mOtherShiftKeyboard) {
                            resultOther = realm.where(DictOther.class)
                                    .contains("word", word.toLowerCase(), Case.INSENSITIVE)
                                    .sort("frequency", Sort.DESCENDING)
                                    .limit(3).findAll();
                            resultEng = null;
                        } else {
                            resultOther = null;
                            resultEng = null;
                        }


                        if (resultPersonal.size() > 0) {
                            for (int i = 0; i < resultPersonal.size(); i++) {
                                // The new objects, not the query results, are what the strip hands
                                // back to customSuggestionListener, which finds the stored row
                                // again by rowid.
                                DictPersonal dictPersonal = new DictPersonal(resultPersonal.get(i));
                                originalSuggestions.add(dictPersonal);
                                suggestions.add(resultPersonal.get(i).getWord());
                            }
                        }

                        if (emojis.size() > 0) {
                            for (int i = 0; i < emojis.size(); i++) {
                                EmojiRealm emojirealm = new EmojiRealm(emojis.get(i));
                                originalSuggestions.add(emojirealm);
                                suggestions.add(emojis.get(i).getEmoji());
                            }
                        }

                        // Worked count for qwerty: 1 personal + 1 emoji + 3 lookups reaches the
                        // return, giving 5 entries; with only 2 lookups the 3 DictEng words are
                        // added too, giving 7. setSuggestions may then put the typed word first.
                        if (completionList != null) {
                            for (int i = 0; i < completionList.size(); i++) {
                                originalSuggestions.add(completionList.get(i));
                                suggestions.add(completionList.get(i));
                                // after three lookup suggestions the dictionary results are skipped
                                if (i == 2)
                                    return;
                            }
                        }

                        if (resultEng != null && resultEng.size() > 0) {
                            for (int i = 0; i < resultEng.size(); i++) {

                                DictEng dictEng = new DictEng(resultEng.get(i));
                                originalSuggestions.add(dictEng);
                                suggestions.add(resultEng.get(i).getWord());
                            }
                        }

                        if (resultOther != null && resultOther.size() > 0) {
                            for (int i = 0; i < resultOther.size(); i++) {
                                DictOther dictOther = new DictOther(resultOther.get(i));
                                originalSuggestions.add(dictOther);
                                suggestions.add(resultOther.get(i).getWord());

                            }
                        }
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        setSuggestions(suggestions, originalSuggestions);
                    }
                }, new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {

                    }
                });
            }




        } else {

            setSuggestions(null, null);
        }
    }

    /**
     * suggestions must be non-null whenever originalSuggestions is. The typed word is put first
     * when it is not already a suggestion, and originalSuggestions is changed in place. Example:
     * composing "cas" with ["casa", "cassa"] shows "cas", "casa", "cassa".
     */
    public void setSuggestions(final ArrayList<String> suggestions, List<Object> originalSuggestions) {

        // Passing null originalSuggestions clears the strip.
        if (originalSuggestions == null) {
            clearSuggestions();
        }
        // Suggestions are shown only when prediction or the editor's completions are on for this
        // field and the dictionary setting is enabled.
        if ((mPredictionOn || mCompletionOn) && mDictionary && originalSuggestions != null) {
            ArrayList<String> stringSuggestions = new ArrayList<String>();

            if (!suggestions.contains(mComposing.toString())) {
                stringSuggestions.add(mComposing.toString());
                originalSuggestions.add(0, mComposing.toString());
            }

            if (originalSuggestions != null && originalSuggestions.size() > 0) {

                for (int i = 0; i < suggestions.size(); i++) {
                    stringSuggestions.add(suggestions.get(i));
                }


                mSuggestionsAdapter.setSuggestionsList(stringSuggestions, originalSuggestions);

            } else {
                isExtractViewShown();
            }
            if (mSuggestionsAdapter != null) {
                mSuggestionsAdapter.setSuggestionsList(stringSuggestions, originalSuggestions);
            }

        }
    }


    public void clearSuggestions() {
        // With the dictionary setting off the adapter is left untouched.
        if (mDictionary == true) {
            if (mSuggestionsAdapter != null) {
                mSuggestionsAdapter.setSuggestionsList(new ArrayList<String>(), null);
                mSuggestionsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Three cases by buffer length. Example: "cas" becomes composing "ca"; a single "c" is removed
     * by committing empty text over the composing region; an empty buffer sends a DEL key so the
     * editor deletes the character before the cursor.
     */
    private void handleBackspace() {
        final int length = mComposing.length();
        if (length > 1) {
            mComposing.delete(length - 1, length);
            getCurrentInputConnection().setComposingText(mComposing, 1);
            updateCandidates();
        } else if (length > 0) {
            mComposing.setLength(0);
            getCurrentInputConnection().commitText("", 0);
            updateCandidates();
        } else {
            keyDownUp(KeyEvent.KEYCODE_DEL);
        }

        // Once nothing is composed, shift comes back when the cursor sits after a period or at the
        // start of the text; a null text result throws and is ignored by the catch.
        if (mComposing.length() == 0) {
            clearSuggestions();
            try {
                String before = getCurrentInputConnection().getTextBeforeCursor(1, 1).toString();
                if (before.equalsIgnoreCase(".") || before.equalsIgnoreCase("") ) {
                    updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());
                }

            } catch (Exception ex) {

            }
        }
    }

    private void handleShift() {

        if (myKeyboardView == null) {
            return;
        }

        // Letter layouts toggle shift on the view and detect a double tap for caps lock; symbols
        // layouts swap to their other page; mOtherKeyboard without caps-lock support swaps to
        // mOtherShiftKeyboard and back.
        Keyboards currentKeyboard = myKeyboardView.getKeyboard();
        if (mQwertyKeyboard == currentKeyboard
                || (mOtherKeyboard == myKeyboardView.getKeyboard() && isKeyboardSupportCapsLock)) {

            checkToggleCapsLock();
            // Trace: an unshifted tap gives shifted true; a second tap within 600 ms turns caps
            // lock on and shift stays true; the next tap turns caps lock off and flips shift to
            // false.
            boolean shifted = myKeyboardView.isCapsLock()
                    || !myKeyboardView.isShifted();

            myKeyboardView.setShifted(shifted);

        } else if (currentKeyboard == mSymbolsKeyboard) {
            mSymbolsKeyboard.setShifted(true);
            mCurKeyboard = mSymbolsShiftedKeyboard;
            setLatinKeyboard(mCurKeyboard);
            mSymbolsShiftedKeyboard.setShifted(true);
        } else if (currentKeyboard == mSymbolsShiftedKeyboard) {
            mSymbolsShiftedKeyboard.setShifted(false);
            mCurKeyboard = mSymbolsKeyboard;
            setLatinKeyboard(mCurKeyboard);
            mSymbolsKeyboard.setShifted(false);
        } else if (currentKeyboard == mOtherShiftKeyboard) {
            mCurKeyboard = mOtherKeyboard;
            setLatinKeyboard(mCurKeyboard);
            mOtherKeyboard.setShifted(false);
            isShiftPressed = false;
        } else if (currentKeyboard == mOtherKeyboard && !isKeyboardSupportCapsLock) {
            mCurKeyboard = mOtherShiftKeyboard;
            setLatinKeyboard(mCurKeyboard);
            mOtherShiftKeyboard.setShifted(true);
            isShiftPressed = false;
        } else if (currentKeyboard == mOtherSymbolKeyboard) {
            mOtherSymbolKeyboard.setShifted(true);

            mCurKeyboard = mOtherSymbolShiftKeyboard;
            setLatinKeyboard(mCurKeyboard);
            mOtherSymbolShiftKeyboard.setShifted(true);
        } else if (currentKeyboard == mOtherSymbolShiftKeyboard) {
            mOtherSymbolShiftKeyboard.setShifted(false);
            mCurKeyboard = mOtherSymbolKeyboard;
            setLatinKeyboard(mCurKeyboard);
            mOtherSymbolKeyboard.setShifted(false);
        }
    }

    private void handleCharacter(int primaryCode, int[] keyCodes) {
        try {
            // Shift only applies while the input view is on screen; Character.toUpperCase works on
            // code points.
            if (isInputViewShown()) {
                if (myKeyboardView.isShifted()) {
                    primaryCode = Character.toUpperCase(primaryCode);

                }
            }

            // Letters also refresh shift from the cursor, so one capital at a sentence start drops
            // shift for the next letter; other characters leave shift as it is. Any failure drops
            // the key without feedback.
            if (isAlphabet(primaryCode)) {
                mComposing.append((char) primaryCode);
                getCurrentInputConnection().setComposingText(mComposing, 1);
                updateShiftKeyState(getCurrentInputEditorInfo());
                updateCandidates();
            } else {
                // Here is the place where we append special characters such as comma, dot. But no space
                mComposing.append((char) primaryCode);
                getCurrentInputConnection().setComposingText(mComposing, 1);
                updateCandidates();
            }


        } catch (Exception exception) {
        }
    }

    /**
     * Commits the pending word before hiding so it is not lost.
     */
    private void handleClose() {
        commitTyped(getCurrentInputConnection());
        requestHideSelf(0);
        myKeyboardView.closing();
    }

    /**
     * Returns the input window's token, or null before that window exists.
     */
    private IBinder getToken() {
        final Dialog dialog = getWindow();
        if (dialog == null) {
            return null;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        return window.getAttributes().token;
    }

    /**
     * Flips between the two letter layouts and stores the new language, which onCreateInputView,
     * getSelectedSubtype and onCurrentInputMethodSubtypeChanged read. Both checks use
     * currentKeyboard captured first, so the second cannot undo the first; symbols layouts are not
     * switched.
     */
    private void handleLanguageSwitch() {
        Keyboards currentKeyboard = myKeyboardView.getKeyboard();
        if (currentKeyboard == mQwertyKeyboard) {
            myKeyboardView.updateKeyFont(null);
            mCurKeyboard = mOtherKeyboard;
            setLatinKeyboard(mCurKeyboard);
            PreferenceUtils.getInstance(getApplicationContext()).setValue(Constants.LANGUAGE_PREF, "other");
            updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());
        }

        if (currentKeyboard == mOtherKeyboard || currentKeyboard == mOtherShiftKeyboard) {
            myKeyboardView.updateKeyFont(null);
            mCurKeyboard = mQwertyKeyboard;
            setLatinKeyboard(mCurKeyboard);
            PreferenceUtils.getInstance(getApplicationContext()).setValue(Constants.LANGUAGE_PREF, "en_US");
            updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());
        }
    }

    /**
     * Two taps less than 600 ms apart toggle caps lock. Example: a tap at 1000 stores 1000; a tap
     * at 1400 gives 1600 > 1400, so caps lock toggles and the time resets to 0. With caps lock on,
     * the next tap turns it off.
     */
    private void checkToggleCapsLock() {
        long now = System.currentTimeMillis();
        if (mLastShiftTime + 600 > now) {
            myKeyboardView.setCapsLock(!myKeyboardView.isCapsLock());
            mLastShiftTime = 0;
        } else if (myKeyboardView.isCapsLock()) {
            myKeyboardView.setCapsLock(!myKeyboardView.isCapsLock());
            mLastShiftTime = 0;
        } else {
            mLastShiftTime = now;
        }
    }

    private void playSound(int keyCode) {
        boolean specialButton = false;

        switch (keyCode) {
            case Keyboard.KEYCODE_DELETE:
                specialButton = true;
                break;
            default:
                specialButton = false;
                break;
        }
        // Backspace gets neither vibration nor sound, because the method returns before both.
        if (specialButton == true) {
            return;
        } else if (mVibration) {
            try {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(mVibrationAmount);
            } catch (Exception exception) {
                Log.d("SimpleIME", exception.toString());
            }
        }

        if (mSound) {

            this.am = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (this.am != null) {
                this.am.playSoundEffect(AudioManager.FX_KEY_CLICK, mSoundAmount);
            }
        }
    }

    private String getWordSeparators() {
        return mWordSeparators;
    }

    /**
     * A code counts as a separator when its char appears in the resource string read in onCreate.
     */
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) code));
    }

    /**
     * Commits the typed word itself, followed by a space.
     */
    public void pickDefaultCandidate() {

        pickSuggestionManually(mComposing.toString());
    }

    /**
     * commitText replaces the current composing text, so the typed prefix is swapped for the full
     * suggestion. Example: composing "cas", picking "casa" leaves "casa " in the editor.
     */
    public void pickSuggestionManually(String suggestion) {
        mComposing.setLength(0);
        mComposing.append(suggestion+" ");
        commitTyped(getCurrentInputConnection());
        clearSuggestions();
    }

    @Override
    public void swipeRight() {
        // Right swipe only acts while the editor's completions are in use.
        if (mCompletionOn) {
            pickDefaultCandidate();
        }
    }

    @Override
    public void swipeLeft() {
        handleBackspace();
    }

    @Override
    public void swipeDown() {
        handleClose();
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void onPress(int primaryCode) {

        // Key previews are turned off on each press.
        myKeyboardView.setPreviewEnabled(false);
        if (primaryCode == Keyboard.KEYCODE_SHIFT
                || primaryCode == Keyboard.KEYCODE_DELETE
                || primaryCode == Keyboard.KEYCODE_MODE_CHANGE
                || primaryCode == -10000
                || primaryCode == -101
                || primaryCode == 32
                || primaryCode == 10
                || primaryCode == Keyboard.KEYCODE_CANCEL
                || primaryCode == 46
                || primaryCode==30
                ) {
            myKeyboardView.setPreviewEnabled(false);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onWindowShown() {
        // Runs each time the input window appears; the emoji panel is hidden so the keys show
        // first.
        super.onWindowShown();

        hideEmojies();


        // Listener calls and the candidate strip are inside a try so a failure there does not stop
        // the window from showing.
        try {
            MyApplication app = (MyApplication) getApplicationContext();
            if (app.getOnKeyboardStateListener() != null) {
                app.getOnKeyboardStateListener().keyboardOpen();
            }
            isKeyboardOpen = true;
            setCandidatesViewShown(true);
        } catch (Exception e) {

        }
    }


    @Override
    public void onWindowHidden() {
        super.onWindowHidden();

        try {

            // A popup left open would otherwise remain when the window returns.
            if (myKeyboardView.isPopupKeyboard()) {
                myKeyboardView.dismissPopupKeyboard();
            }
            // A null attribute skips the caps check and forces the reset, so any symbols or
            // shifted "other" layout goes back to its letter layout on hide.
            shouldResetToDefaultKeyboard(null);
            MyApplication app = (MyApplication) getApplicationContext();
            if (app.getOnKeyboardStateListener() != null) {
                app.getOnKeyboardStateListener().keyboardClose();
            }
            isKeyboardOpen = false;

        } catch (Exception e) {

        }

    }

    /**
     * Keeps the action bits and IME_FLAG_NO_ENTER_ACTION; throws if no editor is attached.
     */
    public int getImeOptions() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();

        return editorInfo.imeOptions  & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Shows the strip again after a configuration change only while the window is open.
        if (isKeyboardOpen) {
            setCandidatesViewShown(true);
        }
    }

    /**
     * Returns a symbols or shifted layout to letters. Example: mSymbolsShiftedKeyboard becomes
     * mQwertyKeyboard, while mOtherShiftKeyboard and the "other" symbols layouts become
     * mOtherKeyboard.
     */
    private void shouldResetToDefaultKeyboard(EditorInfo attribute) {
        EditorInfo ei = getCurrentInputEditorInfo();
        int caps = 0;
        if (getCurrentInputConnection() != null && ei != null
                && ei.inputType != InputType.TYPE_NULL
                && attribute != null) {

            caps = getCurrentInputConnection()
                    .getCursorCapsMode(attribute.inputType);
        }

        if (caps != 0 || attribute == null) {
            if (mCurKeyboard != mQwertyKeyboard
                    && mCurKeyboard != mOtherKeyboard) {

                if (mCurKeyboard == mSymbolsKeyboard
                        || mCurKeyboard == mSymbolsShiftedKeyboard) {
                    mCurKeyboard = mQwertyKeyboard;
                } else {
                    mCurKeyboard = mOtherKeyboard;
                }
                myKeyboardView.setKeyboard(mCurKeyboard);
            }
        }
    }

    /**
     * Spell-checker results from the session opened in onCreate are not used.
     */
    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
    }
}
