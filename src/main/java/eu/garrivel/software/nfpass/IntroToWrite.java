/*
 * Intro screen for writing a tag, reached in one of two modes chosen by the "Pre" extra. Mode 11
 * is a plain write, and mode 12 writes a password generated on MainScreen, carried in "Gen". The
 * floating button calls nextAct, which forwards to ScanTag with the matching "Prev" code and
 * finishes this screen.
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

public class IntroToWrite extends AppCompatActivity {
    /**
     * Defaults to 11, the plain write mode, when the launching intent has no extras.
     */
    int pre=11;
    String gen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_intro_to_write);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388E3C"));
        }
        try {
            pre = getIntent().getExtras().getInt("Pre");
        }
        catch(Exception e){
        }
        // The password is read only in mode 12; in mode 11 gen stays null.
        if(pre==12) {
            try {
                gen = getIntent().getExtras().getString("Gen");
            }
            catch(Exception e){
            }
        }
        FloatingActionButton b = findViewById(R.id.fabwritecontinue);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               nextAct();
            }
        });
    }
    public void nextAct() {
        // Mode 11 matches the skip path of MainScreen.startWriteTag: ScanTag with "Prev" 2.
        if(pre==11) {
            Intent login = new Intent(this, ScanTag.class);
            login.putExtra("Prev", 2);
            startActivity(login);
            overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
            finish();
        }
        // Mode 12 sends "Prev" 6 and moves the password from "Gen" to "Gen1". These are the same
        // extras MainScreen.writeGen sends straight to ScanTag when intros are skipped.
        if(pre==12) {
            Intent login1 = new Intent(this, ScanTag.class);
            Bundle extr=new Bundle();
            extr.putInt("Prev", 6);
            extr.putString("Gen1", gen);
            login1.putExtras(extr);
            startActivity(login1);
            overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }
}
