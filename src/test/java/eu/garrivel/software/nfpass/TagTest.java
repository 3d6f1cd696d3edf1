/*
 * Robolectric tests that drive NFPass's tag screens end to end against in-memory tags: making a
 * key tag, reading it, writing passwords, changing the master password, wiping, and the NFC-off
 * and no-adapter dialogs. ShadowNdef keeps one message per tag object, so what one screen writes
 * on a touch is what the next touch hands on. ScanTag checks the adapter when it starts, so nfc
 * must run before a screen is built; the tests that call newTag rely on it having switched NFC on
 * for their later scans. Helpers return the screen they reach, so a test can check its toasts and
 * isFinishing.
 */
package eu.garrivel.software.nfpass;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import static eu.garrivel.software.nfpass.MainScreenTest.next;
import static eu.garrivel.software.nfpass.MainScreenTest.start;
import static eu.garrivel.software.nfpass.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNdef.class, ShadowBasicTagTechnology.class})
public class TagTest {

    /** A phone with NFC, on or off, and a keyboard. */
    static void nfc(boolean on) {
        // The feature flag and the adapter's enabled state are set apart, so a test can have NFC
        // present but switched off, as scanTagWithNfcOffOffersSettings needs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(on);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "other/.Keyboard");
    }

    /** Hands the tag to the resumed screen as the system does, with the message the tag holds. */
    static <T extends Activity> T touch(ActivityController<T> screen, Tag tag) {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        // Goes through the shadowed Ndef, so this is the message last written to this very tag
        // object, or null if none was.
        NdefMessage message = Ndef.get(tag).getCachedNdefMessage();
        // A tag never written arrives with no NDEF extra at all; ScanTag answers that with
        // plstryothertag rather than notkey.
        if (message != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        }
        // Returns the activity so callers can check isFinishing after the touch.
        return screen.newIntent(intent).get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void assertToast(Activity screen, int text) {
        assertEquals(screen.getString(text), ShadowToast.getTextOfLatestToast());
    }

    static NFPassTools tools() {
        return start(NFPassTools.class, null);
    }

    /** A new tag, under the master password. */
    static Tag newTag(String master) {
        nfc(true);
        Tag tag = ShadowNfcAdapter.createMockTag();
        NFPassTools tools = tools();
        tools.findViewById(R.id.toolsb2).performClick();
        ActivityController<GetStartedNewKey> newKey = next(tools, GetStartedNewKey.class);
        // A first touch with the master field still empty must be refused with plsfillall.
        touch(newKey, tag);
        assertToast(newKey.get(), R.string.plsfillall);
        type(newKey.get(), R.id.newmaster, master);
        // The second touch, with a master typed, writes the tag and closes the screen.
        assertTrue(touch(newKey, tag).isFinishing());
        assertToast(newKey.get(), R.string.tagwritten);
        return tag;
    }

    /** A tag that another app wrote, holding just this record. */
    static Tag tagWith(NdefRecord record) throws Exception {
        Tag tag = ShadowNfcAdapter.createMockTag();
        // Goes through ShadowNdef, so the tag holds just this one-record message, as if another
        // app had written it.
        Ndef.get(tag).writeNdefMessage(new NdefMessage(record));
        return tag;
    }

    static NdefRecord empty() {
        // A record with no type, id or payload: the tag holds a message, but the screens refuse it
        // as notkey.
        return new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null);
    }

