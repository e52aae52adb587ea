package com.nordelor.keyboard.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.nordelor.keyboard.abtest.AbTestConstants;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.abtest.server.AbTestServer;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.stub.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * The host's starter, not a test: run by the README's start command. It creates the Application from the manifest,
 * starts the stand-in servers that the launcher and the keyboard reach (the store, the A/B config), opens the launcher
 * screen, starts the manifest's input method on a text field, shows its input view and saves a screenshot of each
 * under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The stand-in servers (stubs/) that the launcher and the keyboard reach on their way up, their settings pointed
        // at them: the store, with a few placeholder themes (a plain colour for a preview) on its theme page (328), and
        // the A/B config, asked again as the app asks at its start (before the setting pointed here).
        File root = Files.createTempDirectory("store").toFile();
        StoreServer store = new StoreServer(root).start();
        new File(root, "preview").mkdirs();
        for (int i = 1; i <= 4; i++) {
            Bitmap preview = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
            preview.eraseColor(Color.HSVToColor(new float[]{i * 80f, 0.5f, 0.9f}));
            try (FileOutputStream out = new FileOutputStream(new File(root, "preview/" + (70 + i) + ".png"))) {
                preview.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            store.putApp(328, 70 + i, "com.coolkeyboard.theme.placeholder" + i, "Theme " + i, "theme" + i + ".zip");
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(StoreConfig.PREF_SERVER, store.baseUrl()).commit();
        AbTestServer abTest = new AbTestServer();
        abTest.start();
        app.getSharedPreferences(AbTestConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AbTestConstants.KEY_SERVER_URL, abTest.getUrl()).commit();
        AbTestManager.getInstance(app).request(AbTestConstants.SCENE_ID);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        if (launch == null) {
            System.out.println("No launcher activity in the manifest yet");
        } else {
            Class<? extends Activity> type = built(launch.getComponent().getClassName(), Activity.class);
            if (type != null) {
                activity = Robolectric.buildActivity(type, launch).setup().visible().get();
                // the store's answers come on the main looper
                for (int i = 0; i < 30; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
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
        store.stop();
        abTest.stop();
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
