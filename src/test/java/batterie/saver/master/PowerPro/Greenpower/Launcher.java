package batterie.saver.master.PowerPro.Greenpower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app on Robolectric, its device: installs the apps named in a data file (stubs/apps.txt,
 * or -Dapps=FILE; each line "package,label,code bytes,data bytes,cache bytes"), launches the app
 * through its launcher intent and prints what the Task Killer screen lists.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("apps", "stubs/apps.txt")))) {
            String[] app = line.split(",");
            install(app[0], app[1], Long.parseLong(app[2]), Long.parseLong(app[3]), Long.parseLong(app[4]));
        }
        Activity activity = launch().get();
        idleUntilLoaded();
        System.out.println(((TextView) activity.findViewById(R.id.txtrunning)).getText());
        for (View row : rows(activity)) {
            System.out.println(String.join("  ", ticked(row) ? "[x]" : "[ ]", text(row, R.id.row_txtAppName),
                    text(row, R.id.row_txtupdateTime), text(row, R.id.row_txtCodeSize)));
        }
    }

    /** Installs an app on the device with its sizes, updated a day ago and used an hour ago. */
    static void install(String packageName, String label, long codeSize, long dataSize, long cacheSize) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info;
        try {
            // Already on the device, as the app itself is: it keeps its own entry.
            info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            info = new PackageInfo();
            info.packageName = packageName;
            info.lastUpdateTime = System.currentTimeMillis() - 86_400_000L;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.nonLocalizedLabel = label;
            shadowOf(pm).installPackage(info);
        }
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = codeSize;
        stats.dataSize = dataSize;
        stats.cacheSize = cacheSize;
        shadowOf(pm).addPackage(info, stats);
        use(packageName);
    }

    /** Records a use of the package an hour ago in the device's usage stats. */
    static void use(String packageName) {
        long now = System.currentTimeMillis();
        UsageStatsManager usm = RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_WEEKLY, UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 86_400_000L)
                .setLastTimeStamp(now - 3_600_000L).setLastTimeUsed(now - 3_600_000L).build());
    }

    /** Starts the app as the home screen does: through its launcher intent, up to onResume. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Runs the main looper, waiting for posts from background threads, until done holds. */
    static void idleUntil(BooleanSupplier done) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            looper.idle();
            looper.poll(10);
        }
        looper.idle();
    }

    /** Waits until the latest list task has closed its progress dialog. */
    static void idleUntilLoaded() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleUntil(() -> !dialog.isShowing());
    }

    /** The list's rows, as its adapter draws them. */
    static List<View> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.lstdata);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image shows. */
    static int drawn(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static boolean ticked(View row) {
        return drawn(row.findViewById(R.id.imgIcon_checkbox)) == R.drawable.tick_on;
    }
}
