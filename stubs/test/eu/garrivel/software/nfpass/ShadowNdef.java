/*
 * Stand-in for an NFC tag, a device that can't be had here: a Robolectric shadow of
 * android.nfc.tech.Ndef that keeps the message written to each tag in memory. Tests only.
 */
package eu.garrivel.software.nfpass;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.IdentityHashMap;
import java.util.Map;

@Implements(Ndef.class)
public class ShadowNdef extends ShadowBasicTagTechnology {
    private static final Map<Tag, NdefMessage> messages = new IdentityHashMap<>();
    private Tag tag;

    @Implementation
    protected static Ndef get(Tag tag) {
        Ndef ndef = Shadow.newInstanceOf(Ndef.class);
        ((ShadowNdef) Shadow.extract(ndef)).tag = tag;
        return ndef;
    }

    @Implementation
    protected void writeNdefMessage(NdefMessage message) {
        messages.put(tag, message);
    }

    @Implementation
    protected NdefMessage getCachedNdefMessage() {
        return messages.get(tag);
    }
}

/** Connecting to and closing the tag, which BasicTagTechnology does for every technology. */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
class ShadowBasicTagTechnology {
    @Implementation
    protected void connect() {
    }

    @Implementation
    protected void close() {
    }
}
