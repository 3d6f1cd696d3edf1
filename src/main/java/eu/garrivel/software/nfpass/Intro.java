/*
 * Six-slide onboarding built on AppIntro2. Each slide takes a title and a description from string
 * resources, plus an image and a background colour. Pressing done closes the screen.
 */
package eu.garrivel.software.nfpass;

import android.graphics.Color;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class Intro extends AppIntro2{
    @Override
    public void init(Bundle savedInstanceState) {
        // Installing the handler here means a crash during or after slide setup opens the crash
        // report screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        addSlide(AppIntroFragment.newInstance(getString(R.string.title1), getString(R.string.secpassstore),R.drawable.nfpass5121, Color.parseColor("#00b0c7")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.secure), getString(R.string.withaes), R.drawable.key, Color.parseColor("#4caf50")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.Offline), getString(R.string.coffline), R.drawable.noinet, Color.parseColor("#4caf50")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.transferable), getString(R.string.allyouneed), R.drawable.nfcico, Color.parseColor("#4caf50")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.nfpsi), getString(R.string.ngoback), R.drawable.keyboard, Color.parseColor("#4caf50")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.allset), getString(R.string.enjoy), R.drawable.check, Color.parseColor("#5c6bc0")));
    }
    private void closeIntro(){
        finish();
    }
    /**
     * Done only finishes this activity, returning to whichever screen opened it, such as
     * MainScreen from the drawer.
     */
    public void onDonePressed() {
        closeIntro();
    }
}
