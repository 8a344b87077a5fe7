/*
 * Drives the host app's main and settings screens under Robolectric, against the feed and stats
 * servers that a new TestEnv starts for each test and stops after it. Navigation is checked by
 * taking the next started intent from the activity's shadow, asserting its target, and building
 * the next screen from that same intent. startMain returns only once the news list shows an
 * expected first title, so later steps run with channel data loaded. Settings tests mostly build
 * InfoActivity directly and act through its views.
 */
package com.belnebex.cricpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.belnebex.cricpro.Activity.AboutUsActivity;
import com.belnebex.cricpro.Activity.InfoActivity;
import com.belnebex.cricpro.Activity.MainActivity;
import com.belnebex.cricpro.Activity.WebViewActivity;
import com.belnebex.cricpro.Utils.SharedPref;
import com.ixnevo.flow.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new TestEnv();
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    private MainActivity startMain(Intent intent, String firstTitle) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The list fills asynchronously from the feed server; waitUntil keeps idling the main
        // looper until the first title matches, and fails after its time limit.
        TestEnv.waitUntil(() -> firstTitle.equals(firstTitle(main)));
        return main;
    }

    private static String firstTitle(Activity a) {
        RecyclerView list = a.findViewById(com.ixnevo.flow.R.id.rv_news);
        // A missing list, or rows without a title view, give null instead of throwing, so the wait
        // simply polls again.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(com.ixnevo.flow.R.id.tv_title);
            if (title != null) {
                return title.getText().toString();
            }
        }
        return null;
    }

    /**
     * Each call consumes the next recorded start, so two calls in a row check two different
     * launches; with none recorded, the null intent fails the test.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static InfoActivity info() {
        return Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    private static String locale(Context c) {
        // Only the language part of the first configured locale, such as "ta", is compared.
        return c.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Creates parent folders first for nested paths; setLength then makes a file of the exact size
     * without writing its bytes.
     */
    private static void writeBytes(File file, long size) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
    }

    private Intent launchIntent() {
        // The intent a launcher would use, so startup follows the same path as a real start.
        return env.app.getPackageManager().getLaunchIntentForPackage(env.app.getPackageName());
    }

    @Test
    public void startLoadsChannelOneIntoTheList() throws Exception {
        startMain(launchIntent(), "Five catches that changed the final");
    }

    @Test
    public void settingsShowVersionCacheSizeAndSavedLanguage() throws Exception {
        MainActivity main = startMain(launchIntent(), "Five catches that changed the final");
        // Index 2 is saved before settings open, so the screen must read it when it is created.
        SharedPref.setLanguageCode(main, 2);
        // 1536 * 1024 bytes is 1,572,864, one and a half megabytes.
        writeBytes(new File(main.getCacheDir(), "big"), 1536 * 1024);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The first toolbar menu item is expected to open settings.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, next(main, InfoActivity.class)).setup().get();
        assertEquals("1.0", ((TextView) info.findViewById(R.id.txtAppVesion)).getText().toString());
        // 1.5 MB shows whole megabytes only
        assertEquals("1 MB", ((TextView) info.findViewById(R.id.txtCacheSize)).getText().toString());
        int pink = info.getResources().getColor(R.color.pink);
        int[] ids = {R.id.btnEnglish, R.id.btnHindi, R.id.btnMarathi, R.id.btnTamil};
        for (int i = 0; i < ids.length; i++) {
            // Only the button at the saved index 2 shows the pink text colour; the other three
            // must not.
            assertEquals(i == 2, ((Button) info.findViewById(ids[i])).getCurrentTextColor() == pink);
        }
    }

    @Test
    public void languageButtonStoresSwitchesAndRestarts() throws Exception {
        InfoActivity info = info();
        // A direct tap saves the choice at once, with no confirmation dialog.
        info.findViewById(R.id.btnHindi).performClick();
        assertEquals(1, SharedPref.getLanguageCode(info));
        // Both the index 1 and the code "hi" are stored, and the screen's own resources switch to
        // that language before it finishes.
        assertEquals("hi", SharedPref.getLanguageLocalizationCode(info));
        assertEquals("hi", locale(info));
        assertTrue(info.isFinishing());
        Intent restart = next(info, MainActivity.class);
        // CLEAR_TASK means the restarted main screen replaces the old back stack rather than
        // sitting above it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The expected first title and toolbar title are Hindi text, so both the feed content and
        // the app's strings follow the new language.
        MainActivity main = startMain(restart, "भारत ने आखिरी ओवर में सीरीज़ जीती");
        assertEquals("क्रिकप्रो", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void languageAlertYesStoresAndRestartsNoOnlyCloses() {
        InfoActivity info = info();
        // The name, code and index of the offered language go in; nothing is stored until the
        // dialog is answered.
        info.alertForLanguageChange("Tamil", "ta", 3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the click posted, such as the dismiss, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The index stays at its default 0, no screen starts, and settings stay open.
        assertEquals(0, SharedPref.getLanguageCode(info));
        assertNull(shadowOf(info).getNextStartedActivity());
        assertFalse(info.isFinishing());

        info.alertForLanguageChange("Tamil", "ta", 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes stores index 3 and switches to "ta", then restarts the main screen just as a direct
        // tap does.
        assertEquals(3, SharedPref.getLanguageCode(info));
        assertEquals("ta", locale(info));
        next(info, MainActivity.class);
    }

    @Test
    public void clearCacheRemovesFilesAndSubFoldersAndShowsTheNewSize() throws Exception {
        File file = new File(env.app.getCacheDir(), "a.tmp");
        File nested = new File(env.app.getCacheDir(), "sub/b.tmp");
        // 2 << 20 is 2,097,152 bytes, exactly 2 MB; the 10 nested bytes do not change the
        // whole-megabyte figure.
        writeBytes(file, 2 << 20);
        writeBytes(nested, 10);
        InfoActivity info = info();
        TextView size = info.findViewById(R.id.txtCacheSize);
        assertEquals("2 MB", size.getText().toString());
        // Clearing must also delete the sub folder's file and refresh the same size view in place.
        info.findViewById(R.id.txtClearCache).performClick();
        assertFalse(file.exists());
        assertFalse(nested.exists());
        assertEquals("0 MB", size.getText().toString());
    }

    @Test
    public void shareSendsTextWithStoreLink() {
        InfoActivity info = info();
        info.findViewById(R.id.txtShare).performClick();
        // The share intent is checked by its action, type and text; the text is the share string
        // followed by a space and the store link.
        Intent send = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(info.getString(R.string.shareAppContent)
                + " https://play.google.com/store/apps/details?id=com.belnebex.cricpro&hl=en", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyOpensWebViewWithTitleAndUrl() {
        InfoActivity info = info();
        info.findViewById(R.id.txtPrivacyPolicy).performClick();
        Intent intent = next(info, WebViewActivity.class);
        // The url extra is whatever the settings screen chose; the check is that WebViewActivity
        // loads exactly that url and shows the title extra on its toolbar.
        String url = intent.getStringExtra("url");
        assertEquals("Privacy Policy", intent.getStringExtra("title"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Privacy Policy", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aboutUsOpens() {
        InfoActivity info = info();
        info.findViewById(R.id.txtAboutUs).performClick();
        // Passes if the about screen's full setup runs without throwing.
        Robolectric.buildActivity(AboutUsActivity.class, next(info, AboutUsActivity.class)).setup();
    }

    @Test
    public void upClosesSettings() {
        InfoActivity info = info();
        // android.R.id.home is the toolbar's up button.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void configurationChangeReappliesSavedLanguage() {
        App app = (App) env.app;
        SharedPref.setLanguageLocalizationCode(app, "ta");
        // A copy of the current configuration is passed as if the system had changed it; App must
        // apply the saved "ta" locale again so string resources resolve in that language.
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        assertEquals("ta", locale(app));
        assertEquals("அமைப்புகள்", app.getString(R.string.setting));
    }

    @Test
    public void deleteDirRemovesNestedFoldersAndFailsOnMissingPath() throws Exception {
        File root = new File(env.app.getFilesDir(), "root");
        writeBytes(new File(root, "a/b/c.txt"), 1);
        writeBytes(new File(root, "d.txt"), 1);
        // deleteDir returns true after removing files, nested folders and the root itself, and
        // false once the path is gone.
        assertTrue(InfoActivity.deleteDir(root));
        assertFalse(root.exists());
        assertFalse(InfoActivity.deleteDir(root));
    }
}
