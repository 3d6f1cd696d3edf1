/*
 * Keeps the password only in this process's memory; null, its starting value, means nothing is
 * held, and ButtonReciever sets it back to null.
 */
package eu.garrivel.software.nfpass;

import android.app.Application;

/**
 * The application. It holds the decrypted password that Password hands over, for SimpleIME to
 * type.
 */
public class Varia extends Application {
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
