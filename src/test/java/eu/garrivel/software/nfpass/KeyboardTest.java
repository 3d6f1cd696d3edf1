/*
 * Robolectric tests of the keyboard path: Password's copy button under different current
 * keyboards, MyService's notification and its done action, the first-time keyboard dialog and
 * SimpleIME's type key. Helpers set the secure default-input-method setting, start Password with a
 * name and password, and click buttons of the latest dialog. Each test starts from fresh settings
 * and preferences, and the first-time dialog test depends on that.
 */
package eu.garrivel.software.nfpass;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static eu.garrivel.software.nfpass.MainScreenTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /**
     * The application under test, cast to Varia so the tests can read and set the held password.
     */
    static Varia app() {
        return (Varia) RuntimeEnvironment.getApplication();
    }

    /** Password as ReadPass starts it, with the given keyboard as the current one. */
    static Password password(String keyboard) {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard);
        // NFPassen 1 marks the first-time keyboard dialog as seen, so it does not hide the dialogs
        // these tests look for.
        app().getSharedPreferences("nfpsi", Context.MODE_PRIVATE).edit().putInt("NFPassen", 1).commit();
        return start(Password.class, new Intent(app(), Password.class).putExtra("Decrypt", "s3cret").putExtra("Name", "mail"));
    }

    static String ime() {
        // The package/class form that DEFAULT_INPUT_METHOD holds, so passing it makes SimpleIME
        // the current keyboard.
        return new ComponentName(app(), SimpleIME.class).flattenToString();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work the click posted, such as starting the service.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void useWithSimpleImePostsTheNotificationAndDoneStopsItAndClearsThePassword() throws Exception {
        password(ime()).findViewById(R.id.copy).performClick();
        // With SimpleIME current, copy must hand the password to Varia and start MyService with no
        // dialog in between.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        assertEquals("s3cret", app().getPassword());

        // The started intent is fed to a real MyService, so its notification is actually posted,
        // under id 1.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(1);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainScreen.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(ButtonReceiver1.class.getName(), shadowOf(shown.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());

        // Sending the first action must end in a stop request for MyService and a cleared
        // password.
        shown.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(MyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The shadow only records stopService, so destroy runs the service's teardown by hand
        // before the notification is checked as gone.
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(1));
        assertNull(app().getPassword());
    }

    @Test
    public void useStartsNoServiceWhileServiceIsOff() {
        // With SERVICE off the copy still runs but must start nothing.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("SERVICE", false).commit();
        password(ime()).findViewById(R.id.copy).performClick();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void useWithAnotherKeyboardOffersThePickerAndStartsTheService() {
        // Any other current keyboard gets the enable dialog first; the service starts only after
        // its positive button.
        password("other/.Keyboard").findViewById(R.id.copy).performClick();
        assertEquals(app().getString(R.string.enablenfpsi), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void firstTimeDialogOpensKeyboardSettingsOnce() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime());
        // NFPassen is not set here, so the first-time dialog shows; its positive button stores the
        // 1 that password() sets to skip it.
        Password first = start(Password.class, null);
        assertEquals(app().getString(R.string.activatenfpasssecureinput), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(first).getNextStartedActivity().getAction());
        assertEquals(1, app().getSharedPreferences("nfpsi", Context.MODE_PRIVATE).getInt("NFPassen", 0));
    }

    @Test
    public void simpleImeTypesTheHeldPasswordIntoTheFocusedField() {
        EditText field = new EditText(app());
        SimpleIME ime = Robolectric.buildService(SimpleIME.class).create().get();
        // Gives the service an input connection to the plain EditText, as the system would when
        // the field takes focus.
        ReflectionHelpers.setField(ime, "mStartedInputConnection", field.onCreateInputConnection(new EditorInfo()));
        View keyboard = ime.onCreateInputView();
        keyboard.findViewById(R.id.typepass).performClick();
        // With no held password the key types nothing.
        assertEquals("", field.getText().toString());
        app().setPassword("s3cret");
        keyboard.findViewById(R.id.typepass).performClick();
        assertEquals("s3cret", field.getText().toString());
    }
}
