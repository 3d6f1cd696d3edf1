/*
 * Builds the keyboard view whenever the system asks for one and wires its two keys to the shared
 * Varia application. The type key reads the held password at click time, so a password set after
 * the keyboard appeared is still typed.
 */
package eu.garrivel.software.nfpass;

import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * NFPass Secure Input: a keyboard with one key that types the password held by Varia into the
 * focused field, and one that opens the keyboard picker to go back to another keyboard.
 */
public class SimpleIME extends InputMethodService {

    @Override
    public View onCreateInputView() {
        View keyboard = getLayoutInflater().inflate(R.layout.keyboard, null);
        keyboard.findViewById(R.id.typepass).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = ((Varia) getApplication()).getPassword();
                InputConnection ic = getCurrentInputConnection();
                // With no held password or no bound field, the click does nothing instead of
                // failing.
                if (password != null && ic != null) {
                    // A new cursor position of 1 leaves the cursor just after the inserted
                    // password.
                    ic.commitText(password, 1);
                }
            }
        });
        keyboard.findViewById(R.id.switchkey).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.showInputMethodPicker();
            }
        });
        return keyboard;
    }
}
