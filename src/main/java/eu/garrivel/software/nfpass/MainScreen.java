/*
 * Home screen that generates random passwords at a length set on a seek bar, sends one on to the
 * tag-writing flow, and hosts a navigation drawer that opens the app's other screens. Two default
 * preferences steer it: SCHARS picks the character set at each generate tap, and SKIPINTROS
 * decides whether the intro screens come before ScanTag. The listeners share generation state
 * through fields. The seek bar sets lengthOfPass, and the generate button sets the static ALLOWED
 * and then calls getRandomString, which reads it. On first use, a showcase sequence points out the
 * generate and write buttons.
 */
package eu.garrivel.software.nfpass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.Random;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class MainScreen extends AppCompatActivity {
    int drawerOpen = 0;
    private DrawerLayout mDrawer;
    private NavigationView nvDrawer;
    private Toolbar toolbar;
    /**
     * Bound to the same drawer_layout view as mDrawer. The toggle uses this reference, while menu
     * and back handling use mDrawer.
     */
    private DrawerLayout dlDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Generated length; it stays 30 until the seek bar first reports progress.
     */
    int lengthOfPass = 30;
    /**
     * Alphabet read by the static getRandomString. The generate click assigns it just before each
     * call, so on that path it is set before it is read.
     */
    static String ALLOWED;
    String passGen;
    boolean skipIntros;
    String resultofGen = "";
    boolean charsSel;
    AttributeSet attrs;
    /**
     * Sequence ID for the showcase library, which records that a sequence with this ID has been
     * shown so it runs only once.
     */
    String ID = "First4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_main_screen);
        // SCREEN_ORIENTATION_LOCKED keeps whichever orientation the screen had when it opened.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        // Keeps the soft keyboard closed on open, even though the result field is an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#3F51B5"));
            // The stat view is sized to the status bar height, or to 0 when the platform dimension
            // is not found.
            View view = findViewById(R.id.stat);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getStatusBarHeight());
            view.setLayoutParams(params);
        }
        final SeekBar seekBar = findViewById(R.id.seekbar1);
        final TextView tvProg = findViewById(R.id.sbval);
        final EditText editText = findViewById(R.id.passGenResultTitleres);
        Button button = findViewById(R.id.passGenAccept);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the chosen length over a fixed 35. At progress 0, the next
                // generate tap yields an empty string, and the accept button then only shows the
                // generate-first toast.
                tvProg.setText(progress + " / " + 35);
                lengthOfPass = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mDrawer = findViewById(R.id.drawer_layout);
        nvDrawer = findViewById(R.id.nvView);
        setupDrawerContent(nvDrawer);
        dlDrawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's hamburger icon to the drawer; onPostCreate and
        // onConfigurationChanged keep it in step.
        mDrawerToggle = new ActionBarDrawerToggle(this, dlDrawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The preference is read on every tap, with symbols on by default, so a change in
                // settings applies on the next tap.
                SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                charsSel = sharedPreferences1.getBoolean("SCHARS", true);
                if (charsSel == true) {
                    ALLOWED = "tuvwxyzLMN123456UVWXYZ!£$%^ABCDEFGHIJK&*()abcdefghijklm_-+=]}[{@':;nopqrs#/?.,<>7890OPQRST";
                }
                if (charsSel == false) {
                    // Without symbols, only letters and digits are drawn.
                    ALLOWED = "tuvwxyzLMN12BCDE3456UVFGHIJKabmncdefpqWXYZAr890ghijkloOs7PQRST";
                }
                resultofGen = getRandomString(lengthOfPass);
                editText.setText(resultofGen);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field rather than resultofGen, so a password the user typed or edited
                // is the one that gets written.
                String finalstr = editText.getText().toString();
                if (!finalstr.equals("")) {
                    writeGen(finalstr);
                } else {
                    Toast.makeText(MainScreen.this, R.string.plsgenpassfirst, Toast.LENGTH_LONG).show();
                }
            }
        });
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);
        config.setDismissTextColor(Color.parseColor("#FFC107"));
        // Each item highlights one view with a text and a dismiss label, using the shared config's
        // 500 ms delay.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, ID);
        sequence.setConfig(config);
        sequence.addSequenceItem(floatingActionButton, getString(R.string.genpassex), getString(R.string.gotit));
        sequence.addSequenceItem(button, getString(R.string.wptnfctag), getString(R.string.gotit));
        sequence.start();
    }

    /**
     * Same split as startWriteTag: with intros, IntroToWrite gets "Pre" 12 and "Gen"; without
     * them, ScanTag gets "Prev" 6 and "Gen1" directly.
     */
    private void writeGen(String password) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        skipIntros = sharedPreferences.getBoolean("SKIPINTROS", false);
        if (skipIntros == false) {
            Intent loge = new Intent(this, IntroToWrite.class);
            Bundle extr = new Bundle();
            extr.putInt("Pre", 12);
            extr.putString("Gen", password);
            loge.putExtras(extr);
            startActivity(loge);
            overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
        }
        if (skipIntros == true) {
            Intent login1 = new Intent(this, ScanTag.class);
            Bundle extr = new Bundle();
            extr.putInt("Prev", 6);
            extr.putString("Gen1", password);
            login1.putExtras(extr);
            startActivity(login1);
            overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
        }
    }

    /**
     * Returning true marks the tapped item as selected in the drawer.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        return true;
                    }
                });
    }

    /**
     * Maps each drawer item to one launcher method; ids outside these seven cases launch nothing.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_first_fragment:
                startDecrypt();
                break;
            case R.id.nav_second_fragment:
                startIntro();
                break;
            case R.id.nav_third_fragment:
                startSettings();
                break;
            case R.id.nav_fourth_fragment:
                startWriteTag();
                break;
            case R.id.nav_about:
                aboutStart();
                break;
            case R.id.nav_support:
                startSupport();
                break;
            case R.id.nav_tools:
                startTools();
                break;
        }
        // The drawer closes after every tap, including items that match no case.
        mDrawer.closeDrawers();
    }

    public void aboutStart() {
        Intent login = new Intent(this, About.class);
        startActivity(login);
        overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance, so its hamburger taps open and close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_share:
                return true;
            case android.R.id.home:
                this.mDrawer.openDrawer(GravityCompat.START);
                drawerOpen = 1;
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With intros, IntroToWrite gets "Pre" 11. Without them, ScanTag gets "Prev" 2, the code
     * IntroToWrite itself sends in that mode.
     */
    public void startWriteTag() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        skipIntros = sharedPreferences.getBoolean("SKIPINTROS", false);
        if (skipIntros == false) {
            Intent login = new Intent(this, IntroToWrite.class);
            login.putExtra("Pre", 11);
            startActivity(login);
            overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
        }
        if (skipIntros == true) {
            Intent login = new Intent(this, ScanTag.class);
            login.putExtra("Prev", 2);
            startActivity(login);
            overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
        }
    }

    public void startSettings() {
        Intent login = new Intent(this, Settingse.class);
        startActivity(login);
        overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
    }

    public void startDecrypt() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        skipIntros = sharedPreferences.getBoolean("SKIPINTROS", false);
        // DecryptTagStart gets no extras; it adds "Prev" 3 itself when forwarding to ScanTag.
        if (skipIntros == false) {
            Intent login = new Intent(this, DecryptTagStart.class);
            startActivity(login);
            overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
        }
        if (skipIntros == true) {
            Intent login = new Intent(this, ScanTag.class);
            login.putExtra("Prev", 3);
            startActivity(login);
            overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
        }
    }

    public void startIntro() {
        Intent login = new Intent(this, Intro.class);
        startActivity(login);
        overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
    }

    public void startTools() {
        Intent login = new Intent(this, NFPassTools.class);
        startActivity(login);
        overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
    }

    public void startSupport() {
        Intent login = new Intent(this, Support.class);
        startActivity(login);
        overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, which leaves the height
        // at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Calling syncState after restore makes the toolbar icon match whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only leaves the screen when the drawer is shut.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawers();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
        }
    }

    /**
     * Builds a string of lengthOfPass characters on a new thread, from its own fixed alphabet that
     * includes symbols whatever SCHARS says. passGen is set only when that thread ends, so a read
     * straight after the call can still see the old value.
     */
    public void genPass() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                char[] chars1 = "tuvwzLM56UZ!£BG$CDEF%^AHIVxyWXYJK&*()abcdefghijklm_-+=]N1234}[{@':;nopqrs#/?.,<>7890OPQRST".toCharArray();
                StringBuilder sb1 = new StringBuilder();
                Random random1 = new SecureRandom();
                for (int i = 0; i < lengthOfPass; i++) {
                    sb1.append(chars1[random1.nextInt(chars1.length)]);
                }
                passGen = sb1.toString();
            }
        };
        new Thread(run).start();
    }

    /**
     * Each character comes from an index drawn uniformly by SecureRandom in [0, ALLOWED.length()).
     * For example, size 3 picks three such indexes, giving three characters of ALLOWED with
     * repeats allowed. Size 0 gives an empty string.
     */
    private static String getRandomString(int sizeOfRandomString) {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; i++)
            sb.append(ALLOWED.charAt(random.nextInt(ALLOWED.length())));
        return sb.toString();
    }
}
