/*
 * Starts the app's launcher activity under Robolectric and prints what its screen shows. start()
 * resolves this package's MAIN/LAUNCHER activity, loads it by name, runs it through setup() and
 * passes the window's decor view to print(). print() walks the views depth first and writes one
 * line per shown text view.
 */
package eu.garrivel.software.nfpass;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the launcher's part under Robolectric, starting the manifest's launcher
 * activity, and prints the texts that its screen shows. The test command leaves it out; the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; with no launcher activity in the manifest, get(0) throws and the
        // run fails.
        ResolveInfo main = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<?> screen = Class.forName(main.activityInfo.name);
        View root = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class)).setup().get().getWindow().getDecorView();
        System.out.println("Started " + screen.getSimpleName() + ":");
        print(root);
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty text falls back to its hint in brackets, so an empty field hinted Name
            // prints as [Name].
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
