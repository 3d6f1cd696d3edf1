package eu.garrivel.software.nfpass;

import android.app.Activity;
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
 * Erases a tag: the next tag touched gets one empty text record. Its static methods give the
 * screens that write tags their foreground dispatch and their write.
 */
public class WipeTag extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_wipe_tag);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388E3C"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatch(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dispatch(this, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (write(this, intent, WritePass.textMessage(""))) {
            Toast.makeText(this, R.string.tagwiped, Toast.LENGTH_LONG).show();
            finish();
            overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }

    /**
     * Turns the foreground dispatch to the activity on or off, as ScanTag does. Without an adapter,
     * or with NFC off, turning it on only says so in a toast.
     */
    static void dispatch(Activity activity, boolean on) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null && adapter.isEnabled()) {
            if (on) {
                Intent inte = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pi = PendingIntent.getActivity(activity, 0, inte, 0);
                adapter.enableForegroundDispatch(activity, pi, new IntentFilter[0], null);
            } else {
                adapter.disableForegroundDispatch(activity);
            }
        } else if (on) {
            Toast.makeText(activity, adapter == null ? R.string.errnfc : R.string.errnfcdis, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the message to the tag that the dispatched intent carries. A failed write says so in
     * a toast and returns false, so the screen keeps waiting for a tag.
     */
    static boolean write(Activity activity, Intent intent, NdefMessage message) {
        try {
            Ndef ndef = Ndef.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
            ndef.connect();
            try {
                ndef.writeNdefMessage(message);
            } finally {
                ndef.close();
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(activity, R.string.writefailed, Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
