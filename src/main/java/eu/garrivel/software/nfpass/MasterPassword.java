/*
 * Re-keys an existing tag in place. WipeTag hands each touched tag's intent to toWrite, which
 * reads the tag's current text from the intent's NDEF messages and opens it with the old master.
 * It then seals the same name and password under the new master with a fresh salt and IV. WipeTag
 * writes the result back to that same tag.
 */
package eu.garrivel.software.nfpass;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Changes a tag's master password: the next tag touched is opened with the current one and
 * written again, same name and password, under the new one.
 */
public class MasterPassword extends WipeTag {

    {
        layout = R.layout.activity_master_password;
        written = R.string.tagwritten;
    }

    @Override
    NdefMessage toWrite(Intent intent) {
        String m = ((EditText) findViewById(R.id.oldmaster)).getText().toString();
        String n = ((EditText) findViewById(R.id.newmaster)).getText().toString();
        Parcelable[] msgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // Only the first record of the first message is read; a tag without an NDEF message gives
        // an empty string, which the "k" check below rejects.
        String key = msgs == null || msgs.length == 0 ? "" : ScanTag.getTextFromNdefRec(((NdefMessage) msgs[0]).getRecords()[0]);
        if (m.isEmpty() || n.isEmpty()) {
            Toast.makeText(this, R.string.plsfillall, Toast.LENGTH_LONG).show();
            return null;
        }
        // Text from WritePass.seal always starts with "k"; anything else is refused before open,
        // which strips that first character.
        if (key == null || !key.startsWith("k")) {
            Toast.makeText(this, R.string.notkey, Toast.LENGTH_LONG).show();
            return null;
        }
        String[] opened = WritePass.open(m, key);
        if (opened == null) {
            Toast.makeText(this, R.string.wrongmaster, Toast.LENGTH_LONG).show();
            return null;
        }
        return WritePass.textMessage(WritePass.seal(n, opened[0], opened[1]));
    }
}
