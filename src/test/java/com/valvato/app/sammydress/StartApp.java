/*
 * Walks the app's start-up path. It builds the launcher activity, takes a screenshot, and runs the
 * main looper until that screen starts another activity, repeating until MainActivity is reached.
 * It then waits for the home goods list to fill, captures it, lets three more seconds pass, and
 * captures any extra window that is showing. run() drives the looper with a 30-second limit.
 * show() lays out, draws and saves a view and prints its texts. The shots counter numbers the
 * files, so they sort in capture order.
 */
package com.valvato.app.sammydress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.valvato.app.sammydress.view.activity.system.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not a test; surefire skips it unless named with -Dtest=StartApp): opens the
 * launcher activity against the replacement server, follows each screen it starts until MainActivity shows
 * the home screen, and for each screen shown saves target/start/NN-name.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * The path is relative to the working directory the runner starts in.
     */
    private final File dir = new File("target/start");
    private int shots;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        // Clears pictures from earlier runs, so the numbering starts fresh.
        for (File old : dir.listFiles()) old.delete();
        Context app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Records each activity's decor view, so the final window scan can tell activity windows
        // from dialogs and popups.
        java.util.List<View> activityWindows = new java.util.ArrayList<>();
        while (!(screen instanceof MainActivity)) {
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            activityWindows.add(screen.getWindow().getDecorView());
            if (!(screen instanceof MainActivity)) {
                show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
                Activity from = screen;
                Intent[] started = new Intent[1];
                // A one-element array carries the intent out of the lambda; the wait ends as soon
                // as the screen has started another activity.
                run(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
                next = started[0];
            }
        }
        View decor = screen.getWindow().getDecorView();
        // the home screen: its goods list holds more than its three headers and footer
        run(() -> {
            RecyclerView goods = decor.findViewById(R.id.home_goods_listView);
            return goods != null && goods.isShown() && goods.getAdapter() != null && goods.getAdapter().getItemCount() > 4;
        });
        show("MainActivity-home", decor);
        // what opens over the home screen in the next seconds (the update offer, the sign-in points popup)
        long end = SystemClock.uptimeMillis() + 3000;
        run(() -> SystemClock.uptimeMillis() > end);
        // The window manager lists every root view, including dialog and popup windows; only shown
        // ones that are not activity decors are captured.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!activityWindows.contains(window) && window.isShown()) {
                // Popup window roots have "Popup" in their class name, and the other extra windows
                // are named as dialogs.
                show(window.getClass().getSimpleName().contains("Popup") ? "popup" : "dialog", window);
            }
        }
    }

    /** Keeps the main looper running (its clock moving with it) until the condition holds, 30 s at most. */
    private static void run(BooleanSupplier done) throws InterruptedException {
        // The 30-second deadline uses the wall clock, while each turn also advances the looper's
        // clock by 50 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not get there in 30 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short real sleep gives background threads, such as network calls, time to
            // deliver their results.
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked; an intent naming a class that is not an activity fails later, in
        // buildActivity.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private void show(String name, View root) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // A width of 0 means the root was never laid out, as can happen with extra windows, so it
        // is measured at the exact screen width and at most the screen height.
        if (root.getWidth() == 0) {
            android.util.DisplayMetrics m = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode makes this draw produce real pixels in the bitmap.
        root.draw(new Canvas(bitmap));
        // With two shots already saved, the next file is named, for example,
        // "03-MainActivity-home.png".
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (" + file + ")" + texts);
    }

    private static void collect(View v, StringBuilder texts) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // as a whole.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
