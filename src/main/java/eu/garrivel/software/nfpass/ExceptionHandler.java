/*
 * Turns an uncaught exception into a text report and hands it to AnotherActivity under the "error"
 * extra before ending the process. The report is the full stack trace, followed by device and
 * firmware fields from android.os.Build, each on its own line under a heading.
 */
package eu.garrivel.software.nfpass;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler  {
    /**
     * The activity passed in when the handler is installed; it is used only to launch the report
     * screen.
     */
    private final Activity myContext;
    private final String LINE_SEPARATOR = "\n";
    public ExceptionHandler(Activity context) {
        myContext = context;
    }
    // Hands the crash report to the report screen, then ends the process
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        // printStackTrace writes the trace, including any cause chain, into the string writer,
        // giving the report its first section.
        exception.printStackTrace(new PrintWriter(stackTrace));
        String errorReport = stackTrace.toString();
        String brand  = android.os.Build.BRAND;
        String dev    = android.os.Build.DEVICE;
        String model  = android.os.Build.MODEL;
        String id     = android.os.Build.ID;
        String product = android.os.Build.PRODUCT;
        String sdk    = android.os.Build.VERSION.SDK;
        String rel    = android.os.Build.VERSION.RELEASE;
        String incl   = android.os.Build.VERSION.INCREMENTAL;
        Intent intent = new Intent(myContext, AnotherActivity.class);
        intent.putExtra("error",
                "* CAUSE OF ERROR *" + LINE_SEPARATOR + LINE_SEPARATOR + errorReport + LINE_SEPARATOR +
                "* DEVICE INFORMATION *"      + LINE_SEPARATOR +
                "Brand: "    + brand         + LINE_SEPARATOR +
                "Device: "   + dev           + LINE_SEPARATOR +
                "Model: "    + model         + LINE_SEPARATOR +
                "Id: "       + id            + LINE_SEPARATOR +
                "Product: "  + product       + LINE_SEPARATOR + LINE_SEPARATOR +
                "************ FIRMWARE ************" + LINE_SEPARATOR +
                "SDK: "          + sdk      + LINE_SEPARATOR +
                "Release: "      + rel      + LINE_SEPARATOR +
                "Incremental: "  + incl     + LINE_SEPARATOR);
        myContext.startActivity(intent);
        // The launch request is issued before the process is killed. System.exit(10) follows as a
        // second way out should control get past killProcess.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
