/*
 * Waits for a tag while it is in the foreground. onResume turns NFC foreground dispatch on and
 * onPause turns it off, so each touched tag arrives in onNewIntent of this same screen. There
 * toWrite chooses the message and write puts it on the tag. Only a successful write shows the
 * written toast and closes the screen.
 */
package eu.garrivel.software.nfpass;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Erases a tag: the next tag touched gets one empty text record. The other screens that write a
 * tag extend it: they set their layout and their toast, and say in toWrite what they write.
 */
public class WipeTag extends AppCompatActivity {

    /**
     * Layout that onCreate shows; subclasses replace it in an instance initializer, which runs
     * after this field's initializer and before onCreate reads it.
     */
    int layout = R.layout.activity_wipe_tag;
    /**
     * String resource of the toast shown after a successful write, set the same way as layout.
     */
    int written = R.string.tagwiped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388E3C"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatch(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch must be turned off before the screen leaves the foreground, so it
        // mirrors the call in onResume.
        dispatch(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NdefMessage message = toWrite(intent);
        // A null message skips the write and a failed write returns false; either way the screen
        // stays open for the next tag.
        if (message != null && write(intent, message)) {
            Toast.makeText(this, written, Toast.LENGTH_LONG).show();
            finish();
            // The transition is set right after finish, so the closing screen slides out.
            overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
        }
    }

    /**
     * The message for the tag of the dispatched intent, or null to keep waiting.
     */
    NdefMessage toWrite(Intent intent) {
        return WritePass.textMessage("");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }

    /**
     * Turns the foreground dispatch to this screen on or off, as ScanTag does. Without an adapter,
     * or with NFC off, turning it on only says so in a toast.
     */
    private void dispatch(boolean on) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null && adapter.isEnabled()) {
            if (on) {
                // SINGLE_TOP sends the dispatched tag intent to this running instance through
                // onNewIntent instead of starting a new copy; getClass keeps a subclass as its own
                // target.
                Intent inte = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pi = PendingIntent.getActivity(this, 0, inte, 0);
                adapter.enableForegroundDispatch(this, pi, new IntentFilter[0], null);
            } else {
                adapter.disableForegroundDispatch(this);
            }
        } else if (on) {
            // errnfc when the device has no NFC adapter, errnfcdis when it has one that is
            // switched off.
            Toast.makeText(this, adapter == null ? R.string.errnfc : R.string.errnfcdis, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the message to the tag that the dispatched intent carries. A failed write says so in
     * a toast and returns false, so the screen keeps waiting for a tag.
     */
    private boolean write(Intent intent, NdefMessage message) {
        try {
            // Any exception from here to the write ends in the catch below, including the one from
            // a tag without NDEF support, for which Ndef.get gives null.
            Ndef ndef = Ndef.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
            ndef.connect();
            try {
                ndef.writeNdefMessage(message);
            } finally {
                // close runs even when the write throws, and that exception still reaches the
                // outer catch.
                ndef.close();
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(this, R.string.writefailed, Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
