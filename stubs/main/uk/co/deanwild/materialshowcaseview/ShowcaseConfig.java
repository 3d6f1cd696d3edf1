/*
 * Stand-in for the showcase library's ShowcaseConfig, which no registry here serves: only the
 * members that NFPass calls.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    long delay;
    int dismissTextColor;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setDismissTextColor(int dismissTextColor) {
        this.dismissTextColor = dismissTextColor;
    }
}
