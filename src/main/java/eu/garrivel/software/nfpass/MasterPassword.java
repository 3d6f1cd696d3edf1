package eu.garrivel.software.nfpass;

import android.content.Intent;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Changes a tag's master password: the next tag touched is opened with the current one and
 * written again, same name and password, under the new one.
 */
public class MasterPassword extends AppCompatActivity {

    EditText oldMaster, newMaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_master_password);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388E3C"));
        }
        oldMaster = (EditText) findViewById(R.id.oldmaster);
        newMaster = (EditText) findViewById(R.id.newmaster);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WipeTag.dispatch(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WipeTag.dispatch(this, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String m = oldMaster.getText().toString(), n = newMaster.getText().toString();
        Parcelable[] msgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        String key = msgs == null || msgs.length == 0 ? "" : ScanTag.getTextFromNdefRec(((NdefMessage) msgs[0]).getRecords()[0]);
        String[] opened = key.startsWith("k") ? WritePass.open(m, key) : null;
        if (m.isEmpty() || n.isEmpty()) {
            Toast.makeText(this, R.string.plsfillall, Toast.LENGTH_LONG).show();
        } else if (!key.startsWith("k")) {
            Toast.makeText(this, R.string.notkey, Toast.LENGTH_LONG).show();
        } else if (opened == null) {
            Toast.makeText(this, R.string.wrongmaster, Toast.LENGTH_LONG).show();
        } else if (WipeTag.write(this, intent, WritePass.textMessage(WritePass.seal(n, opened[0], opened[1])))) {
            Toast.makeText(this, R.string.tagwritten, Toast.LENGTH_LONG).show();
            finish();
            overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }
}
