/*
 * Hub screen for the tag tools: three buttons each open one tool screen (wiping a tag, creating a
 * new key, changing the master password), and every forward move slides the new screen in from the
 * right. Back and the action bar up button both leave with the mirrored slide, so the motion
 * reverses on return. The exception handler is installed before the layout is inflated, so it
 * covers errors raised from that point on.
 */
package eu.garrivel.software.nfpass;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

@SuppressWarnings("deprecation")
public class NFPassTools extends AppCompatActivity {

    /*CREATING A NEW TAG || ERASING A TAG || CHANGING TAG MASTER PASSWORD*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setting the exception handler
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // The layout must be set before the findViewById calls below, or they return null and
        // attaching the listeners throws.
        setContentView(R.layout.activity_nfpass_tools);

        //Setting a dark status bar if the version is lollipop 5.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388E3C"));
        }

        //Showing the up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Setting the buttons
        Button b1 = findViewById(R.id.toolsb1);
        Button b2 = findViewById(R.id.toolsb2);
        Button b3 = findViewById(R.id.toolsb3);

        // The button order differs from the method order: b1 wipes a tag, b2 starts a new key and
        // b3 changes the master password.
        b1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startWipeTag();
            }
        });

        b2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startNewKey();
            }
        });
        b3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startMasterPassword();
            }
        });
    }

    //All the next activity methods
    public void startNewKey(){
        Intent gen = new Intent(this,GetStartedNewKey.class);
        startActivity(gen);
        // overridePendingTransition applies to the transition just started, so it must come right
        // after startActivity; the same pair is used by all three tool launchers.
        overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
    }
    public void startMasterPassword(){
        Intent gen = new Intent(this,MasterPassword.class);
        startActivity(gen);
        overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
    }
    public void startWipeTag(){
        Intent gen = new Intent(this,WipeTag.class);
        startActivity(gen);
        overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
    }

    //This is what should happen when the back button (physical or software) is pressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the screen, and the reversed pair set right after it
        // animates that exit.
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }

    //This is how the back button in the actionbar should behave
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this screen rather than the previous
                // one on the stack.
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }
}
