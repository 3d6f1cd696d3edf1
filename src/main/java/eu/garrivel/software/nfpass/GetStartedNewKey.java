/*
 * Gives WipeTag a freshly sealed empty entry: on each tag touched, toWrite reads the master field
 * and seals an empty name and password, which overwrites whatever the tag held.
 */
package eu.garrivel.software.nfpass;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Creates a new tag: the next tag touched gets an empty name and password under the master
 * password typed here.
 */
public class GetStartedNewKey extends WipeTag {

    {
        layout = R.layout.activity_get_started_new_key;
        written = R.string.tagwritten;
    }

    @Override
    NdefMessage toWrite(Intent intent) {
        String m = ((EditText) findViewById(R.id.newmaster)).getText().toString();
        if (m.isEmpty()) {
            Toast.makeText(this, R.string.plsfillall, Toast.LENGTH_LONG).show();
            return null;
        }
        // The sealed plain text is just "\n", so WritePass.open later gives ["", ""] for this tag.
        return WritePass.textMessage(WritePass.seal(m, "", ""));
    }
}
