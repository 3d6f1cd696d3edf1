/*
 * Shows a crash report received in the launching intent and offers three actions: reveal or hide
 * the report text, email it, or go back to MainScreen. onCreate reads the report once into the
 * report field, and the click listeners share it. The reveal button puts it in the text view, and
 * the send button passes it to sendReport. The reveal and hide buttons swap visibility, so only
 * one of them shows at a time, and each undoes the other's fades.
 */
package eu.garrivel.software.nfpass;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Crash report screen opened by ExceptionHandler. It shows the report, can email it, or can
 * restart at MainScreen. It installs no crash handler of its own.
 */
public class AnotherActivity extends AppCompatActivity {
    String report;
    int pressed=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_another);
        // Status bar colouring needs API 21 (Lollipop), so older devices keep the theme's default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388E3C"));
        }
        try {
            // "error" is the extra key ExceptionHandler writes. Without extras the exception is
            // swallowed and report stays null, so an emailed body ends in the text "null".
            report = getIntent().getExtras().getString("error");
        }
        catch(Exception e){}
        final Button b1 = findViewById(R.id.view);
        Button b2 = findViewById(R.id.send);
        Button b3 = findViewById(R.id.restart);
        final Button b4 = findViewById(R.id.viewhide);
        final ImageView im= findViewById(R.id.im1);
        final TextView tv = findViewById(R.id.displaylog);
        // Reveal fades the image from full to half opacity while the log text fades in from
        // transparent, both over 700 ms. fillAfter keeps each end state after the animation stops.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
                alphaAnimation.setDuration(700);
                alphaAnimation.setFillAfter(true);
                im.startAnimation(alphaAnimation);
                // The text is set before the fade-in starts, so the animation shows the report.
                tv.setText(report);
                AlphaAnimation alphaAnimation1 = new AlphaAnimation(0f, 1f);
                alphaAnimation1.setDuration(700);
                alphaAnimation1.setFillAfter(true);
                tv.startAnimation(alphaAnimation1);
                b1.setVisibility(View.INVISIBLE);
                b4.setVisibility(View.VISIBLE);
            }
        });
        // Hide runs the exact reverse: the image goes from 0.5 back to 1 and the text from 1 to 0.
        // The text stays in the view, only transparent.
        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
                alphaAnimation.setDuration(700);
                alphaAnimation.setFillAfter(true);
                im.startAnimation(alphaAnimation);
                AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f, 0f);
                alphaAnimation1.setDuration(700);
                alphaAnimation1.setFillAfter(true);
                tv.startAnimation(alphaAnimation1);
                b1.setVisibility(View.VISIBLE);
                b4.setVisibility(View.INVISIBLE);
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport(report);
            }
        });
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        });
    }
    /**
     * ACTION_SENDTO with a mailto URI limits matching apps to email clients. If none resolves, a
     * toast is shown and nothing starts. Otherwise a chooser is started, and if that fails a
     * shorter toast is shown.
     */
    public void sendReport(String data) {
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","bugreport@mail.example", null));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "NFPass bug report");
        // The body is a fixed greeting, three line breaks, then the report text as passed in.
        mailIntent.putExtra(Intent.EXTRA_TEXT, "Hi! NFPass crashed. :( Please take a look!"+"\n\n\n"+ data);
        if(mailIntent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.noemail, Toast.LENGTH_LONG).show();
        } else {
            try {
                startActivity(Intent.createChooser(mailIntent, getString(R.string.sende)));
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), R.string.noeclients, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Opens MainScreen and finishes this screen, so back from MainScreen does not return to the
     * report.
     */
    public void restart() {
        Intent restartIntent = new Intent(this, MainScreen.class);
        startActivity(restartIntent);
        finish();
    }
}
