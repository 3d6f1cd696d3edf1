/*
 * Broadcast receiver that answers any broadcast delivered to it by opening the system input-method
 * picker, so the user can switch keyboards.
 */
package eu.garrivel.software.nfpass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

public class ButtonReceiver1 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showInputMethodPicker();
    }
}
