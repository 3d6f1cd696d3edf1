/*
 * Shows the preferences from the preferences XML resource through the older PreferenceActivity
 * API; each checkbox stores its value in the default shared preferences, where the rest of the app
 * reads it the next time it needs it.
 */
package eu.garrivel.software.nfpass;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings read through PreferenceManager.getDefaultSharedPreferences: SCHARS (special characters
 * in generated passwords), SKIPINTROS (skip the intro screens) and SERVICE (the keyboard's
 * notification).
 */
@SuppressWarnings("deprecation")
public class Settingse extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // addPreferencesFromResource is deprecated, hence the SuppressWarnings on the class.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }
}
