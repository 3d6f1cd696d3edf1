package eu.garrivel.software.nfpass;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

/**
 * Waits for an NFC tag while in the foreground and reads the first text record. Text starting with
 * "k" is forwarded to the activity chosen by prev.
 */
@SuppressWarnings("deprecation")
public class ScanTag extends AppCompatActivity {

    NfcAdapter nfcAdapter;

    //This previous-activity integer is needed
    int prev = 0;
    /**
     * gen1 is only read when prev is 6, and it is passed on unchanged to WritePass.
     */
    String gen1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setting the exception handler
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_scan_tag);

        //Dark status bar is being set if user has lollipop 5.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388E3C"));
        }

        //Getting the previous activity hint from the previous activity
        try{
        Bundle extras = getIntent().getExtras();
        // prev selects the follow-up in passtoNextAct: 2 and 6 go to WritePass, 3 goes to
        // ReadPass. Any other value, including the default 0 when extras are missing, means a
        // scanned key leads nowhere.
        prev = extras.getInt("Prev");}
        catch(Exception e){}

        if (prev == 6) {
            try {
                Bundle extras1 = getIntent().getExtras();
                gen1 = extras1.getString("Gen1");
            } catch (Exception e) {
            }
        }

        //The NFC adapter is getting initialized
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }



    @Override
    protected void onResume() {
        super.onResume();

        //This should be the right way to check if NFC is enabled.
        final NfcManager manager = (NfcManager)getSystemService(Context.NFC_SERVICE);
        // The adapter is looked up again on every resume, because NFC can be switched on or off
        // while the activity is paused.
        NfcAdapter adapter = manager.getDefaultAdapter();

        // Foreground dispatch may only be active while the activity is resumed. That is why it is
        // enabled here and disabled in onPause.
        if(adapter != null && adapter.isEnabled()) {

            //If NFC is enabled, the foreground dispatch is enabled.
            enableforegrounddisp();

        } else if (adapter == null) {
            //If the NFC adapter is null
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(getString(R.string.errortitle));
            builder1.setMessage(getString(R.string.errnfc));
            builder1.setCancelable(true);
            // Without an adapter this screen cannot work, so both buttons close it.
            builder1.setPositiveButton(getString(R.string.exit),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
                            dialog.cancel();
                        }
                    });

            builder1.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        }

        else if(!adapter.isEnabled()){

            //If the NFC is disabled, offer the user to go to settings
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(getString(R.string.errortitle));
            builder1.setMessage(getString(R.string.errnfcdis));
            builder1.setCancelable(true);
            builder1.setPositiveButton(getString(R.string.enable),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // "android.settings.NFC_SETTINGS" is the action string of
                            // Settings.ACTION_NFC_SETTINGS.
                            final Intent intent = new Intent("android.settings.NFC_SETTINGS");
                            startActivity(intent);
                            dialog.cancel();
                        }
                    });

            // Cancelling leaves the screen open without dispatch. Coming back from the settings
            // runs onResume, and the check is made again.
            builder1.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            final AlertDialog alert11 = builder1.create();
            alert11.show();}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Tags arrive here because the dispatch PendingIntent targets this activity with
        // FLAG_ACTIVITY_SINGLE_TOP, so the running instance receives them.
        super.onNewIntent(intent);

        //This is the method that is called when a new tag is discovered

        final NfcManager manager = (NfcManager)getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();

        if(adapter != null && adapter.isEnabled()) {
            //If NFC is enabled, read the tag
            Parcelable[] msgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // Only the first NDEF message is read. A tag without NDEF data gives no messages and
            // gets the retry toast.
            if (msgs != null && msgs.length > 0) {
                NdefMessage msg = (NdefMessage) msgs[0];
                readTxtFromMsg(msg);
            } else {
                Toast.makeText(this, R.string.plstryothertag, Toast.LENGTH_LONG).show();
            }
        }

        else if (adapter == null) {
            // If the NFC adapter is null (do not see if it can happen at this point)
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(getString(R.string.errortitle));
            builder1.setMessage(getString(R.string.noideahowyougotthisfar));
            builder1.setCancelable(true);
            builder1.setPositiveButton(getString(R.string.exit),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder1.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        }

        else if(!adapter.isEnabled()){

            //If the NFC is disabled, offer the user to go to settings
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(getString(R.string.errortitle));
            builder1.setMessage(getString(R.string.errnfcdis));
            builder1.setCancelable(true);
            builder1.setPositiveButton(getString(R.string.enable),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            final Intent intent = new Intent("android.settings.NFC_SETTINGS");
                            startActivity(intent);
                            dialog.cancel();
                        }
                    });

            builder1.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            final AlertDialog alert11 = builder1.create();
            alert11.show();}
    }

    private void readTxtFromMsg(NdefMessage msg) {
        NdefRecord[] records = msg.getRecords();

        //If there are some records then convert the first one
        if (records != null && records.length > 0) {
            // Only the first record is decoded, so the key has to be stored in that record.
            NdefRecord record = records[0];
            String tagContent = getTextFromNdefRec(record);
            //If the data starts with "k" it is Key data
            if (tagContent == null || !tagContent.startsWith("k")) {
                Toast.makeText(this, R.string.notkey, Toast.LENGTH_LONG).show();

            } else {
                passtoNextAct(tagContent);

            }

        } else {
            Toast.makeText(this, R.string.plstryothertag, Toast.LENGTH_LONG).show();
        }

    }

    static String getTextFromNdefRec(NdefRecord record) {
        String tagContent = null;
        try{
        //Getting the payload, encoding and length and then returning it as a string
            byte[] payload = record.getPayload();
            // The first payload byte is the status byte: bit 7 set means UTF-16, clear means
            // UTF-8.
            String txtEnc = ((payload[0] & 0x80) == 0) ? "UTF-8" : "UTF-16";
            // The text starts after the status byte and langsize more bytes. For a status byte of
            // 0x02, langsize is 2 and the text runs from index 3, with length payload.length - 3.
            int langsize = payload[0] &0x3F;
            tagContent = new String(payload, langsize + 1, payload.length - langsize - 1, txtEnc);}
        catch(UnsupportedEncodingException | IndexOutOfBoundsException e){

        }
        // Stays null if the encoding name is rejected or the payload is too short for a text record.
        return tagContent;

    }

    @Override
    protected void onPause() {
        super.onPause();

        final NfcManager manager = (NfcManager)getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();

        //If NFC is enabled, disabling the foreground dispatch
        if(adapter != null && adapter.isEnabled()) {
            // Dispatch is disabled under the same condition under which onResume enabled it.
            disableforegrounddisp();}
    }

    private void disableforegrounddisp() {

        //This is the standard way to disable the foreground dispatch
        nfcAdapter.disableForegroundDispatch(this);
    }

    private void enableforegrounddisp() {

        //This is the standard way to enable the NFC adapter, the app basically takes
        //precedence over other apps when it is in the foreground.
        Intent inte = new Intent(this,ScanTag.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this,0,inte,0);
        IntentFilter[] inf = new IntentFilter[0];
        nfcAdapter.enableForegroundDispatch(this, pi, inf, null);

    }

    /**
     * Each branch starts the next activity and then finishes this one, so going back from there
     * skips the scan screen.
     */
    public void passtoNextAct(String data){

        //This is the main passing method that starts the appropriate activity
        //based on the previous one
        if (prev == 2){
            //WritePass is starting if the prev = 2
            //and the key data is passed

            Intent login = new Intent(this,WritePass.class);
            Bundle extr = new Bundle();
            extr.putString("Key", data);
            // Prev1 tells WritePass which path it came from. The prev 6 path also carries Gen1.
            extr.putInt("Prev1", 2);
            login.putExtras(extr);
            startActivity(login);
            overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
            finish();
        }

        if (prev == 3){
            //ReadPass is staring if the prev = 3
            //Again the key data is passed
            Intent login = new Intent(this,ReadPass.class);
            login.putExtra("Key", data);
            startActivity(login);
            overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
            finish();
        }
        if (prev == 6){
            Intent login = new Intent(this,WritePass.class);
            Bundle extr = new Bundle();
            extr.putString("Key", data);
            extr.putInt("Prev1", 6);
            extr.putString("Gen1", gen1);
            login.putExtras(extr);
            startActivity(login);
            overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
            finish();


        }


    }

    //This is what should happen when the back button (physical or software) is pressed
    @Override

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }
}
