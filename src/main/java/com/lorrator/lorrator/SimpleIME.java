/*
 * Runs an Android input method that draws a custom soft keyboard, turns its key presses into text
 * in the focused editor, and shows word and emoji suggestions drawn from a Realm database. Key
 * taps arrive in onKey, which routes them to helpers that grow a composing buffer, commit it,
 * switch among seven keyboard layouts, or perform the editor's action. Each change to the
 * composing text runs updateCandidates, which queries emoji, personal and dictionary tables in an
 * asynchronous Realm transaction and hands parallel lists to setSuggestions for the suggestion
 * strip. Picking a suggestion commits it and raises its stored frequency. Layouts are built by
 * initKeyBoards at startup and when the size setting changes, and preferences are read at creation
 * and refreshed through a listener registered on the application.
 */
package com.lorrator.lorrator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.InputMethodService;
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
import com.softkeys.keyboard.R;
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

/**
 * Receives key events from the keyboard view through the action listener methods and spell-check
 * results through the session listener; the view, the layouts and the suggestion adapter are all
 * driven from this one service.
 */
public class SimpleIME extends MyAdMobService implements KeyboardView.OnKeyboardActionListener, SpellCheckerSession.SpellCheckerSessionListener {

    static final boolean PROCESS_HARD_KEYS = true;

    /**
     * Opened in onCreate and closed in onDestroy; it stays null when opening fails, and
     * updateCandidates tries again before each query while onSelectSuggestion does nothing without
     * it.
     */
    Realm realm;
    // Keyboard
    public static MyKeyboard mQwertyKeyboard;
    /**
     * The seven layouts are static and initKeyBoards replaces them all together, and the code
     * tells them apart by reference, so mCurKeyboard and the view must be pointed at the newly
     * built instances after each rebuild.
     */
    public static MyKeyboard mSymbolsKeyboard;
    public static MyKeyboard mSymbolsShiftedKeyboard;
    public static MyKeyboard mOtherKeyboard;
    public static MyKeyboard mOtherShiftKeyboard;
    public static MyKeyboard mOtherSymbolKeyboard;
    public static MyKeyboard mOtherSymbolShiftKeyboard;
    /**
     * Layout the service treats as current; onStartInputView, the shift and mode keys and the
     * language switch set it, and updateCandidates compares it by reference to choose which
     * dictionary to search.
     */
    public static MyKeyboard mCurKeyboard;

    private AudioManager am;
    private Vibrator v;

    /**
     * Holds the language of the letter layout last chosen by getSelectedSubtype or
     * onCurrentInputMethodSubtypeChanged, either "en_US" or "other".
     */
    public static String mActiveKeyboard;
    /**
     * True only in auto-complete text fields while the editor runs fullscreen; it lets
     * onDisplayCompletions show the editor's own completions and lets swipeRight commit the
     * composing word.
     */
    private boolean mCompletionOn;
    Boolean isKeyboardSupportCapsLock = true;
    private long mMetaState;
    /**
     * Width last seen by onInitializeInterface; the layouts are rebuilt there only when
     * getMaxWidth differs from it.
     */
    private int mLastDisplayWidth;
    private CompletionInfo[] mCompletions;
    /**
     * Word being typed: it is shown in the editor as composing text and stays uncommitted until
     * commitTyped, so every path that ends a word must commit or clear it.
     */
    private StringBuilder mComposing = new StringBuilder();
    /**
     * Set per field in onStartInputView: on for text fields, off for password variations and
     * auto-complete fields; updateCandidates queries the database only while it is on.
     */
    private boolean mPredictionOn;
    boolean mSound;
    boolean mVibration;
    /**
     * Suggestions setting; when it is off, setSuggestions and clearSuggestions leave the strip
     * alone.
     */
    boolean mDictionary;
    /**
     * Volume passed to playSoundEffect, read with a default of 1.0.
     */
    private float mSoundAmount;
    /**
     * Duration handed to Vibrator.vibrate, which takes milliseconds.
     */
    private int mVibrationAmount;
    private boolean isShiftPressed = false;
    /**
     * Time of the last shift tap that could start a double tap, or 0 right after caps lock
     * changed; only checkToggleCapsLock reads it.
     */
    private long mLastShiftTime;
    /**
     * Characters read from a string resource; isWordSeparator checks key codes against them.
     */
    private String mWordSeparators;
    /**
     * Created once in onCreateInputView and attached again whenever the input view is rebuilt, so
     * its list outlives a new view.
     */
    private CustomSuggestionAdapter mSuggestionsAdapter;
    private SpellCheckerSession spellCheckerSession;
    /**
     * Mirrors the last value given to the setCandidatesViewShown override.
     */
    private boolean isCandidateViewShown = false;
    private InputMethodManager mInputMethodManager;

    /**
     * True between onWindowShown and onWindowHidden; onConfigurationChanged shows the candidates
     * view again only then.
     */
    private boolean isKeyboardOpen = false;

    private int imeOptions = -1;

    private MyKeyboardView myKeyboardView;

    /**
     * Latest query results, assigned inside the async transaction of updateCandidates and read
     * back within that same transaction.
     */
    private RealmResults<EmojiRealm> emojis;
    private RealmResults<DictEng> resultEng = null;
    private RealmResults<DictOther> resultOther = null;
    private RealmResults<DictPersonal> resultPersonal = null;

    /**
     * Set by onChangeSize; from then on each onEvaluateInputViewShown call builds a new input
     * view.
     */
    private boolean isKeyboardResized = false;

