/*
 * Shows a form of name, password and master password. A click on write checks the fields and
 * confirms that the master opens the tag text passed as "Key". Only then does it seal the new
 * entry into message. WipeTag asks toWrite on every tag touch, so touches before a good click are
 * ignored and the first touch after one writes. The static helpers give every writing screen the
 * same tag format.
 */
package eu.garrivel.software.nfpass;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes a name and a password to the tag that ScanTag read ("Key"), under the tag's master
 * password. "Prev1" 6 fills in the generated password "Gen1"; 2 leaves the field empty. Its static
 * methods keep the tag's format: "k" and the Base64 of a salt, an IV and the AES/GCM ciphertext
 * of name + "\n" + password.
 */
public class WritePass extends WipeTag {

    static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The tag's current sealed text, used only to check the typed master password before sealing.
     */
    String key;
    /**
     * The message to write, set once the fields are filled and the master password opens the key.
     */
    NdefMessage message;

    {
        layout = R.layout.activity_write_pass;
        written = R.string.tagwritten;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WipeTag's onCreate shows the layout chosen in the initializer above, so the fields can
        // be looked up only after it.
        super.onCreate(savedInstanceState);
        final EditText name = findViewById(R.id.passname);
        final EditText password = findViewById(R.id.passwrite);
        final EditText master = findViewById(R.id.passmaster);
        Bundle extras = getIntent().getExtras();
        key = extras.getString("Key");
        if (extras.getInt("Prev1") == 6) {
            password.setText(extras.getString("Gen1"));
        }
        findViewById(R.id.writeb).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String n = name.getText().toString(), p = password.getText().toString(), m = master.getText().toString();
                if (n.isEmpty() || p.isEmpty() || m.isEmpty()) {
                    Toast.makeText(WritePass.this, R.string.plsfillall, Toast.LENGTH_LONG).show();
                } else if (open(m, key) == null) {
                    Toast.makeText(WritePass.this, R.string.wrongmaster, Toast.LENGTH_LONG).show();
                } else {
                    // Each click reseals with a new salt and IV and replaces any message that an
                    // earlier click prepared.
                    message = textMessage(seal(m, n, p));
                    Toast.makeText(WritePass.this, R.string.nowtouch, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    NdefMessage toWrite(Intent intent) {
        return message;
    }

    /**
     * One well-known Text record in English and UTF-8, the record ScanTag reads.
     */
    static NdefMessage textMessage(String text) {
        byte[] body = text.getBytes(UTF8);
        byte[] payload = new byte[3 + body.length];
        // Status byte of the NFC Forum Text record: high bit clear for UTF-8, low bits holding 2,
        // the length of the language code that follows.
        payload[0] = 2;
        payload[1] = 'e';
        payload[2] = 'n';
        System.arraycopy(body, 0, payload, 3, body.length);
        // Empty record id; for the text "s3cret" the payload is 3 + 6 = 9 bytes.
        return new NdefMessage(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload));
    }

    /**
     * The tag text holding name and password under the master password, with a new salt and IV.
     */
    static String seal(String master, String name, String password) {
        // The first 16 random bytes become the PBKDF2 salt and the next 12 the GCM IV, the layout
        // that aes and open expect.
        byte[] sealed = new byte[28];
        SecureRandom random = new SecureRandom();
        random.nextBytes(sealed);
        byte[] cipher = aes(Cipher.ENCRYPT_MODE, master, sealed, (name + "\n" + password).getBytes(UTF8));
        // GCM appends its 16-byte tag, so "mail\ns3cret" (11 bytes) gives 27 cipher bytes and 55
        // sealed bytes, which Base64 turns into 76 characters after the "k".
        sealed = Arrays.copyOf(sealed, 28 + cipher.length);
        System.arraycopy(cipher, 0, sealed, 28, cipher.length);
        return "k" + Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    /**
     * The name and the password of a tag text, or null when the master password does not open it.
     */
    static String[] open(String master, String key) {
        // substring(1) drops the "k" that seal put in front.
        byte[] sealed = Base64.decode(key.substring(1), Base64.NO_WRAP);
        // The whole sealed array is passed as head because aes reads only its first 28 bytes; the
        // rest is the ciphertext with its tag.
        byte[] plain = aes(Cipher.DECRYPT_MODE, master, sealed, Arrays.copyOfRange(sealed, 28, sealed.length));
        // Limit 2 splits at the first newline only and keeps empty parts: "mail\ns3cret" gives
        // ["mail", "s3cret"] and "\n" gives ["", ""].
        return plain == null ? null : new String(plain, UTF8).split("\n", 2);
    }

    /**
     * AES/GCM under a 128-bit PBKDF2 key of the master password, with the salt and the IV that
     * the first 16 and the next 12 bytes of head hold. Null when GCM's check fails.
     */
    private static byte[] aes(int mode, String master, byte[] head, byte[] data) {
        try {
            // 10000 PBKDF2 iterations derive a 128-bit key, so the cipher is AES-128.
            PBEKeySpec spec = new PBEKeySpec(master.toCharArray(), Arrays.copyOf(head, 16), 10000, 128);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, head, 16, 12));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // A wrong master password makes GCM's tag check throw AEADBadTagException, a
            // GeneralSecurityException, so it comes out here as null.
            return null;
        }
    }
}
