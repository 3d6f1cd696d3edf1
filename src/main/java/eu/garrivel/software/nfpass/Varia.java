package eu.garrivel.software.nfpass;

import android.app.Application;

/**
 * The application. It holds the decrypted password that Password hands over, for SimpleIME to
 * type.
 */
public class Varia extends Application {
    private String someVariable;

    public String getSomeVariable() {
        return someVariable;
    }

    public void setSomeVariable(String someVariable) {
        this.someVariable = someVariable;
    }
}