    /**
     * Runs once when the service starts: resolves system services, opens a spell checker session,
     * registers the settings listener on the application, loads the five feedback and suggestion
     * preferences and opens Realm. Preference defaults are sound off, vibration off, suggestions
     * on and full volume.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LOG.CustomLog("MyinputMethodService","onCreate");
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mWordSeparators = getResources().getString(R.string.word_separators);
        final TextServicesManager textServicesManager = (TextServicesManager) getSystemService(
                Context.TEXT_SERVICES_MANAGER_SERVICE);
        // Results arrive through onGetSuggestions and onGetSentenceSuggestions on this service.
        spellCheckerSession = textServicesManager.newSpellCheckerSession(null, Locale.ENGLISH, this, true);
        // The cast needs the application class to be MyApplication; a failure is printed and
        // creation goes on without the listener.
        try {
            ((MyApplication) getApplicationContext()).setOnThemeUpdateListener(onUpdateKeyboardInfoListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSound = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.SOUND_KEY, false);
        mVibration = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.VIBRATION_KEY, false);
        mDictionary = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.SUGGESTIONS_KEY, true);
        mSoundAmount = PreferenceUtils.getInstance(getApplicationContext()).getFloatValue(Constants.SOUND_AMOUNT_KEY, 1.0f);
        mVibrationAmount = PreferenceUtils.getInstance(getApplicationContext()).getIntValue(Constants.VIBRATION_AMOUNT_KEY, Constants.VIBRATION_AMOUNT_DEFAULT);

        // Realm.getDefaultInstance throws when no default configuration is set; the error is
        // dropped and realm stays null, which every user of the field checks.
        try {
            realm = Realm.getDefaultInstance();
        }catch (Exception e){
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
        // Compared by reference so that a listener set by a newer instance of the service is left
        // in place.
        if (app.getOnThemeUpdateListener() == onUpdateKeyboardInfoListener) {
            app.setOnThemeUpdateListener(null);
        }
        super.onDestroy();
    }

    /**
     * The framework calls this before the input view is created and again after configuration
     * changes. On the first call no layouts exist, so they are always built; later calls rebuild
     * only when the available width changed.
     */
    @Override
    public void onInitializeInterface() {
        if (mQwertyKeyboard != null) {
            int displayWidth = getMaxWidth();
            if (displayWidth == mLastDisplayWidth) return;
            mLastDisplayWidth = displayWidth;
        }

        // Size setting from 1 to 5, default 1; initKeyBoards turns it into a fraction of the
        // screen height.
        int size = PreferenceUtils.getInstance(getApplicationContext())
                .getIntValue(Constants.KEYBOARD_SIZE_KEY, 1);
        initKeyBoards(size);
    }

