package eu.garrivel.software.nfpass;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Creates a new tag: the next tag touched gets an empty name and password under the master
 * password typed here.
 */
public class GetStartedNewKey extends AppCompatActivity {

    EditText master;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_get_started_new_key);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388E3C"));
        }
        master = (EditText) findViewById(R.id.newmaster);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WipeTag.dispatch(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WipeTag.dispatch(this, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String m = master.getText().toString();
        if (m.isEmpty()) {
            Toast.makeText(this, R.string.plsfillall, Toast.LENGTH_LONG).show();
        } else if (WipeTag.write(this, intent, WritePass.textMessage(WritePass.seal(m, "", "")))) {
            Toast.makeText(this, R.string.tagwritten, Toast.LENGTH_LONG).show();
            finish();
            overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }
}
