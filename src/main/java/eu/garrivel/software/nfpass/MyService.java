package eu.garrivel.software.nfpass;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Shows an ongoing notification with a done and a select action while the service runs. Removing
 * the notification is tied to the service's own lifetime.
 */
public class MyService extends Service{
    NotificationManager notificationManager;
    int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    //When the service is destroyed, the notification is cancelled
    @Override
    public void onDestroy() {

        super.onDestroy();
        // notificationManager is assigned only in onStartCommand, so this relies on the service
        // having been started before it is destroyed.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    //The main method
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //This is the done intent
        Intent buttonIntent = new Intent(this, ButtonReciever.class);
        // Both broadcasts use request code 0 but target different receiver classes, so the two
        // PendingIntents stay distinct.
        PendingIntent btPendingIntent =   PendingIntent.getBroadcast(this, 0, buttonIntent, 0);

        //This is the select intent
        Intent buttonIntent1 = new Intent(this, ButtonReceiver1.class);
        PendingIntent btPendingIntent1 =   PendingIntent.getBroadcast(this, 0, buttonIntent1, 0);

        //This is the intent that runs when the notification is tapped
        Intent intentStart = new Intent(this,MainScreen.class);
        PendingIntent pendingIntent =   PendingIntent.getActivity(this, 1, intentStart, 0);

        //The notification is set here. It has 2 actions, secondary/primary title, an icon and
        // it's tap-able.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.nfpassseciactive));
        builder.setSmallIcon(R.drawable.ic_nfpas_statbar);
        //This is to make it that the notification is always showing
        builder.setOngoing(true);
        //This is what the notification does when it is tapped
        builder.setContentIntent(pendingIntent);
        //What the done and select buttons do
        builder.addAction(R.drawable.ic_action_clear, getString(R.string.done), btPendingIntent);
        builder.addAction(R.drawable.ic_input, getString(R.string.selkey), btPendingIntent1);
        //The whole notification gets made.
        notificationManager.notify(NOTIFICATION_ID, builder.build());

        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, possibly with a null intent, which is not used here, and reposts the
        // notification.
        return START_STICKY;

    }
}
