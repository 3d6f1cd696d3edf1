/*
 * Support screen whose single floating button opens an email composer with the subject "NFPass" to
 * a fixed support address, through the system chooser. When no app can take the message, a toast
 * is shown instead of launching. Back and up navigation use the same reversed slide as the other
 * screens.
 */
package eu.garrivel.software.nfpass;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class Support extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setting the exception handler
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // Must come before findViewById at the button lookup, which otherwise returns null and
        // makes setOnClickListener throw.
        setContentView(R.layout.activity_support);

        //Showing the up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Making the status bar dark if user has lollipop 5.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388E3C"));
        }

        FloatingActionButton fabe = findViewById(R.id.fabsendmessage);
        fabe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendE();
            } });


            }

    //This is what should happen when the back button (physical or software) is pressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }

    //This is how the back button in the actionbar should behave
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                // Set right after navigating up so the exit slides back the way the screen came
                // in.
                overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
                res = true;
                break;
            default:
                // Items other than home go to the superclass, whose result is returned unchanged.
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    //Method to send e-mail to developer
    public void sendE(){

        // ACTION_SENDTO with a mailto URI only matches apps that handle mailto links, so general
        // share targets are not offered.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@mail.example", null));

        mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"NFPass");
        // resolveActivity returns null when no installed app accepts the intent; checking first
        // shows the no-email message instead of an empty chooser.
        if (mailIntent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.noemail, Toast.LENGTH_LONG).show();
        }
        else {
            // The catch is a second guard: if starting the chooser still finds no activity, a
            // shorter toast is shown and nothing is launched.
            try {
                startActivity(Intent.createChooser(mailIntent, getString(R.string.sende)));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), R.string.noeclients, Toast.LENGTH_SHORT).show();
            }
        }


    }
    }
