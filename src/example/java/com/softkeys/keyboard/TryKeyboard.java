/*
 * Drives one of the two keyboard services end to end under Robolectric, playing the system's side
 * by hand. open creates the service, gives its window a token, answers its hide requests, puts a
 * focused EditText of the chosen input type in a plain activity and starts input on it. type then
 * turns a key string into touches on the keyboard view or clicks on buttons. After each touch or
 * click, edited idles the main looper and reports the field's new selection to the service,
 * remembering it as the old selection for the next report. start runs these steps in that order
 * from system properties, then prints the field, the layout, the suggestion strip and visibility,
 * and saves PNG snapshots.
 */
package com.softkeys.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ImeTracker;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;

import com.softkeys.keyboard.customkeyboardview.MyKeyboard;
import com.softkeys.keyboard.services.MyAdMobService;
import com.softkeys.keyboard.softKeys.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part for one of the keyboards: binds it to a field, shows it, taps keys
 * through its keyboard view and reports what the field and the keyboard show.
 * <p>
 * mvn test -Dtest=TryKeyboard -Dime=italiano|lorrator -Dfield=text|number|phone|password|email|search -Dkeys="ciao mondo"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TryKeyboard {

    /**
     * Set by open; every other method reads it, so open must run first.
     */
    public MyAdMobService service;
    /**
     * The EditText the keyboard types into; open makes a new one on each call.
     */
    public EditText field;
    /**
     * The selection sent as the new selection in the last onUpdateSelection, passed back as the
     * old one in the next; both start at 0, matching a fresh empty field.
     */
    private int selectionStart, selectionEnd;

    @Test
    public void start() throws Exception {
        // Any ime value other than lorrator picks the italiano service, and a missing field
        // property gives the default multi-line text field.
        open("lorrator".equals(System.getProperty("ime")) ? com.lorrator.lorrator.SimpleIME.class
                : com.lorrator.italiano.SimpleIME.class, System.getProperty("field", "text"));
        // With no keys property nothing is typed, so the run only opens the keyboard and reports
        // its first state.
        type(System.getProperty("keys", ""));
        // The cast expects the service to load MyKeyboard layouts into its view.
        MyKeyboard keyboard = (MyKeyboard) service.getKeyboardView().getKeyboard();
        System.out.println("field: [" + field.getText() + "]");
        System.out.println("layout: " + keyboard.getKeyboardType() + " shifted=" + keyboard.isShifted()
                + " capsLock=" + service.getKeyboardView().isCapsLock());
        System.out.println("strip: " + strip());
        System.out.println("shown: " + service.isInputViewShown());
        // FileOutputStream does not create directories, so target must already exist.
        save(service.getParentView(), "target/keyboard.png");
        // Robolectric records activity starts instead of performing them, so an activity the
        // keyboard asked for is read back here, or null if none was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            System.out.println("started: " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
            // HomeActivity is built from the intent whatever component it names; only the printed
            // line shows the name.
            Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            save(home.getWindow().getDecorView(), "target/home.png");
        }
    }

    /**
     * Creates the keyboard service, binds it to a new field of the given kind and shows it.
     */
    public void open(Class<? extends MyAdMobService> ime, String kind) throws Exception {
        // Only onCreate runs here; the service has no field until startInput.
        service = Robolectric.buildService(ime).create().get();
        // setToken is private, so it is reached by reflection, and the soft-input window gets a
        // fresh Binder as its token because no system gives it one here.
        Method setToken = service.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(service.getWindow(), new Binder());
        // The system answers the keyboard's own request to hide by hiding its window.
        Field privileged = InputMethodService.class.getDeclaredField("mPrivOps");
        privileged.setAccessible(true);
        ((InputMethodPrivilegedOperations) privileged.get(service)).set(new IInputMethodPrivilegedOperations.Default() {
            @Override
            public void hideMySoftInput(ImeTracker.Token token, int flags, int reason, AndroidFuture future) {
                service.hideWindow();
                // Completing the future hands the call's result back to the keyboard that asked to
                // hide.
                future.complete(null);
            }
        });

        // The activity is taken through setup and given window focus before it hosts the field.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        field = new EditText(activity);
        activity.setContentView(field);
        field.requestFocus();
        // Unknown kinds, including text, fall to the default: capitalised sentences over several
        // lines. search differs from plain text only in its action, IME_ACTION_SEARCH.
        switch (kind) {
            case "number":
                field.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "phone":
                field.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "password":
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case "email":
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "search":
                field.setInputType(InputType.TYPE_CLASS_TEXT);
                field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                break;
            default:
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        // Input is started on the field, then the window is shown, then queued main-thread work
        // runs, in that order.
        startInput();
        service.showWindow(true);
        idle();
    }

    /**
     * Moves the keyboard to the field as it is now, as the system does when a field gains focus.
     */
    public void startInput() throws Exception {
        // onCreateInputConnection also fills editorInfo from the field and returns the connection
        // the keyboard edits through. Call startInput again after changing the field's type or
        // options so the keyboard sees the change.
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.inputType = field.getInputType();
        editorInfo.imeOptions = field.getImeOptions();
        InputConnection connection = field.onCreateInputConnection(editorInfo);
        // doStartInput is private to InputMethodService, so reflection reaches it; the false
        // passed last marks a first start rather than a restart.
        Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        doStartInput.invoke(service, connection, editorInfo, false);
    }

    /**
     * Taps each character's key, and the named keys and buttons written in braces.
     */
    public void type(String keys) {
        // The first alternative matches a name in braces with an optional space and digits, such
        // as {pick 2}; otherwise any single character matches. Example: "hi{pick 2}" taps h, then
        // i, then calls tap("pick", 2); "{del}" gives n = 0. A brace not followed by a word and a
        // closing brace is tapped as a plain character, and a line break matches neither
        // alternative, so it is skipped; use {enter}.
        Matcher matcher = Pattern.compile("\\{(\\w+) ?(\\d*)}|.").matcher(keys);
        while (matcher.find()) {
            if (matcher.group(1) == null) {
                char c = matcher.group().charAt(0);
                // A comma is tapped as the key with code 30 rather than its own character code;
                // every other character taps the key carrying its own code.
                tapKey(c == ',' ? 30 : c);
            } else {
                tap(matcher.group(1), matcher.group(2).isEmpty() ? 0 : Integer.parseInt(matcher.group(2)));
            }
        }
    }

    /**
     * n counts from 1 and is used only by pick and face.
     */
    private void tap(String name, int n) {
        View view = service.getParentView();
        switch (name) {
            case "shift": tapKey(-1); break;
            case "del": tapKey(-5); break;
            case "enter": tapKey(10); break;
            case "sym": tapKey(-2); break;
            case "lang": tapKey(-101); break;
            case "emoji": tapKey(-10000); break;
            case "close": tapKey(-3); break;
            case "pick":
                // The strip is scrolled and the looper idled first so that the holder at that
                // position exists before it is looked up.
                service.getRecyclerView().scrollToPosition(n - 1);
                idle();
                click(service.getRecyclerView().findViewHolderForAdapterPosition(n - 1).itemView);
                break;
            // The n-th emoji of the grid, which holds children only once showEmojies has filled
            // it.
            case "face": click(((ViewGroup) view.findViewById(R.id.emoji_grid)).getChildAt(n - 1)); break;
            case "facedel": click(view.findViewById(R.id.emoji_delete)); break;
            case "abc": click(view.findViewById(R.id.emoji_abc)); break;
            case "settings": click(service.getBtnSettings()); break;
            case "theme": click(service.getBtnTheme()); break;
            case "resize": click(service.getBtnResize()); break;
            // Any name not listed fails the run with this message.
            default: throw new IllegalArgumentException("no key {" + name + "}");
        }
    }

    /**
     * Touches the centre of the key with that code (or its lower case) on the layout showing.
     */
    public void tapKey(int code) {
        // Touch coordinates are in the view's own frame, so its padding is added to each key's
        // position in the layout. Example: a key at x 100, 80 wide, with left padding 8, is
        // touched at x 148.
        View view = service.getKeyboardView();
        for (Keyboard.Key key : service.getKeyboardView().getKeyboard().getKeys()) {
            // The first key whose primary code equals the code or its lower case is used, so 'A'
            // taps the 'a' key and the layout's shift state decides the case typed.
            if (key.codes[0] == code || key.codes[0] == Character.toLowerCase(code)) {
                float x = key.x + key.width / 2f + view.getPaddingLeft();
                float y = key.y + key.height / 2f + view.getPaddingTop();
                long now = SystemClock.uptimeMillis();
                // A down and an up at the same point 10 ms apart, sharing one gesture start time,
                // make a single tap.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
                edited();
                return;
            }
        }
        // Fails naming the layout showing, which helps when a key lives on another layout, such as
        // the symbols one.
        throw new IllegalArgumentException("no key " + code + " on " + ((MyKeyboard) service.getKeyboardView().getKeyboard()).getKeyboardType());
    }

    private void click(View view) {
        // performClick runs the click listener directly, without a touch; the edit is then
        // reported like a key tap.
        view.performClick();
        edited();
    }

    /**
     * Idles the main looper, then tells the keyboard where the selection and composing span now
     * are, as the system does after each edit.
     */
    private void edited() {
        // The first idle lets work posted by the tap run, so the field holds its new text and
        // selection before they are read.
        idle();
        int start = Selection.getSelectionStart(field.getText());
        int end = Selection.getSelectionEnd(field.getText());
        // Arguments are old selection, new selection, then the composing span, whose bounds are -1
        // when nothing is composing.
        service.onUpdateSelection(selectionStart, selectionEnd, start, end,
                BaseInputConnection.getComposingSpanStart(field.getText()),
                BaseInputConnection.getComposingSpanEnd(field.getText()));
        selectionStart = start;
        selectionEnd = end;
        // Runs anything the service posted while handling the update.
        idle();
    }

    public void idle() {
        // Runs the tasks currently due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The suggestion strip's items, as its adapter shows them.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List<String> strip() {
        RecyclerView strip = service.getRecyclerView();
        RecyclerView.Adapter adapter = strip.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item is bound into a fresh holder of view type 0 instead of read from the
            // laid-out strip, so items scrolled out of sight are listed too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, 0);
            adapter.bindViewHolder(holder, i);
            items.add(((TextView) holder.itemView).getText().toString());
        }
        return items;
    }

    private static void save(View view, String path) throws IOException {
        // A view never laid out, width 0, is measured at exactly 1080 pixels wide and as tall as
        // it asks, then laid out at the origin; a view already laid out keeps its size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
