/*
 * Robolectric tests that drive the main screen and the screens it opens: password generation and
 * its settings, the accept flow through IntroToWrite to ScanTag, the drawer, the intro, support
 * mail, the crash report and the one-time hints. start brings a screen through its whole start-up.
 * next checks and opens whatever screen the last one started. skipIntros flips the SKIPINTROS
 * preference that the flows read.
 */
package eu.garrivel.software.nfpass;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * setup runs create, start and resume and makes the window visible, so views can be clicked at
     * once.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each call moves on to the next started
        // screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The new screen gets exactly the intent that was started, extras included.
        return Robolectric.buildActivity(screen, next).setup();
    }

    static void skipIntros(boolean skip) {
        // commit writes synchronously, so the next click already sees the value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("SKIPINTROS", skip).commit();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void fabGeneratesPasswordOfSeekBarLengthFromSetChosenInSettings() {
        MainScreen main = start(MainScreen.class, null);
        SeekBar bar = (SeekBar) main.findViewById(R.id.seekbar1);
        // The seek bar starts at 30 and the label shows progress over its maximum of 35.
        assertEquals(30, bar.getProgress());
        assertEquals("30 / 35", text(main, R.id.sbval));
        bar.setProgress(35);
        assertEquals("35 / 35", text(main, R.id.sbval));
        main.findViewById(R.id.fab).performClick();
        String password = text(main, R.id.passGenResultTitleres);
        // The test expects SCHARS, on by default, to bring in a character outside letters and
        // digits.
        assertEquals(35, password.length());
        assertFalse(password.matches("[A-Za-z0-9]*"));

        // The settings screen is started only to reach its checkboxes, whose checked state
        // reflects the defaults in the XML.
        Settingse settings = start(Settingse.class, null);
        CheckBoxPreference schars = (CheckBoxPreference) settings.findPreference("SCHARS");
        assertTrue(schars.isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("SKIPINTROS")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("SERVICE")).isChecked());
        // setChecked saves to the default shared preferences, which the next fab click reads, so
        // the result drops to letters and digits only.
        schars.setChecked(false);
        main.findViewById(R.id.fab).performClick();
        assertTrue(text(main, R.id.passGenResultTitleres).matches("[A-Za-z0-9]{35}"));
    }

    @Test
    public void acceptRefusesAnEmptyFieldAndOpensIntroToWriteOrScanTag() {
        MainScreen main = start(MainScreen.class, null);
        // An empty result field must give a toast and start nothing.
        main.findViewById(R.id.passGenAccept).performClick();
        assertEquals(main.getString(R.string.plsgenpassfirst), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) main.findViewById(R.id.passGenResultTitleres)).setText("s3cret");
        main.findViewById(R.id.passGenAccept).performClick();
        // peek leaves the intent in place so next can still consume it below.
        Intent intro = shadowOf(main).peekNextStartedActivity();
        // Pre 12 and Gen carry the password into IntroToWrite, which must pass it on to ScanTag as
        // Prev 6 and Gen1.
        assertEquals(12, intro.getIntExtra("Pre", 0));
        assertEquals("s3cret", intro.getStringExtra("Gen"));
        IntroToWrite introToWrite = next(main, IntroToWrite.class).get();
        introToWrite.findViewById(R.id.fabwritecontinue).performClick();
        Intent scan = shadowOf(introToWrite).getNextStartedActivity();
        assertEquals(ScanTag.class.getName(), scan.getComponent().getClassName());
        assertEquals(6, scan.getIntExtra("Prev", 0));
        assertEquals("s3cret", scan.getStringExtra("Gen1"));

        // With intros skipped, the same click goes straight to ScanTag with the same extras.
        skipIntros(true);
        main.findViewById(R.id.passGenAccept).performClick();
        scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanTag.class.getName(), scan.getComponent().getClassName());
        assertEquals(6, scan.getIntExtra("Prev", 0));
        assertEquals("s3cret", scan.getStringExtra("Gen1"));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainScreen main = start(MainScreen.class, null);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nvView);
        // items and screens are parallel arrays: item i must open screen i.
        int[] items = {R.id.nav_first_fragment, R.id.nav_second_fragment, R.id.nav_third_fragment,
                R.id.nav_fourth_fragment, R.id.nav_about, R.id.nav_support, R.id.nav_tools};
        Class<?>[] screens = {DecryptTagStart.class, Intro.class, Settingse.class, IntroToWrite.class,
                About.class, Support.class, NFPassTools.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            // asSubclass only narrows the Class to meet next's type bound.
            next(main, screens[i].asSubclass(Activity.class)).get();
        }
        skipIntros(true);
        // With intros skipped, the first and fourth items open ScanTag directly and are told apart
        // by Prev 3 and 2.
        drawer.getMenu().performIdentifierAction(R.id.nav_first_fragment, 0);
        assertEquals(3, next(main, ScanTag.class).get().getIntent().getIntExtra("Prev", 0));
        drawer.getMenu().performIdentifierAction(R.id.nav_fourth_fragment, 0);
        assertEquals(2, next(main, ScanTag.class).get().getIntent().getIntExtra("Prev", 0));
    }

    @Test
    public void introHasItsSlidesAndDoneReturns() {
        Intro intro = start(Intro.class, null);
        // Six slides are expected, and done must finish the intro.
        assertEquals(6, intro.getSlides().size());
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void supportMailsTheSupportAddressOrSaysThereIsNoMailApp() {
        Support support = start(Support.class, null);
        // No app resolves the mail intent yet, so the click must give the noemail toast.
        support.findViewById(R.id.fabsendmessage).performClick();
        assertEquals(support.getString(R.string.noemail), ShadowToast.getTextOfLatestToast());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "mail.app";
        app.activityInfo.name = "Mail";
        // Registering a resolver for the mailto SENDTO intent makes a mail app available, so the
        // next click opens a chooser.
        shadowOf(support.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null)), app);
        support.findViewById(R.id.fabsendmessage).performClick();
        Intent chooser = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped intent must carry the support address as its mailto part.
        assertEquals("support@mail.example", sent.getData().getSchemeSpecificPart());
    }

    @Test
    public void crashReportIsShownHiddenAndRestartOpensMainScreen() {
        // The crash report screen shows the text it gets in the error extra.
        AnotherActivity report = start(AnotherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnotherActivity.class).putExtra("error", "* CAUSE OF ERROR *"));
        // view reveals the log and its hide button; viewhide brings view back.
        report.findViewById(R.id.view).performClick();
        assertEquals("* CAUSE OF ERROR *", text(report, R.id.displaylog));
        assertEquals(View.VISIBLE, report.findViewById(R.id.viewhide).getVisibility());
        report.findViewById(R.id.viewhide).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.view).getVisibility());
        // With no mail app, send falls back to the noemail toast.
        report.findViewById(R.id.send).performClick();
        assertEquals(report.getString(R.string.noemail), ShadowToast.getTextOfLatestToast());
        // restart must open MainScreen and finish the report.
        report.findViewById(R.id.restart).performClick();
        next(report, MainScreen.class).get();
        assertTrue(report.isFinishing());
    }

    @Test
    public void hintsShowOncePerSequenceId() {
        MainScreen main = start(MainScreen.class, null);
        // Hints appear after a delay, so the looper is advanced 500 ms before the first one is
        // checked.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.app.AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.genpassex), shadowOf(hint).getMessage().toString());
        // Accepting the first hint leads to the second.
        hint.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.wptnfctag), shadowOf(hint).getMessage().toString());
        hint.dismiss();

        // reset forgets earlier dialogs, so a null below means the new main screen showed no
        // hints, since both were shown once already.
        ShadowAlertDialog.reset();
        start(MainScreen.class, null);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Another keyboard as the current one makes Password show its own hint, pass2.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other/.Keyboard");
        Password password = start(Password.class, null);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(password.getString(R.string.pass2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
