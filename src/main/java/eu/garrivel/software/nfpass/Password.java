package eu.garrivel.software.nfpass;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * This shows one decrypted password, read-only and masked by default, and offers to hand it to the
 * NFPass keyboard.
 */
@SuppressWarnings("deprecation")
public class Password extends AppCompatActivity {

    EditText tv;
    /**
     * Data holds the decrypted password and Name holds its label, both taken from the intent
     * extras.
     */
    String Data, Name;
    Button useButton;
    String clipb;

    int clicked = 0;

    int click = 0;
    /**
     * ena mirrors the "NFPassen" int in the "nfpsi" preferences. It is 0 until the user answers
     * the setup dialog, and 1 after that.
     */
    int ena = 0;
    int press = 1;
    MenuItem mPlayMenuItem;

    //The ID is for a showcaseview
    String ID = "Second";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setting the exception handler
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_password);

        //Setting a dark status bar if the version is lollipop 5.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388E3C"));
        }

        //Keeping the soft keyboard hidden
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //The decrypted tag data and name are here
        try{
        // getExtras returns null when the intent has no extras. The resulting exception is
        // swallowed, so Data and Name stay null.
        Bundle extras = getIntent().getExtras();
        Data = extras.getString("Decrypt");
        Name = extras.getString("Name");}
        catch(Exception e){}

        //The settings file is created
        SharedPreferences sp = getSharedPreferences("nfpsi", MODE_PRIVATE);
        ena = sp.getInt("NFPassen", 0);
        if (ena == 0){
            // The setup dialog appears on every start of this screen while the stored flag is
            // still 0.
            showSetupDialog();
        }

        ((Varia)getApplication()).setPassword(Data);

        //Setting up the button to finish
        FloatingActionButton b2 = findViewById(R.id.fabdecryptfin);
        b2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish comes first so that the transition override applies to this activity's
                // exit.
                finish();
                overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
            }
        });

        //Setting the editview
        tv = findViewById(R.id.passShowtv);
        // The password variation masks the text. The null key listener below makes the field
        // non-editable while it still shows Data.
        tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tv.setText(Data);
        tv.setKeyListener(null);

        //The textview for showing which password it is
        TextView tv1 = findViewById(R.id.tvPass);
        tv1.setText( getString(R.string.passfor) +Name);


        useButton = findViewById(R.id.copy);
        if (isInputMethodEnabled()){
            useButton.setText(getString(R.string.use));}

        else {
            useButton.setText(getString(R.string.use));
        }

        //This avoids the transformation of the button text to uppercase
        useButton.setTransformationMethod(null);

        //This is what happens when the user taps the button
        useButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The check runs on every tap, because the user may switch keyboards after the
                // screen was created.
                if (isInputMethodEnabled()) {

                    startSer();
                }
                else {
                    // If NFPass Secure Input is not the current keyboard,
                    // offer to pick it

                    showEnableDialog();
                }
            }
        });

        //These also keep their text from being transformed to uppercase
        final Button b3 = findViewById(R.id.see);
        b3.setTransformationMethod(null);

        final Button b4 = findViewById(R.id.hide);
        b4.setTransformationMethod(null);

        //Showing the requested password
        b3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                b3.setVisibility(View.GONE);
                b4.setVisibility(View.VISIBLE);
                // Adding VISIBLE_PASSWORD unmasks the text and the hide button restores the masked
                // type. The two buttons swap visibility on each tap, so only the fitting one is
                // offered.
                tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }

        });

        //Hiding the requested password
        b4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                b4.setVisibility(View.GONE);
                b3.setVisibility(View.VISIBLE);
                tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            }

        });

        //This is the orange color for the showcaseview
        int orange = Color.parseColor("#FFC107");

        //The showcaseview is shown here
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);
        config.setDismissTextColor(orange);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, ID);
        sequence.setConfig(config);
        // Items are shown in the order they are added: reveal, use, then finish.
        sequence.addSequenceItem(b3, getString(R.string.pass2), getString(R.string.gotit));
        sequence.addSequenceItem(useButton, getString(R.string.pass1), getString(R.string.gotit));
        sequence.addSequenceItem(b2, getString(R.string.clwhenfin), getString(R.string.gotit));
        sequence.start();

    }

    /**
     * Starts MyService only when the "SERVICE" preference is on, and a missing preference counts
     * as on. Calling it again reposts the same notification rather than adding a second one.
     */
    public void startSer(){

        //The service is started and the notification should
        //appear, unless the user turned it off in the settings.

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean startSerbool = sp.getBoolean("SERVICE", true);

        if (startSerbool) {
            startService(new Intent(Password.this, MyService.class));
        }

    }

    public void showSetupDialog(){

        //An alert dialog is built here
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(getString(R.string.nfpasssecureinput));
        builder1.setMessage(getString(R.string.activatenfpasssecureinput));
        builder1.setCancelable(true);
        builder1.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        //Intent to open the settings followed by saving the setting
                        startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                        // The flag is saved as soon as the settings open, whether or not the
                        // keyboard is actually enabled there. commit writes it synchronously.
                        SharedPreferences sp1 = getSharedPreferences("nfpsi", MODE_PRIVATE);
                        SharedPreferences.Editor spedit1 = sp1.edit();
                        spedit1.putInt("NFPassen", 1);
                        spedit1.commit();
                        dialog.cancel();
                    }
                });

        // The keyboard is already enabled, so the flag is saved here too.
        builder1.setNegativeButton(getString(R.string.ialreadyhave),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        getSharedPreferences("nfpsi", MODE_PRIVATE).edit().putInt("NFPassen", 1).commit();

                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    public void showEnableDialog(){
        //An alert dialog is built here
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(getString(R.string.ennfpassecureinput));
        builder1.setMessage(getString(R.string.enablenfpsi));
        builder1.setCancelable(true);
        builder1.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        //The input method picker is shown
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The picker only lets the user choose a keyboard. The service below is
                        // started right away, before that choice is known.
                        im.showInputMethodPicker();
                        useButton.setText(getString(R.string.use));
                        startSer();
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

    //This method is used to check if the NFPass input method is the current one
    public boolean isInputMethodEnabled() {

            //First of all get the default input method component
            String id = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            // DEFAULT_INPUT_METHOD holds a flattened component name of the form "package/class".
            // If it cannot be read as a component, the result is null and the comparison below is
            // false.
            ComponentName defaultInputMethod = ComponentName.unflattenFromString(id);

            //Construct our own component
            ComponentName myInputMethod = new ComponentName(this, SimpleIME.class);
            //Check if they're the same
            return myInputMethod.equals(defaultInputMethod);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }
}