    /**
     * Registered on the application in onCreate; the application calls it when size, theme or
     * feedback settings change.
     */
    private OnUpdateKeyboardInfoListener onUpdateKeyboardInfoListener = new OnUpdateKeyboardInfoListener() {
        @Override
        public void onChangeSize(int size) {
            // The input view built for the old size is replaced on the next
            // onEvaluateInputViewShown.
            isKeyboardResized = true;
            if (myKeyboardView != null) {
                myKeyboardView.updateKeyTextSize();
            }

            // Each step is guarded on its own so a failure in the suggestion strip still lets the
            // layouts be rebuilt.
            try {
                updateSuggestionSize();
            } catch (Exception e) {

            }

            try {

                initKeyBoards(size);
            } catch (Exception e) {
            }
        }

        @Override
        public void onUpdateCandidateBackground() {

            // The view exists only after onCreateInputView, which also creates the adapter, so
            // both are ready inside this check; init and invalidateAllKeys redraw every key with
            // the new theme.
            if (myKeyboardView != null) {
                updateTheme();
                myKeyboardView.init();
                myKeyboardView.invalidateAllKeys();
                mSuggestionsAdapter.updateSuggestionColor();
                LOG.CustomLog("MyinputMethodService","onUpdateCandidateBackground");
            }
        }

        @Override
        public void onUpdateSoundVibrationDictionarySettings() {
            // Reads the same preferences with the same defaults as onCreate, so changed settings
            // apply without restarting the service.
            mSound = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.SOUND_KEY, false);
            mVibration = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.VIBRATION_KEY, false);
            mDictionary = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.SUGGESTIONS_KEY, true);
            mSoundAmount = PreferenceUtils.getInstance(getApplicationContext()).getFloatValue(Constants.SOUND_AMOUNT_KEY, 1.0f);
            mVibrationAmount = PreferenceUtils.getInstance(getApplicationContext()).getIntValue(Constants.VIBRATION_AMOUNT_KEY, Constants.VIBRATION_AMOUNT_DEFAULT);


            LOG.CustomLog("MyinputMethodService","onUpdateSoundVibrationDictionarySettings");
        }
    };

    /**
     * Called by the adapter when a chip is tapped, with the object that setSuggestions placed at
     * the same index as its text. The word or emoji is committed with a trailing space first, then
     * its frequency row is updated in a synchronous transaction on the caller's thread.
     */
    private OnCustomSuggestionListener customSuggestionListener = new OnCustomSuggestionListener() {
        @Override
        public void onSelectSuggestion(Object suggestion) {
            // Without a database even the commit is skipped, so tapping a chip does nothing.
            if (realm == null) return;

            if (suggestion instanceof String) {

                // A plain String is the composing word or an editor completion, so it is learned
                // into the personal dictionary.
                pickSuggestionManually((String) suggestion);

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // A word stored already gets its frequency raised instead of a second row.
                        DictPersonal stored = realm.where(DictPersonal.class).equalTo("word", (String) suggestion).findFirst();
                        if (stored != null) {
                            stored.setFrequency(stored.getFrequency() + 1);
                            return;
                        }

                        // The new rowid is the row count plus one: with four stored words the new
                        // one gets 5.
                        int size = realm.where(DictPersonal.class).findAll().size();
                        DictPersonal dictPersonal = new DictPersonal();
                        dictPersonal.setRowid(size + 1);
                        dictPersonal.setWord((String) suggestion);
                        dictPersonal.setFrequency(1);
                        realm.insert(dictPersonal);
                    }
                });
            } else if (suggestion instanceof EmojiRealm) {
                // The objects in the strip were constructed with new in updateCandidates, so the
                // stored row is looked up by id inside the transaction before its frequency is
                // raised; the three branches below do the same by rowid.
                pickSuggestionManually(((EmojiRealm) suggestion).getEmoji());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        EmojiRealm emojiRealm = realm.where(EmojiRealm.class).equalTo("id", ((EmojiRealm) suggestion).getId()).findFirst();
                        emojiRealm.setFrequency(emojiRealm.getFrequency() + 1);
                    }
                });
            } else if (suggestion instanceof DictEng) {
                pickSuggestionManually(((DictEng) suggestion).getWord());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        DictEng word = realm.where(DictEng.class).equalTo("rowid", ((DictEng) suggestion).getRowid()).findFirst();
                        word.setFrequency(word.getFrequency() + 1);
                    }
                });
            } else if (suggestion instanceof DictPersonal) {
                pickSuggestionManually(((DictPersonal) suggestion).getWord());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        DictPersonal word = realm.where(DictPersonal.class).equalTo("rowid", ((DictPersonal) suggestion).getRowid()).findFirst();
                        word.setFrequency(word.getFrequency() + 1);
                    }
                });
            } else if (suggestion instanceof DictOther) {
                pickSuggestionManually(((DictOther) suggestion).getWord());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        DictOther word = realm.where(DictOther.class).equalTo("rowid", ((DictOther) suggestion).getRowid()).findFirst();
                        word.setFrequency(word.getFrequency() + 1);
                    }
                });
            }
        }
    };

    /**
     * The emoji is appended to the composing buffer and committed at once, so a word typed before
     * it is committed together with it.
     */
    private OnEmojiClickListener onEmojiClickListener = new OnEmojiClickListener() {
        @Override
        public void onEmojiClick(EmojiImageView emojiImageView, Emoji emoji) {
            String unicode = emoji.getUnicode();
            mComposing.append(unicode);
            commitTyped(getCurrentInputConnection());
        }
    };

    /**
     * Backspace in the emoji panel takes the same path as the keyboard's delete key.
     */
    OnEmojiBackspaceClickListener onEmojiBackspaceClickListener = new OnEmojiBackspaceClickListener() {
        @Override
        public void onEmojiBackspaceClick(View view) {
            handleBackspace();
        }
    };

    /**
     * Builds all seven layouts at the full screen width and at a height chosen from the size
     * setting and the orientation, then points mCurKeyboard at the new layout of the same type so
     * the view never keeps a discarded instance.
     */
    private void initKeyBoards(int size) {


        // Display metrics follow the current orientation, so heightPixels is the screen height as
        // the device is now held. For size 2 on a screen 2400 pixels tall in portrait the keyboard
        // gets 2400 × 0.28 = 672 pixels; in landscape with 1080 pixels of height it gets 1080 ×
        // 0.43 = 464.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int heightLandscape = 0, heightPortrait = 0;

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // A size outside 1 to 5 matches no case and leaves both heights at 0.
        switch (size) {
            case 1:
                heightLandscape = (int) (dm.heightPixels * 0.39f);
                heightPortrait = (int) (dm.heightPixels * 0.25f);

                break;
            case 2:
                heightLandscape = (int) (dm.heightPixels * 0.43f);
                heightPortrait = (int) (dm.heightPixels * 0.28f);

                break;
            case 3:

                heightLandscape = (int) (dm.heightPixels * 0.48f);
                heightPortrait = (int) (dm.heightPixels * 0.31f);
                break;
            case 4:
                heightLandscape = (int) (dm.heightPixels * 0.48f);
                heightPortrait = (int) (dm.heightPixels * 0.34f);
                break;

            case 5:

                heightLandscape = (int) (dm.heightPixels * 0.48f);
                heightPortrait = (int) (dm.heightPixels * 0.37f);
                break;
        }


        mQwertyKeyboard = new MyKeyboard(this, R.xml.qwerty_keys_layout, 0, dm.widthPixels, isPortrait ? heightPortrait : heightLandscape, Constants.KEYBOARD_TYPE.KEYBOARD_QWERTY);
        mSymbolsKeyboard = new MyKeyboard(this, R.xml.qwerty_symbols, 0, dm.widthPixels, isPortrait ? heightPortrait : heightLandscape, Constants.KEYBOARD_TYPE.KEYBOARD_SYMBOL_NORMAL);
        mSymbolsShiftedKeyboard = new MyKeyboard(this, R.xml.qwerty_symbols_shift, 0, dm.widthPixels, isPortrait ? heightPortrait : heightLandscape, Constants.KEYBOARD_TYPE.KEYBOARD_SYMBOL_SHIFT);
        mOtherKeyboard = new MyKeyboard(this, R.xml.other_keyboard_layout, 0, dm.widthPixels, isPortrait ? heightPortrait : heightLandscape, Constants.KEYBOARD_TYPE.KEYBOARD_OTHER);
        mOtherShiftKeyboard = new MyKeyboard(this, R.xml.other_shift_keyboard_layout, 0, dm.widthPixels, isPortrait ? heightPortrait : heightLandscape, Constants.KEYBOARD_TYPE.KEYBOARD_OTHER);
        mOtherSymbolKeyboard = new MyKeyboard(this, R.xml.other_symbols, 0, dm.widthPixels, isPortrait ? heightPortrait : heightLandscape, Constants.KEYBOARD_TYPE.KEYBOARD_OTHER_SYMBOL_NORMAL);
        mOtherSymbolShiftKeyboard = new MyKeyboard(this, R.xml.other_symbols_shifted, 0, dm.widthPixels, isPortrait ? heightPortrait : heightLandscape, Constants.KEYBOARD_TYPE.KEYBOARD_OTHER_SYMBOL_SHIFT);

        // Only when a layout was current before, such as after a resize, is its type carried over;
        // the first build starts on the English letters.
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
                // The shifted other layout is built with this same type, so after a rebuild it
                // maps to the unshifted one.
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
        // Before onCreateInputView there is no view; that method sets the layout itself.
        if (myKeyboardView != null)
            myKeyboardView.setKeyboard(mCurKeyboard);
    }

    /**
     * Takes the view pieces from the base class, attaches this service as the key listener,
     * selects the starting layout from the saved language, wires the settings, theme and resize
     * buttons and the horizontal suggestion list, and returns the parent view as the input view.
     */
    @Override
    public View onCreateInputView() {
        super.onCreateInputView();
        LOG.CustomLog("MyinputMethodService","onCreateInputView");
        myKeyboardView = getKeyboardView();
        myKeyboardView.setOnKeyboardActionListener(this);
        String language = PreferenceUtils.getInstance(getApplicationContext()).getStringValue(Constants.LANGUAGE_PREF, "other");
        // A saved value other than "en_US" or "other" leaves the view's layout and mCurKeyboard
        // unchanged.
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
            LOG.CustomLog("MyinputMethodService","onCreateCandidatesView()");
            getBtnSettings().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each button opens HomeActivity marked as coming from the keyboard, with one
                    // more extra naming the screen; FLAG_ACTIVITY_NEW_TASK is required because an
                    // activity started from a service has no task of its own.
                    Intent intent = new Intent(SimpleIME.this, HomeActivity.class);
                    intent.putExtra("isFromKeyboard", true);
                    intent.putExtra("isFromSetting", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            getBtnTheme().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SimpleIME.this, HomeActivity.class);
                    intent.putExtra("isFromKeyboard", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            getBtnResize().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SimpleIME.this, HomeActivity.class);
                    intent.putExtra("isFromKeyboard", true);
                    intent.putExtra("isFromResize", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            getRecyclerView().setLayoutManager(new LinearLayoutManager(SimpleIME.this,
                    LinearLayoutManager.HORIZONTAL, false));

            // Created only once, so rebuilding the view after a resize attaches the same adapter
            // with its current chips.
            if (mSuggestionsAdapter == null)
                mSuggestionsAdapter = new CustomSuggestionAdapter(getApplicationContext(),new ArrayList<>(),customSuggestionListener);
            getRecyclerView().setAdapter(mSuggestionsAdapter);
        } catch (NullPointerException e) {
            Log.d("ContentValues", e.toString());
        }
        return getParentView();
    }

    /**
     * Asked by the framework before the window is shown; after a resize the input view is rebuilt
     * here so the new layout sizes take effect.
     */
    @Override
    public boolean onEvaluateInputViewShown() {
        boolean isShown = super.onEvaluateInputViewShown();
        if (isKeyboardResized) {
            setInputView(onCreateInputView());
        }
        Log.i("STATUS_EVAULALTE", "" + isShown);
        return isShown;
    }

    /**
     * This is the main point where we do our initialization of the input method
     * to begin operating on an application.  At this point we have been
     * bound to the client, and are now receiving all of the detailed information
     * about the target of our edits.
     */
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);

        LOG.CustomLog("MyinputMethodService","onStartInputView");
        // onFinishInput hides the candidates view, so it is shown again for each new field.
        if (!isCandidateViewShown) {
            setCandidatesViewShown(true);
        }

        // Sets the enter key's icon from the editor's action bits.
        myKeyboardView.updateEditorInfoIcon(getImeOptions());

        // A new field starts with no composing word; updateCandidates then finds the buffer empty
        // and clears the strip.
        mComposing.setLength(0);
        updateCandidates();

        // Meta state is kept when the same field restarts input.
        if (!restarting) {
            mMetaState = 0;
        }

        mPredictionOn = false;
        mCompletionOn = false;
        mCompletions = null;

        // The input class picks the layout: numbers, dates, times and phone numbers open the
        // English symbols page, and text or any other class opens the saved language's layout.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                mCurKeyboard = mSymbolsKeyboard;
                break;
            case InputType.TYPE_CLASS_PHONE:
                mCurKeyboard = mSymbolsKeyboard;
                break;
            case InputType.TYPE_CLASS_TEXT:
                mCurKeyboard = getSelectedSubtype();
                mPredictionOn = true;

                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    mPredictionOn = false;
                }
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_URI
                        || variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    mPredictionOn = true;
                }
                // Auto-complete fields get the editor's own completions instead of database
                // predictions, and those are shown only when the editor is fullscreen.
                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    mPredictionOn = false;
                    mCompletionOn = isFullscreenMode();
                }
                updateShiftKeyState(attribute);
                break;
            default:
                mCurKeyboard = getSelectedSubtype();
                updateShiftKeyState(attribute);
        }
        myKeyboardView.setKeyboard(mCurKeyboard);

        // With a caps mode at the cursor, such as at the start of a field, a symbol layout left
        // from earlier is replaced by its letter layout.
        shouldResetToDefaultKeyboard(attribute);

        // The field always starts with shift on: the block sets it when caps lock is on or shift
        // is off, and otherwise it is already on.
        if (myKeyboardView.isCapsLock() || !myKeyboardView.isShifted()) {
            myKeyboardView.setShifted(true);
            updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());


        }
    }

    /**
     * Used where a new sentence should start with a capital. It acts only when the view shows the
     * English letters, or the other letters while isKeyboardSupportCapsLock is set, and leaves
     * shift on; runtime errors from the input connection are logged.
     */
    private void updateShiftKeyStateShiftOnly(EditorInfo attr) {
        try {
            if (attr != null
                    && (myKeyboardView != null && mQwertyKeyboard == myKeyboardView.getKeyboard()
                    || myKeyboardView != null && mOtherKeyboard == myKeyboardView.getKeyboard() && isKeyboardSupportCapsLock)) {
                EditorInfo curInfo = getCurrentInputEditorInfo();
                int caps = 0;
                // For TYPE_NULL editors, which have no text model, caps stays 0 and the input
                // connection is not asked.
                if (curInfo != null && (curInfo.inputType != EditorInfo.TYPE_NULL)) {
                    caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
                }
                myKeyboardView.setShifted(myKeyboardView.isCapsLock() || caps != 0);
                myKeyboardView.setShifted(true);
            }
        } catch (RuntimeException e) {
            Log.d("ContentValues", e.toString());

        }
    }


    /**
     * Returns the letter layout of the saved language but keeps a symbol or shifted layout that
     * belongs to that language. With "en_US" saved and the English symbols page current, that page
     * is returned; with the other letters current, the English letters are.
     */
    private MyKeyboard getSelectedSubtype() {

        mInputMethodManager.getCurrentInputMethodSubtype();
        String language = PreferenceUtils.getInstance(getApplicationContext()).getStringValue(Constants.LANGUAGE_PREF, "other");
        switch (language) {
            case "en_US":
                if (mCurKeyboard != mSymbolsKeyboard && mCurKeyboard != mSymbolsShiftedKeyboard) {
                    mActiveKeyboard = "en_US";
                    mCurKeyboard = mQwertyKeyboard;
                }
                break;
            case "other":
                if (mCurKeyboard != mOtherShiftKeyboard && mCurKeyboard != mOtherSymbolKeyboard && mCurKeyboard != mOtherSymbolShiftKeyboard) {
                    mActiveKeyboard = "other";
                    mCurKeyboard = mOtherKeyboard;
                }
                break;
            default:
                if (mCurKeyboard == mSymbolsKeyboard && mCurKeyboard == mSymbolsShiftedKeyboard && mCurKeyboard == mOtherShiftKeyboard && mCurKeyboard == mOtherSymbolKeyboard && mCurKeyboard == mOtherSymbolShiftKeyboard) {
                    mActiveKeyboard = "en_US";
                    mCurKeyboard = mQwertyKeyboard;
                }
                break;
        }

        return mCurKeyboard;
    }

    /**
     * Every layout switch goes through here, so the suggestion strip is cleared on each change;
     * the view must already exist.
     */
    private void setLatinKeyboard(MyKeyboard nextKeyboard) {

        clearSuggestions();
        mInputMethodManager.shouldOfferSwitchingToNextInputMethod(getToken());

        myKeyboardView.setKeyboard(nextKeyboard);


    }

    /**
     * Recorded so onStartInputView shows the candidates view again only when it was hidden.
     */
    public void setCandidatesViewShown(boolean shown) {
        super.setCandidatesViewShown(shown);
        isCandidateViewShown = shown;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);

    }

    /**
     * This is called when the user is done editing a field.  We can use
     * this to reset our state.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // The uncommitted word is dropped from the buffer, and updateCandidates, seeing it empty,
        // clears the strip.
        mComposing.setLength(0);
        updateCandidates();
        setCandidatesViewShown(false);
        if (myKeyboardView != null)
            myKeyboardView.closing();
    }

    /**
     * Context.getDrawable exists from API 21; older releases use the Resources method.
     */
    private Drawable getDrawableRes(int res) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getDrawable(res) : getResources().getDrawable(res);
    }

    /**
     * Shows the new subtype on the space key, but the layout is taken from the saved language
     * preference, not from the subtype; an unknown value falls back to the English letters and an
     * empty one changes nothing.
     */
    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        try {
            if (myKeyboardView == null) return;
            myKeyboardView.setSubtypeOnSpaceKey(subtype);

            String language = PreferenceUtils.getInstance(getApplicationContext()).getStringValue(Constants.LANGUAGE_PREF, "other");
            if (!language.isEmpty()) {
                switch (language) {
                    case "en_US":
                        mActiveKeyboard = "en_US";
                        mCurKeyboard = mQwertyKeyboard;
                        break;
                    case "other":
                        mActiveKeyboard = "other";
                        mCurKeyboard = mOtherKeyboard;
                        break;
                    default:
                        mActiveKeyboard = "en_US";
                        mCurKeyboard = mQwertyKeyboard;
                        break;
                }
                setLatinKeyboard(mCurKeyboard);
            }
        } catch (RuntimeException e) {
            Log.d("InputMethodException", "" + e);
        }
    }

    /**
     * Deal with the editor reporting movement of its cursor.
     */
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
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

    /**
     * A null array clears the strip; otherwise each non-null completion's text goes into both
     * lists as a String, so tapping it takes the String branch of customSuggestionListener and
     * adds it to the personal dictionary.
     */
    public void onDisplayCompletions(CompletionInfo[] completions) {
        if (mCompletionOn) {
            mCompletions = completions;
            if (completions == null) {
                setSuggestions(null, null);
                return;
            }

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

    /**
     * Outside fullscreen the content top inset is moved to the visible top, so the application's
     * content area is measured against the whole visible keyboard window, candidates strip
     * included.
     */
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    /**
     * Commits the buffer with the cursor placed after it and empties it, which also clears the
     * strip through updateCandidates. An empty buffer is a no-op; a null connection throws inside
     * the try, is printed, and leaves the buffer as it was.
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
     * Helper to update the shift state of our keyboard based on the initial
     * editor state.
     */
    private void updateShiftKeyState(EditorInfo attr) {
        if (getCurrentInputConnection() != null && attr != null) {
            try {
                // && binds tighter than ||, so isKeyboardSupportCapsLock applies only to the other
                // letters; the English letters always qualify.
                if (myKeyboardView != null && mQwertyKeyboard == myKeyboardView.getKeyboard()
                        || myKeyboardView != null && mOtherKeyboard == myKeyboardView.getKeyboard()
                        && isKeyboardSupportCapsLock) {
                    // A non-zero caps mode means the editor wants a capital at the cursor, as at a
                    // sentence start; caps lock keeps shift on regardless.
                    int caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
                    myKeyboardView.setShifted(myKeyboardView.isCapsLock() || caps != 0);
                }
            } catch (RuntimeException e) {
                Log.d("ContentValues", e.toString());
            } catch (Exception e) {
                Log.d("ContentValues", e.toString());
            }
        }
    }

    private boolean isAlphabet(int code) {
        // Takes a code point, so the negative special key codes are never letters.
        return Character.isLetter(code);
    }

    /**
     * A down event followed by an up event, so the editor sees one complete key press; both need a
     * live input connection.
     */
    private void keyDownUp(int keyEventCode) {
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    /**
     * Newline becomes an enter key event and digits become key events: '7' gives '7' - '0' +
     * KEYCODE_0, which is KEYCODE_7. Anything else is committed as a single character.
     */
    private void sendKey(int keyCode) {
        switch (keyCode) {
            case '\n':
                keyDownUp(KeyEvent.KEYCODE_ENTER);
                break;
            default:
                if (keyCode >= '0' && keyCode <= '9') {
                    keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
                } else {
                    getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
                }
                break;
        }
    }


    /**
     * Disables the key preview popup on every press.
     */
    @Override
    public void onPress(int primaryCode) {
        myKeyboardView.setPreviewEnabled(false);
        if (primaryCode == Keyboard.KEYCODE_SHIFT || primaryCode == Keyboard.KEYCODE_DELETE ||
                primaryCode == Keyboard.KEYCODE_MODE_CHANGE || primaryCode == -10000 || primaryCode == -101 || primaryCode == 32 ||
                primaryCode == 10 || primaryCode == Keyboard.KEYCODE_CANCEL || primaryCode == 46 || primaryCode == 30) {
            myKeyboardView.setPreviewEnabled(false);
        }
    }

    @Override
    public void onRelease(int primaryCode) {

    }

    // Implementation of KeyboardViewListener
    public void onKey(int primaryCode, int[] keyCodes) {
        // The whole dispatch is wrapped so any exception is logged and the key dropped. Branch
        // order matters: a code in the separator set is taken by the first branch before the dot
        // and comma branches are checked.
        try {

            if (myKeyboardView.isPopupKeyboard()) {
                myKeyboardView.dismissPopupKeyboard();
            }
            playSound(primaryCode);
            // Newline is excluded so enter reaches the editor action branch, while space counts as
            // a separator whether or not the resource lists it.
            if (!isAlphabet(primaryCode) && (isWordSeparator(primaryCode) && primaryCode != 10 || primaryCode == 32)) {
                if (mComposing.length() > 0) {
                    commitTyped(getCurrentInputConnection());
                }
                if (primaryCode == 32) {
                    // Only space clears the strip here; after any separator updateCandidates
                    // finds nothing composing and clears it as well.
                    clearSuggestions();
                }

                // The pending word is committed first so the separator lands after it.
                sendKey(primaryCode);
                updateCandidates();
            } else if (primaryCode == 46) {

                // The dot key writes a period and a space, switches to shift for the next
                // sentence, then commits it so the text stays in the field.
                mComposing.append(".").append(" ");
                getCurrentInputConnection().setComposingText(mComposing, 1);
                myKeyboardView.setShifted(myKeyboardView.isCapsLock() || !myKeyboardView.isShifted());
                updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());

                commitTyped(getCurrentInputConnection());


            } else if (primaryCode == 30) {

                // The comma key appends a comma to the composing word and commits both: composing
                // "hi" becomes "hi," in the editor.
                mComposing.append(",");
                getCurrentInputConnection().setComposingText(mComposing, 1);

                if (mComposing.length() > 0) {
                    commitTyped(getCurrentInputConnection());
                }

            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                handleBackspace();
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                handleShift();
            } else if (primaryCode == 10) {//Performs the defined input action of the TextView whenever the enter key is pressed.
                // The mask keeps the action bits and the no-enter-action flag; when the editor
                // sets that flag the value matches no case and the default sends a plain enter.
                int imeOptions = getCurrentInputEditorInfo().imeOptions;
                switch (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {

                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NONE:
                        keyDownUp(KeyEvent.KEYCODE_ENTER);
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        // performEditorAction returns false when the connection is no longer
                        // valid, and a plain enter is sent instead.
                        if (!getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_NEXT)) {
                            keyDownUp(KeyEvent.KEYCODE_ENTER);
                        }
                        break;
                    case EditorInfo.IME_ACTION_GO:
                        if (!getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_GO)) {
                            keyDownUp(KeyEvent.KEYCODE_ENTER);
                        }
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (!getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEARCH)) {
                            keyDownUp(KeyEvent.KEYCODE_ENTER);
                        }
                        break;

                    case EditorInfo.IME_ACTION_SEND:
                        if (!getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEND)) {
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
                // language switch key
                handleLanguageSwitch();
                return;

            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && myKeyboardView != null) {
                // Mode change flips between the letter and symbol pages of the current language;
                // from a shifted page the target is the unshifted page of the other kind.
                Keyboards currentKeyboard = myKeyboardView.getKeyboard();
                if (currentKeyboard == mSymbolsKeyboard || currentKeyboard == mSymbolsShiftedKeyboard) {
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
            } else if (primaryCode == -20000) {
                // this key code is ignored

            } else if (primaryCode == -10000) {
                // emoji key
                showEmojies(onEmojiClickListener, onEmojiBackspaceClickListener);
            } else {
                handleCharacter(primaryCode, keyCodes);

            }
        } catch (Exception e) {
            Log.d("SimpleIME", e.toString());
        }
    }

    /**
     * Text from a key that outputs a string is committed after any pending word inside one batch
     * edit, so the editor applies both as one change; shift is then recomputed for the new cursor
     * position.
     */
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
     * Runs after every change to the composing buffer. With a word and prediction on, it queries
     * Realm on a background thread and passes the results to setSuggestions on success; otherwise
     * it clears the strip. If this thread's realm is inside a transaction, nothing happens and the
     * strip keeps its previous chips.
     */
    private void updateCandidates() {
        if (mComposing.length() > 0 && mPredictionOn) {
            final String word = mComposing.toString();
            // Tries again to open Realm when onCreate failed, so suggestions can start working
            // later.
            if (realm == null)
                try {
                    realm = Realm.getDefaultInstance();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            if (realm == null) return;


            // Parallel lists filled on the background thread: display text, and at the same index
            // the object handed back when that chip is tapped.
            final List<Object> originalSuggestions = new ArrayList<>();
            final ArrayList<String> suggestions = new ArrayList<>();

            if (!realm.isInTransaction()) {
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // One emoji whose name starts with the typed word, the alphabetically
                        // first.
                        emojis = realm.where(EmojiRealm.class)
                                .beginsWith("name",word.toLowerCase(), Case.INSENSITIVE).sort("name", Sort.ASCENDING)
                                .limit(1).findAll();

                        // One personal word that contains the typed word anywhere, the most
                        // frequent.
                        resultPersonal = realm.where(DictPersonal.class)
                                .contains("word", word.toLowerCase(), Case.INSENSITIVE).sort("frequency", Sort.DESCENDING)
                                .limit(1).findAll();

                        List<String> nearby = null;
                        // The current layout picks the dictionary: the English letters search
                        // DictEng and add lookupSuggestion results, either other letter layout
                        // searches DictOther, and symbol pages get only personal and emoji
                        // results. Entries are appended in the order personal, emoji, nearby,
                        // dictionary.
                        if (mCurKeyboard == mQwertyKeyboard) {
                            resultEng = realm.where(DictEng.class)
                                    .contains("word", word.toLowerCase(), Case.INSENSITIVE).sort("frequency", Sort.DESCENDING)
                                    .limit(3).findAll();
                            nearby = lookupSuggestion(word);
                            resultOther = null;
                        } else if (mCurKeyboard == mOtherKeyboard) {
                            resultOther = realm.where(DictOther.class)
                                    .contains("word", word.toLowerCase(), Case.INSENSITIVE).sort("frequency", Sort.DESCENDING)
                                    .limit(3).findAll();
                            resultEng = null;
                        } else if (mCurKeyboard == mOtherShiftKeyboard) {
                            resultOther = realm.where(DictOther.class)
                                    .contains("word", word.toLowerCase(), Case.INSENSITIVE).sort("frequency", Sort.DESCENDING)
                                    .limit(3).findAll();

                            resultEng = null;
                        } else {
                            resultOther = null;
                            resultEng = null;
                        }
                        if (resultPersonal.size() > 0) {
                            for (int i = 0; i < resultPersonal.size(); i++) {
                                // A new object is built from each managed result, and
                                // onSelectSuggestion looks the row up again by its key before
                                // writing.
                                DictPersonal personal = new DictPersonal(resultPersonal.get(i));
                                originalSuggestions.add(personal);
                                suggestions.add(resultPersonal.get(i).getWord());
                            }
                        }

                        if (emojis.size() > 0) {
                            for (int i = 0; i < emojis.size(); i++) {
                                EmojiRealm emoji = new EmojiRealm(emojis.get(i));
                                originalSuggestions.add(emoji);
                                suggestions.add(emojis.get(i).getEmoji());
                            }
                        }
                        if (nearby != null) {

                            for (int i = 0; i < nearby.size(); i++) {
                                originalSuggestions.add(nearby.get(i));
                                suggestions.add(nearby.get(i));
                                // after three nearby suggestions the dictionary results are left out
                                if (i == 2) return;
                            }

                        }
                        if (resultEng != null) {
                            if (resultEng.size() > 0) {
                                for (int i = 0; i < resultEng.size(); i++) {
                                    DictEng word = new DictEng(resultEng.get(i));
                                    originalSuggestions.add(word);
                                    suggestions.add(resultEng.get(i).getWord());
                                }
                            }
                        }
                        if (resultOther != null) {
                            if (resultOther.size() > 0) {
                                for (int i = 0; i < resultOther.size(); i++) {
                                    DictOther word = new DictOther(resultOther.get(i));
                                    originalSuggestions.add(word);
                                    suggestions.add(resultOther.get(i).getWord());
                                }
                            }
                        }
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {

                        // Called after the transaction finishes, with the lists the background
                        // step filled.
                        setSuggestions(suggestions, originalSuggestions);

                    }
                }, new Realm.Transaction.OnError() {
                    // Errors are discarded, leaving the strip as it was.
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
     * Takes parallel lists of display text and tap objects. The composing word is put first in
     * both lists unless it is already a suggestion: composing "hel" with "help" and "hello" shows
     * "hel", "help", "hello", so the typed word can be kept as it is.
     */
    public void setSuggestions(ArrayList<String> suggestions, List<Object> originalSuggestions) {

        // A null list clears the strip.
        if (originalSuggestions == null) {
            clearSuggestions();
        }
        // Nothing is shown when both predictions and the editor's completions are off for the
        // field or suggestions are turned off in settings.
        if ((mPredictionOn || mCompletionOn) && mDictionary) {
            if (originalSuggestions != null) {
                ArrayList<String> stringSuggestions = new ArrayList<>();

                if (!suggestions.contains(mComposing.toString())) {
                    stringSuggestions.add(mComposing.toString());
                    originalSuggestions.add(0, mComposing.toString());
                }

                if (originalSuggestions != null && originalSuggestions.size() > 0) {
                    stringSuggestions.addAll(suggestions);
                    mSuggestionsAdapter.setSuggestionsList(stringSuggestions, originalSuggestions);
                } else {
                    isExtractViewShown();
                }

                if (mSuggestionsAdapter != null)
                    mSuggestionsAdapter.setSuggestionsList(stringSuggestions, originalSuggestions);
            }
        }
    }

    /**
     * Empties the adapter's lists and redraws it, only while suggestions are enabled.
     */
    public void clearSuggestions() {
        if (mDictionary) {
            if (mSuggestionsAdapter != null) {

                mSuggestionsAdapter.setSuggestionsList(new ArrayList<String>(), null);
                mSuggestionsAdapter.notifyDataSetChanged();
            }
        }
    }

    private String getWordSeparators() {
        return mWordSeparators;
    }

    /**
     * The key code is narrowed to a char and searched for in the separator string.
     */
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) code));
    }

    /**
     * Commits the composing word followed by a space.
     */
    public void pickDefaultCandidate() {
        pickSuggestionManually(mComposing.toString());
    }

    /**
     * Replaces the buffer with the suggestion plus a space and commits it; commitText replaces the
     * editor's composing region, so with "hel" composing, picking "hello" leaves "hello " in the
     * editor.
     */
    public void pickSuggestionManually(String suggestion) {

        mComposing.setLength(0);
        mComposing.append(suggestion + " ");
        commitTyped(getCurrentInputConnection());

        clearSuggestions();
    }

    /**
     * Swipe right commits the current word only in auto-complete fields.
     */
    public void swipeRight() {
        if (mCompletionOn) {
            pickDefaultCandidate();
        }
    }

    /**
     * Swipe left deletes like backspace, swipe down commits and hides the keyboard, and swipe up
     * does nothing.
     */
    public void swipeLeft() {
        handleBackspace();
    }

    public void swipeDown() {
        handleClose();
    }

    public void swipeUp() {
    }

    /**
     * With more than one composed character the last one is trimmed and the rest shown again, so
     * "abc" becomes "ab". With exactly one, the buffer is emptied and an empty commit replaces the
     * composing region, removing that character. With none, a delete key event goes to the editor.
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
        // Once no word is composed the strip is cleared, and shift is turned on when the character
        // before the cursor is a period or there is none.
        if (mComposing.length() == 0) {

            clearSuggestions();
            try {
                // getTextBeforeCursor can return null; the resulting exception is swallowed.
                String text = getCurrentInputConnection().getTextBeforeCursor(1, 1).toString();
                if (text.equalsIgnoreCase(".") || text.equalsIgnoreCase("")) {

                    updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shift on the letter layouts toggles the view's shift state, with a double tap for caps lock.
     * Symbol pages swap to their shifted page and back. The other letters swap to the separate
     * shifted layout only when isKeyboardSupportCapsLock is false, since that flag otherwise sends
     * them to the first branch.
     */
    private void handleShift() {


        if (myKeyboardView == null) {
            return;
        }

        Keyboards currentKeyboard = myKeyboardView.getKeyboard();
        // As in updateShiftKeyState, && binds first, so the caps-lock flag gates only the other
        // letters.
        if (mQwertyKeyboard == currentKeyboard || mOtherKeyboard == myKeyboardView.getKeyboard() && isKeyboardSupportCapsLock) {
            checkToggleCapsLock();
            // Caps lock forces shift on; otherwise shift flips.
            myKeyboardView.setShifted(myKeyboardView.isCapsLock() || !myKeyboardView.isShifted());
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

    /**
     * Letters are upper-cased while shift is on and the input view is showing, then added to the
     * composing word. After a letter, shift is recomputed from caps lock and the editor's caps
     * mode, which at a mid-word cursor is normally zero, so a single shift applies to one letter.
     * Other characters join the word without touching shift, and all errors are swallowed.
     */
    private void handleCharacter(int primaryCode, int[] keyCodes) {
        try {


            if (isInputViewShown()) {
                if (myKeyboardView.isShifted()) {
                    primaryCode = Character.toUpperCase(primaryCode);
                }
            }
            if (isAlphabet(primaryCode)) {
                mComposing.append((char) primaryCode);
                getCurrentInputConnection().setComposingText(mComposing, 1);
                updateShiftKeyState(getCurrentInputEditorInfo());
                updateCandidates();
            } else {
                mComposing.append((char) primaryCode);
                getCurrentInputConnection().setComposingText(mComposing, 1);
                updateCandidates();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pending text is committed before hiding so the typed word is not lost.
     */
    private void handleClose() {
        commitTyped(getCurrentInputConnection());
        requestHideSelf(0);
        myKeyboardView.closing();
    }

    /**
     * Window token of the input method's dialog, or null when the dialog or its window is missing.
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
     * Flips between the English and other letter layouts and saves the choice as the language
     * preference; from any symbol page nothing changes. The second check uses the layout captured
     * at the start, so switching to other in the first block does not switch straight back.
     */
    private void handleLanguageSwitch() {
        Keyboards current = myKeyboardView.getKeyboard();
        if (current == mQwertyKeyboard) {

            myKeyboardView.updateKeyFont(null);
            mCurKeyboard = mOtherKeyboard;
            setLatinKeyboard(mCurKeyboard);
            PreferenceUtils.getInstance(getApplicationContext()).setValue(Constants.LANGUAGE_PREF, "other");
            updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());

        }
        if (current == mOtherKeyboard || current == mOtherShiftKeyboard) {
            myKeyboardView.updateKeyFont(null);
            mCurKeyboard = mQwertyKeyboard;
            setLatinKeyboard(mCurKeyboard);
            PreferenceUtils.getInstance(getApplicationContext()).setValue(Constants.LANGUAGE_PREF, "en_US");
            updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());
        }
    }

    /**
     * Two shift taps within 600 ms toggle caps lock. A first tap at time t stores t; a second at t
     * + 400 sees t + 600 > t + 400, turns caps lock on and resets the time to 0. The next tap
     * finds caps lock on and turns it off.
     */
    private void checkToggleCapsLock() {
        long now = System.currentTimeMillis();
        if (mLastShiftTime + 600 > now) {
            myKeyboardView.setCapsLock(!myKeyboardView.isCapsLock());
            mLastShiftTime = 0;
        } else {
            if (myKeyboardView.isCapsLock()) {
                myKeyboardView.setCapsLock(!myKeyboardView.isCapsLock());
                mLastShiftTime = 0;
            } else {
                mLastShiftTime = now;
            }
        }
    }

    /**
     * Delete gets no click or vibration. Vibration lasts mVibrationAmount milliseconds, and the
     * click plays at mSoundAmount volume.
     */
    private void playSound(int keyCode) {
        if (keyCode != Keyboard.KEYCODE_DELETE) {

            if (mVibration) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(mVibrationAmount);
                } catch (Exception e) {
                    Log.d("SimpleIME", e.toString());
                }
            }

            if (mSound) {
                am = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (am != null) {
                    am.playSoundEffect(AudioManager.FX_KEY_CLICK, mSoundAmount);
                }
            }
        }

    }

    /**
     * Each time the keyboard window appears, the emoji panel is closed, the application's keyboard
     * state listener is told, and the candidates view is shown again.
     */
    public void onWindowShown() {
        super.onWindowShown();
        hideEmojies();
        try {
            MyApplication myApplication = (MyApplication) getApplicationContext();

            if (myApplication.getOnKeyboardStateListener() != null) {
                myApplication.getOnKeyboardStateListener().keyboardOpen();
            }

            isKeyboardOpen = true;
            setCandidatesViewShown(true);

        } catch (Exception e) {
        }
    }

    /**
     * Uses the same mask as the enter key handling in onKey; throws when no editor is attached.
     */
    public int getImeOptions() {
        return getCurrentInputEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);


    }

    public void onWindowHidden() {
        super.onWindowHidden();
        try {
            if (myKeyboardView.isPopupKeyboard()) {
                myKeyboardView.dismissPopupKeyboard();
            }
            // A null argument makes shouldResetToDefaultKeyboard return any symbol or shifted
            // layout to its letter layout, so the next opening starts on letters.
            shouldResetToDefaultKeyboard(null);
            MyApplication myApplication = (MyApplication) getApplicationContext();
            if (myApplication.getOnKeyboardStateListener() != null) {
                myApplication.getOnKeyboardStateListener().keyboardClose();
            }
            isKeyboardOpen = false;
        } catch (Exception e) {
        }
    }

    /**
     * After a configuration change such as rotation, the candidates view is shown again if the
     * keyboard is open.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isKeyboardOpen)
            setCandidatesViewShown(true);
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {

    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {

    }

    /**
     * Returns to a letter layout when the editor wants a capital at the cursor or when info is
     * null. English symbol pages go to the English letters; any other non-base layout, such as the
     * other symbols or the shifted other letters, goes to the other letters. The base letter
     * layouts are left alone.
     */
    private void shouldResetToDefaultKeyboard(EditorInfo info) {
        EditorInfo curInfo = getCurrentInputEditorInfo();
        int caps = 0;
        if (getCurrentInputConnection() != null && curInfo != null) {
            if (curInfo.inputType != EditorInfo.TYPE_NULL) {
                if (info != null) {
                    caps = getCurrentInputConnection().getCursorCapsMode(info.inputType);
                }
            }
        }
        if (caps != 0 || info == null) {
            if (mCurKeyboard != mQwertyKeyboard && mCurKeyboard != mOtherKeyboard) {
                if (mCurKeyboard == mSymbolsKeyboard || mCurKeyboard == mSymbolsShiftedKeyboard) {
                    mCurKeyboard = mQwertyKeyboard;
                } else {
                    mCurKeyboard = mOtherKeyboard;
                }
                myKeyboardView.setKeyboard(mCurKeyboard);
            }
        }
    }
}
