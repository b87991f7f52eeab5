// The host's part of a run under Robolectric: what a phone's system does around the app (its start,
// the content providers first: PhoneInstrumentation). It launches activities from intents (resolved through the
// manifest as the system resolves them), keeps their back stack (launch modes, CLEAR_TOP, finish,
// results; startActivities creates only its last activity, the others when the user comes back to
// them), lets the main looper and the app's threads run until nothing more happens while the clock
// follows the time that passes (the screen drawn each frame), and reads
// the foreground screen (its visible text, a screenshot drawn with View.draw). Intents that no
// activity of the app takes (a store page, a browser) are only recorded. It holds nothing of the
// app itself.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public final class Phone {

    private static final class Entry {
        /** Null until the activity is created (one that startActivities put under its last one). */
        ActivityController<? extends Activity> controller;
        final Class<? extends Activity> type;
        final Entry caller;
        final int requestCode;
        final Intent intent;

        Entry(Class<? extends Activity> type, Entry caller, int requestCode, Intent intent) {
            this.type = type;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }

        Activity activity() {
            return controller == null ? null : controller.get();
        }

        boolean isFinishing() {
            return controller != null && controller.get().isFinishing();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private Activity lastActivity;
    private final Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
    /** Intents that went to other apps (the store, a browser, a share sheet). */
    public final List<Intent> external = new ArrayList<>();

    /** The launcher's intent for the app (MAIN / LAUNCHER). */
    public Intent launcherIntent() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
        }
        return intent;
    }

    /** Starts an activity from an intent as the system does, then runs until idle. */
    public Phone launch(Intent intent) {
        start(intent, null, -1);
        return runUntilIdle();
    }

    public Activity foreground() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Runs the main looper and waits for the app's threads until the screen stays unchanged. */
    public Phone runUntilIdle() {
        long timeout = Long.getLong("start.timeout", 30_000);
        long quiet = Long.getLong("start.quiet", 2_000);
        long deadline = System.currentTimeMillis() + timeout;
        long lastBusy = System.currentTimeMillis();
        long clock = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            PhoneInstrumentation.rethrowUncaught();
            boolean busy = false;
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            // the clock follows the time that passed; the screen is drawn (view animations run as it is)
            long passed = System.currentTimeMillis() - clock;
            clock += passed;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed));
            if (foreground() != null) {
                // The decor view is drawn on every pass whether or not anything was invalidated,
                // where Android's choreographer draws a frame only after an invalidation.
                foreground().getWindow().getDecorView().draw(frame);
            }
            busy |= deliverStarts();
            busy |= removeFinished();
            if (busy) {
                lastBusy = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastBusy > quiet) {
                break;
            } else {
                sleep(50);
            }
        }
        return this;
    }

    /**
     * Starts what the app asked for since the last look. Robolectric records each start twice
     * (plain and with its request code) and hands out the latest first; both are read here in step,
     * then started oldest first (as startActivities orders them) from the activity in front.
     */
    private boolean deliverStarts() {
        List<Intent> intents = new ArrayList<>();
        List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            intents.add(0, intent);
            forResults.add(0, lastActivity == null ? null : shadowOf(lastActivity).getNextStartedActivityForResult());
        }
        Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (int i = 0; i < intents.size(); i++) {
            start(intents.get(i), caller, forResults.get(i) == null ? -1 : forResults.get(i).requestCode);
        }
        return !intents.isEmpty();
    }

    private void start(Intent intent, Entry caller, int requestCode) {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        ActivityInfo info = resolved == null ? null : resolved.activityInfo;
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            try {
                info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A component of the app's own package that the manifest lacks fails here, at the
                // next look at the starts, where Android throws ActivityNotFoundException from the
                // caller's startActivity.
                throw new IllegalStateException("not in the manifest: " + intent.getComponent(), e);
            }
        }
        // An intent that no activity resolves is recorded like one another app takes, where
        // Android's startActivity throws ActivityNotFoundException to the caller.
        if (info == null || !app.getPackageName().equals(info.packageName)) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // All of the app's activities share this one stack: FLAG_ACTIVITY_NEW_TASK counts only
        // together with CLEAR_TASK, and singleInstance gets no task of its own, as it always does
        // on Android.
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) {
                finishTop();
            }
        }
        int existing = indexOf(type);
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        if (existing >= 0 && clearTop) {
            while (stack.size() > existing + 1) {
                finishTop();
            }
        }
        if (PhoneInstrumentation.underTop.remove(intent)) {
            stack.add(new Entry(type, caller, requestCode, intent));
            return;
        }
        if (existing >= 0 && existing == stack.size() - 1 && singleTop) {
            Entry top = stack.get(existing);
            top.controller.pause().newIntent(intent).resume();
            return;
        }
        Entry below = null;
        for (int i = stack.size() - 1; i >= 0 && below == null; i--) {
            below = stack.get(i).controller == null ? null : stack.get(i);
        }
        if (below != null && !below.isFinishing()) {
            below.controller.pause();
        }
        Entry entry = new Entry(type, caller, requestCode, intent);
        stack.add(entry);
        create(entry);
        if (below != null && !below.isFinishing() && !entry.isFinishing()) {
            below.controller.stop();
        }
    }

    private void create(Entry entry) {
        entry.controller = Robolectric.buildActivity(entry.type, entry.intent);
        lastActivity = entry.activity();
        entry.controller.setup();
    }

    private int indexOf(Class<? extends Activity> type) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).type == type && !stack.get(i).isFinishing()) {
                return i;
            }
        }
        return -1;
    }

    private void finishTop() {
        Entry top = stack.remove(stack.size() - 1);
        if (top.controller != null) {
            top.activity().finish();
            top.controller.pause().stop().destroy();
        }
    }

    /** Pops finished activities; the one below comes back and gets the result it asked for. */
    private boolean removeFinished() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            // The finished activity is paused, stopped and destroyed before the one below restarts
            // and gets its result; on Android the one below comes back first and the finished one
            // is stopped and destroyed after it.
            entry.controller.pause().stop().destroy();
            any = true;
            if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
                ShadowActivity result = shadowOf(entry.activity());
                shadowOf(entry.caller.activity()).callOnActivityResult(entry.requestCode, result.getResultCode(), result.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                Entry back = stack.get(stack.size() - 1);
                if (back.controller == null) {
                    create(back);
                } else {
                    back.controller.restart().resume();
                }
            }
        }
        return any;
    }

    /** The foreground activity's windows, bottom first: its own, then its dialogs and pop-ups. */
    public List<View> windows() {
        List<View> views = new ArrayList<>();
        Activity top = foreground();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            for (Object view : new ArrayList<>((List<?>) field.get(instance))) {
                View root = (View) view;
                boolean ours = top != null && (root == top.getWindow().getDecorView() || owner(root.getContext()) == top);
                if (ours && root.isShown() && root.getWidth() > 0) {
                    views.add(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        views.sort(Comparator.comparingInt(view -> view.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) view.getLayoutParams()).type : 0));
        return views;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The text a user sees on the foreground screen, one piece a line. */
    public String visibleText() {
        StringBuilder text = new StringBuilder();
        for (View window : windows()) {
            collectText(window, text);
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        composeText(view, out);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    /** Text of a Compose view, read from its semantics tree (what accessibility reads). */
    private static void composeText(View view, StringBuilder out) {
        try {
            Class<?> root = Class.forName("androidx.compose.ui.platform.ViewRootForTest");
            if (!root.isInstance(view)) {
                return;
            }
            Object owner = root.getMethod("getSemanticsOwner").invoke(view);
            Object node = owner.getClass().getMethod("getUnmergedRootSemanticsNode").invoke(owner);
            composeNodeText(node, out);
        } catch (ReflectiveOperationException | LinkageError e) {
            // not a Compose view, or a Compose without semantics: nothing to read
        }
    }

    private static void composeNodeText(Object node, StringBuilder out) throws ReflectiveOperationException {
        Object config = node.getClass().getMethod("getConfig").invoke(node);
        Class<?> props = Class.forName("androidx.compose.ui.semantics.SemanticsProperties");
        Object instance = props.getField("INSTANCE").get(null);
        Object textKey = props.getMethod("getText").invoke(instance);
        Method getOrNull = Class.forName("androidx.compose.ui.semantics.SemanticsConfigurationKt")
                .getMethod("getOrNull", config.getClass(), textKey.getClass());
        Object texts = getOrNull.invoke(null, config, textKey);
        if (texts instanceof List) {
            for (Object text : (List<?>) texts) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        for (Object child : (List<?>) node.getClass().getMethod("getChildren").invoke(node)) {
            composeNodeText(child, out);
        }
    }

    /** Draws the foreground screen (activity, then its dialogs over a dim) into a PNG. */
    public File screenshot(File file) throws Exception {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            throw new IllegalStateException("no window is shown");
        }
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        base.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            // Every window above the first is drawn centred over the same dim, whatever its
            // gravity, position or dim flag, where Android places each by its layout params and
            // dims only behind windows with FLAG_DIM_BEHIND.
            canvas.drawColor(0x99000000);
            int save = canvas.save();
            canvas.translate((base.getWidth() - window.getWidth()) / 2f, (base.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restoreToCount(save);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