    static ActivityController<ScanTag> scan(int prev) {
        // Prev tells ScanTag where to go after a good touch; 3 is what the decrypt path sets, as
        // the first test checks, and it leads to ReadPass.
        return Robolectric.buildActivity(ScanTag.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanTag.class).putExtra("Prev", prev)).setup();
    }

    /** ScanTag with Prev 3, then ReadPass, given the master password. */
    static ReadPass readPass(Tag tag, String master) {
        // Touches a fresh ScanTag, types the master and presses read; the caller decides whether
        // finishing was expected.
        ReadPass readPass = next(touch(scan(3), tag), ReadPass.class).get();
        type(readPass, R.id.readmaster, master);
        readPass.findViewById(R.id.readb).performClick();
        return readPass;
    }

    static Password read(Tag tag, String master) {
        ReadPass readPass = readPass(tag, master);
        // Only a correct master closes ReadPass.
        assertTrue(readPass.isFinishing());
        return next(readPass, Password.class).get();
    }

    @Test
    public void newTagIsReadFromScanTagThroughReadPassToPassword() throws Exception {
        Tag tag = newTag("m4ster");
        MainScreen main = start(MainScreen.class, null);
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.nav_first_fragment, 0);
        DecryptTagStart intro = next(main, DecryptTagStart.class).get();
        intro.findViewById(R.id.fabdecryptstart).performClick();
        ActivityController<ScanTag> scan = next(intro, ScanTag.class);
        assertEquals(3, scan.get().getIntent().getIntExtra("Prev", 0));
        ReadPass readPass = next(touch(scan, tag), ReadPass.class).get();
        // A wrong master gets a wrongmaster toast and leaves ReadPass open for another try.
        type(readPass, R.id.readmaster, "wrong");
        readPass.findViewById(R.id.readb).performClick();
        assertToast(readPass, R.string.wrongmaster);
        assertFalse(readPass.isFinishing());
        type(readPass, R.id.readmaster, "m4ster");
        readPass.findViewById(R.id.readb).performClick();
        Password password = next(readPass, Password.class).get();
        // newTag writes no password or name, so the field is empty and the title is the bare
        // passfor text.
        assertEquals("", text(password, R.id.passShowtv));
        assertEquals(password.getString(R.string.passfor), text(password, R.id.tvPass));
        // A text record with a five-letter language tag rather than a two-letter one, sealed with
        // the same master; reading it must still give the empty password.
        Tag regional = tagWith(NdefRecord.createTextRecord("en-US", WritePass.seal("m4ster", "", "")));
        assertEquals("", text(read(regional, "m4ster"), R.id.passShowtv));
    }

    @Test
    public void generatedAndTypedPasswordsAreWrittenThroughWritePassAndReadBack() {
        Tag tag = newTag("m4ster");
        MainScreen main = start(MainScreen.class, null);
        // Text typed into the generator result and accepted is carried into the write flow, as the
        // check on passwrite shows.
        type(main, R.id.passGenResultTitleres, "s3cret");
        main.findViewById(R.id.passGenAccept).performClick();
        IntroToWrite intro = next(main, IntroToWrite.class).get();
        intro.findViewById(R.id.fabwritecontinue).performClick();
        ActivityController<WritePass> write = next(touch(next(intro, ScanTag.class), tag), WritePass.class);
        assertEquals("s3cret", text(write.get(), R.id.passwrite));
        type(write.get(), R.id.passname, "mail");
        type(write.get(), R.id.passmaster, "m4ster");
        write.get().findViewById(R.id.writeb).performClick();
        // Pressing write with every field filled only asks for a touch; the tag is written on the
        // touch that follows.
        assertToast(write.get(), R.string.nowtouch);
        assertTrue(touch(write, tag).isFinishing());
        Password password = read(tag, "m4ster");
        assertEquals("s3cret", text(password, R.id.passShowtv));
        assertEquals(password.getString(R.string.passfor) + "mail", text(password, R.id.tvPass));

        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.nav_fourth_fragment, 0);
        intro = next(main, IntroToWrite.class).get();
        intro.findViewById(R.id.fabwritecontinue).performClick();
        write = next(touch(next(intro, ScanTag.class), tag), WritePass.class);
        // Coming from the fourth drawer item, WritePass gets Prev1 2 and an empty password field
        // to type into.
        assertEquals(2, write.get().getIntent().getIntExtra("Prev1", 0));
        assertEquals("", text(write.get(), R.id.passwrite));
        // With name, password and master all empty, the write is refused with plsfillall.
        write.get().findViewById(R.id.writeb).performClick();
        assertToast(write.get(), R.string.plsfillall);
        type(write.get(), R.id.passname, "bank");
        type(write.get(), R.id.passwrite, "typed");
        type(write.get(), R.id.passmaster, "wrong");
        write.get().findViewById(R.id.writeb).performClick();
        // A wrong master is caught at the button, and the following touch neither writes nor
        // closes the screen.
        assertToast(write.get(), R.string.wrongmaster);
        assertFalse(touch(write, tag).isFinishing());
        type(write.get(), R.id.passmaster, "m4ster");
        write.get().findViewById(R.id.writeb).performClick();
        assertTrue(touch(write, tag).isFinishing());
        // The typed password has replaced s3cret on the same tag.
        assertEquals("typed", text(read(tag, "m4ster"), R.id.passShowtv));
    }

    @Test
    public void passwordIsMaskedShownHiddenAndClosed() {
        Password password = read(newTag("m4ster"), "m4ster");
        EditText field = (EditText) password.findViewById(R.id.passShowtv);
        // The password starts masked; see and hide toggle the transformation, and the fab closes
        // the screen.
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        password.findViewById(R.id.see).performClick();
        assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        password.findViewById(R.id.hide).performClick();
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        password.findViewById(R.id.fabdecryptfin).performClick();
        assertTrue(password.isFinishing());
    }

    @Test
    public void changedMasterPasswordAloneOpensTheTag() throws Exception {
        Tag tag = newTag("old");
        NFPassTools tools = tools();
        tools.findViewById(R.id.toolsb3).performClick();
        ActivityController<MasterPassword> change = next(tools, MasterPassword.class);
        type(change.get(), R.id.oldmaster, "wrong");
        type(change.get(), R.id.newmaster, "new");
        // A tag holding only an empty record is refused as notkey before the wrong old master is
        // ever checked.
        assertFalse(touch(change, tagWith(empty())).isFinishing());
        assertToast(change.get(), R.string.notkey);
        assertFalse(touch(change, tag).isFinishing());
        assertToast(change.get(), R.string.wrongmaster);
        type(change.get(), R.id.oldmaster, "old");
        assertTrue(touch(change, tag).isFinishing());
        // After the change the old master is refused, and the new one opens the tag with its
        // password unchanged.
        assertToast(readPass(tag, "old"), R.string.wrongmaster);
        assertEquals("", text(read(tag, "new"), R.id.passShowtv));
    }

    @Test
    public void scanTagRefusesWipedAndEmptyTags() throws Exception {
        Tag tag = newTag("m4ster");
        NFPassTools tools = tools();
        tools.findViewById(R.id.toolsb1).performClick();
        ActivityController<WipeTag> wipe = next(tools, WipeTag.class);
        assertTrue(touch(wipe, tag).isFinishing());
        assertToast(wipe.get(), R.string.tagwiped);

        ActivityController<ScanTag> scan = scan(3);
        touch(scan, tag);
        // A wiped tag gets the same notkey answer as one holding only an empty record, not the
        // plstryothertag that a never-written tag gets.
        assertToast(scan.get(), R.string.notkey);
        touch(scan, ShadowNfcAdapter.createMockTag());
        assertToast(scan.get(), R.string.plstryothertag);
        touch(scan, tagWith(empty()));
        assertToast(scan.get(), R.string.notkey);
        // None of the refused touches may start another screen.
        assertNull(shadowOf(scan.get()).getNextStartedActivity());
    }

    static ScanTag scanShowing(int message) {
        ScanTag scan = scan(3).get();
        // ScanTag is expected to show an alert dialog while starting; its message view is read
        // from the latest dialog.
        TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(scan.getString(message), shown.getText().toString());
        return scan;
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs what the click posted to the main looper, so its effects are in place before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scanTagWithNfcOffOffersSettings() {
        nfc(false);
        ScanTag scan = scanShowing(R.string.errnfcdis);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.NFC_SETTINGS", shadowOf(scan).getNextStartedActivity().getAction());
        // WipeTag reports NFC off with a toast rather than a dialog.
        assertToast(start(WipeTag.class, null), R.string.errnfcdis);
    }

    @Test
    public void scanTagWithoutAdapterCloses() {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        ScanTag scan;
        // Either button closes ScanTag; each round builds a fresh one, since the previous one is
        // finishing.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            scan = scanShowing(R.string.errnfc);
            press(button);
            assertTrue(scan.isFinishing());
        }
    }
}
