package batterie.saver.master.PowerPro.Greenpower.data;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Values and helpers shared by the screens.
 */
public class ConstantData {
    /**
     * Counts the visits made with a network; 1 and every multiple of 10 ask for an interstitial.
     */
    public static int infocounter = 1;
    public static final String Admob_INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    public static void set_firebase_analytics(Activity activity, String screenName, String screenClass) {
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, screenClass);
    }

    public static String getErrorReason(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network Error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            default:
                return "";
        }
    }

    /**
     * Formats a byte count with one decimal, e.g. 1,500,000 bytes as "1.5 MB" with si (units of
     * 1000) and 1,572,864 bytes as "1.5 MiB" without (units of 1024).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
