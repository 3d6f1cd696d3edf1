/*
 * Stand-in for the showcase library's MaterialShowcaseSequence, which no registry here serves:
 * only the members that NFPass calls. start() shows the added items in turn after the configured
 * delay, each as a dialog of its content text dismissed by its dismiss text, and only the first
 * time for a sequence id, which SharedPreferences remembers.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String id;
    private final List<String[]> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    /**
     * The target view is never used; each item shows as a plain dialog of its two texts, whereas
     * the library spotlights the target view.
     */
    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismiss) {
        items.add(new String[]{content, dismiss});
        return this;
    }

    public void start() {
        SharedPreferences shown = activity.getSharedPreferences("material_showcaseview_prefs", Activity.MODE_PRIVATE);
        if (shown.getBoolean(id, false)) {
            return;
        }
        shown.edit().putBoolean(id, true).apply();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                show(0);
            }
        }, config.delay);
    }

    private void show(final int item) {
        if (item >= items.size() || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(items.get(item)[0])
                .setPositiveButton(items.get(item)[1], null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        show(item + 1);
                    }
                })
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(config.dismissTextColor);
    }
}
