/*
 * Intro screen for the decrypt flow that installs the crash handler and tints the status bar. Its
 * floating button forwards to ScanTag and finishes this screen, so back from ScanTag skips it.
 * Forward and back moves use mirrored slide animations.
 */
package eu.garrivel.software.nfpass;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DecryptTagStart extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the handler for every thread without its own, so any later uncaught exception opens
        // the crash report screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_decrypt_tag_start);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388E3C"));
        }
        FloatingActionButton b = findViewById(R.id.fabdecryptstart);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextAct();
            }
        });
    }
    public void nextAct() {
        Intent login = new Intent(this, ScanTag.class);
        // Prev 3 is the same value MainScreen.startDecrypt sends when intros are skipped, so both
        // paths reach ScanTag alike.
        login.putExtra("Prev", 3);
        startActivity(login);
        overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after super.onBackPressed finishes the activity, so leaving
        // slides the opposite way from arriving.
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }
}
