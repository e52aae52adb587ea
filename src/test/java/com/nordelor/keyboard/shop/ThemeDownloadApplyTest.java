/*
 * Runs a theme through the store against a local StoreServer. A theme package is built with aapt
 * into a temp directory, the server lists it, and the app's store-server preference points at the
 * server. From the store page (shop type 0), the first item's detail page is opened, and its
 * bottom button is clicked once to download until the label turns to the apply text, then clicked
 * again to apply. The theme must then be both the current theme and the skin of a newly created
 * EngineKeyboard. A second test, under the sw720dp qualifier, expects exactly one list item.
 * waitFor is the polling helper both tests use.
 */
package com.nordelor.keyboard.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.stub.StoreServer;
import com.nordelor.keyboard.theme.ThemeManager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** A theme of the store's main page is opened, downloaded from the store server and applied; the keyboard takes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ThemeDownloadApplyTest {

    /**
     * The same package name is written into the built manifest and into the server's listing;
     * isPackageAvailable looks it up by this name.
     */
    private static final String THEME = "com.coolkeyboard.theme.blue";
    /**
     * Shared with tearDown, so the server stops even when an assertion fails.
     */
    private StoreServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void storeThemeIsDownloadedAppliedAndReachesTheKeyboard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("store").toFile();
        // The zip is written into the server's root under the file name later passed to putApp.
        themePackage(new File(root, "blue.zip"));
        server = new StoreServer(root).start();
        server.putApp(328, 71, THEME, "Blue", "blue.zip");
        // commit writes synchronously, so the store page reads the local server's URL from its
        // first request.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();
        ActivateController.activate(context);

        // the store's main page lists the theme; a tap opens its detail
        LocalAppDetailActivity shop = Robolectric.buildActivity(LocalAppDetailActivity.class,
                new Intent(context, LocalAppDetailActivity.class).putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 0))
                .setup().get();
        ListView list = themeList(shop);
        // A row view is made from the adapter only to pass to the click callback, for position 0
        // with id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The detail intent is read from the store activity's shadow, as that activity started it.
        Intent detail = shadowOf(shop).getNextStartedActivity();
        LocalAppDetailActivity page = Robolectric.buildActivity(LocalAppDetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View download = page.findViewById(R.id.theme_detail_view_bottom_download);
        TextView label = page.findViewById(R.id.theme_detail_view_bottom_pay_text);
        // Before the download, the bottom label shows the download text; this confirms the test
        // starts from a theme that is not yet downloaded.
        assertEquals(context.getString(R.string.theme_to_download), label.getText().toString());

        download.performClick();
        String apply = context.getString(R.string.play_detail_set_theme_active);
        // Boolean.TRUE is only a non-null marker that ends the polling; null keeps it going.
        waitFor(() -> apply.equals(label.getText().toString()) ? Boolean.TRUE : null);
        assertTrue(ZipManager.getInstance().getPackageManager(1).isPackageAvailable(THEME));

        // Under Robolectric, SystemClock.sleep moves the virtual clock forward one second rather
        // than blocking, so the second click comes a virtual second after the first.
        SystemClock.sleep(1000);
        download.performClick();
        assertEquals(THEME, ThemeManager2.getInstance().getCurrentTheme());

        // A new keyboard is created after the apply, and its skin must already carry the applied
        // theme.
        EngineKeyboard keyboard = new EngineKeyboard();
        assertEquals(THEME, keyboard.keyboard.getKeyboardManager().getSkinManager().getSkinWrapper().themePackageName);
    }

    /** On a tablet (pad mode, its key and candidate sizes from the screen) the store's main page lists the theme too. */
    @Test
    @Config(qualifiers = "sw720dp")
    public void storeThemePageOpensOnATablet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No zip is placed in this root; the test reads only the listing, not a download.
        server = new StoreServer(Files.createTempDirectory("store").toFile()).start();
        server.putApp(328, 71, THEME, "Blue", "blue.zip");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();

        LocalAppDetailActivity shop = Robolectric.buildActivity(LocalAppDetailActivity.class,
                new Intent(context, LocalAppDetailActivity.class).putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 0))
                .setup().get();
        assertEquals(1, themeList(shop).getAdapter().getCount());
    }

    /** The store page's theme list once it holds the server's themes. */
    private static ListView themeList(LocalAppDetailActivity shop) throws Exception {
        final View decor = shop.getWindow().getDecorView();
        // A non-null result is the list, and only once its adapter holds at least one item.
        return waitFor(() -> {
            ListView l = (ListView) decor.findViewById(R.id.theme_shop_list);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
        });
    }

    private static <T> T waitFor(Callable<T> check) throws Exception {
        T value = null;
        // At most 6000 rounds with a 10 ms sleep each, at least a minute of wall clock. The check
        // runs after each idle of the main looper.
        for (int i = 0; i < 6000 && value == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            value = check.call();
            Thread.sleep(10);
        }
        // If value is still null after every round, the test fails with "timed out".
        assertNotNull("timed out", value);
        return value;
    }

    /** A theme package of its own name, made by aapt as the build makes the app's. */
    private static void themePackage(File out) throws Exception {
        // Builds a resources-only package: a manifest declaring only the package name and one
        // string, theme_name. aapt must be on the PATH and framework-res.apk must be at the fixed
        // path, and any non-zero exit code fails the assertion; inheritIO sends aapt's output to
        // the test log.
        File dir = Files.createTempDirectory("theme").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + THEME + "\"><application/></manifest>").getBytes("UTF-8"));
        File values = new File(dir, "res/values");
        values.mkdirs();
        Files.write(new File(values, "strings.xml").toPath(),
                "<resources><string name=\"theme_name\">Blue</string></resources>".getBytes("UTF-8"));
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-S", new File(dir, "res").getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }
}
