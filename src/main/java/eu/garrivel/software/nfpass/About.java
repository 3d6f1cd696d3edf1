/*
 * Shows the about layout, sends uncaught exceptions on any thread to ExceptionHandler, and plays
 * the slide-back animation when the user leaves, as the app's other screens do.
 */
package eu.garrivel.software.nfpass;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's name, version and what it does.
 */
public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_about);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }
}
