/*
 * Handles the notification's done broadcast in two steps: it asks the system to stop MyService,
 * then drops the password Varia holds, so SimpleIME has nothing left to type.
 */
package eu.garrivel.software.nfpass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The notification's done action. Stopping MyService removes the notification, and the held
 * password is cleared.
 */
public class ButtonReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, MyService.class));
        ((Varia) context.getApplicationContext()).setPassword(null);
    }
}
