/*
 * Takes the sealed tag text passed in as the "Key" extra and waits for the master password. When
 * WritePass.open accepts it, the decrypted name and password go to Password as "Name" and
 * "Decrypt". A wrong master keeps the user on this screen with a toast.
 */
package eu.garrivel.software.nfpass;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Opens the tag that ScanTag read ("Key") with its master password and shows the password in
 * Password.
 */
public class ReadPass extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_read_pass);
        // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388E3C"));
        }
        // Read once at creation; every click reopens this same text, so repeated tries need no new
        // scan.
        final String key = getIntent().getStringExtra("Key");
        final EditText master = findViewById(R.id.readmaster);
        findViewById(R.id.readb).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] opened = WritePass.open(master.getText().toString(), key);
                if (opened == null) {
                    Toast.makeText(ReadPass.this, R.string.wrongmaster, Toast.LENGTH_LONG).show();
                } else {
                    Intent login = new Intent(ReadPass.this, Password.class);
                    login.putExtra("Name", opened[0]);
                    login.putExtra("Decrypt", opened[1]);
                    startActivity(login);
                    overridePendingTransition(R.anim.slidefromrightin, R.anim.slidefromleftout);
                    // finish takes this screen off the back stack, so backing out of Password does
                    // not return to the master prompt.
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slidefromleftin, R.anim.slidefromrightout);
    }
}
