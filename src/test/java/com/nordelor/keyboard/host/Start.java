package com.nordelor.keyboard.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The host's starter, not a test: run by the README's start command. It creates the Application from the manifest,
 * opens the launcher screen, starts the manifest's input method on a text field, shows its input view and saves a
 * screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        if (launch == null) {
            System.out.println("No launcher activity in the manifest yet");
        } else {
            Class<? extends Activity> type = built(launch.getComponent().getClassName(), Activity.class);
            if (type != null) {
                activity = Robolectric.buildActivity(type, launch).setup().visible().get();
                save(activity.getWindow().getDecorView(), 480, 800, "start-launcher.png");
            }
        }

        Intent ime = new Intent(InputMethod.SERVICE_INTERFACE).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(ime, 0);
        if (services.isEmpty()) {
            System.out.println("No input method in the manifest yet");
            return;
        }
        Class<? extends Service> type = built(services.get(0).serviceInfo.name, Service.class);
        if (type == null) {
            return;
        }
        InputMethodService keyboard = (InputMethodService) Robolectric.buildService(type, ime).create().get();
        EditText field = new EditText(activity != null ? activity : app);
        EditorInfo info = new EditorInfo();
        info.inputType = EditorInfo.TYPE_CLASS_TEXT;
        info.packageName = app.getPackageName();
        InputConnection connection = field.onCreateInputConnection(info);
        // As the system does: the input starts on the field, then the window (with the token the system gives it)
        // is shown, which creates the candidates and input views and starts the input view.
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(connection, info);
        ReflectionHelpers.callInstanceMethod(keyboard.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        keyboard.showWindow(true);
        shadowOf(Looper.getMainLooper()).idle();
        // At the screen's size, which the keyboard sizes its keys to.
        save(keyboard.getWindow().getWindow().getDecorView(), app.getResources().getDisplayMetrics().widthPixels,
                app.getResources().getDisplayMetrics().heightPixels, "start-keyboard.png");
    }

    private static <T> Class<? extends T> built(String name, Class<T> kind) {
        try {
            return Class.forName(name).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            System.out.println(name + " is not in the build yet");
            return null;
        }
    }

    private static void save(View view, int width, int height, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
