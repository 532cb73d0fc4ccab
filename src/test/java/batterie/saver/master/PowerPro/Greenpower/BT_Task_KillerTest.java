/*
 * Robolectric tests that start the Task Killer screen through the app's launcher intent and check
 * its list, tabs, ticks, kill action and ad counter. Launcher's helpers do the setup and reading.
 * They install packages with sizes and record their weekly usage. They wait for the list task's
 * progress dialog to close, then rebuild the list rows from the adapter. The ads classes under
 * stubs fail every load with no fill on the main looper, so ad callbacks run only while a test
 * idles.
 */
package batterie.saver.master.PowerPro.Greenpower;

import static batterie.saver.master.PowerPro.Greenpower.Launcher.drawn;
import static batterie.saver.master.PowerPro.Greenpower.Launcher.idleUntil;
import static batterie.saver.master.PowerPro.Greenpower.Launcher.idleUntilLoaded;
import static batterie.saver.master.PowerPro.Greenpower.Launcher.install;
import static batterie.saver.master.PowerPro.Greenpower.Launcher.launch;
import static batterie.saver.master.PowerPro.Greenpower.Launcher.rows;
import static batterie.saver.master.PowerPro.Greenpower.Launcher.text;
import static batterie.saver.master.PowerPro.Greenpower.Launcher.ticked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import batterie.saver.master.PowerPro.Greenpower.data.ConstantData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class BT_Task_KillerTest {
    /**
     * This app's own package. Installing it keeps its existing entry and only adds stats. The list
     * must leave it out, but the cache toast still counts it.
     */
    private static final String SELF = "batterie.saver.master.PowerPro.Greenpower";

    /** Mail (5 MB), Notes (1024 KB) and this app itself, all used in the past week. */
    private Activity open() throws Exception {
        install("com.example.mail", "Mail", 5_242_880, 0, 204_800);
        // Code plus data here comes to 1,048,576 bytes, which the listing test expects to read as
        // "1024 KB".
        install("com.example.notes", "Notes", 1_000_000, 48_576, 51_200);
        // These bytes matter only to the cache total in the kill test.
        install(SELF, "", 4096, 0, 8192);
        Activity activity = launch().get();
        // The rows exist only once the list task has closed its dialog.
        idleUntilLoaded();
        return activity;
    }

    @Test
    public void startShowsTheTabsAndHidesTheEmptyBanner() throws Exception {
        Activity activity = open();
        int white = activity.getColor(R.color.textwhitecolor);
        assertEquals(white, ((TextView) activity.findViewById(R.id.txtBatteryn)).getCurrentTextColor());
        assertEquals(white, ((TextView) activity.findViewById(R.id.txtbatttery_Details)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.txt_tab_color), ((TextView) activity.findViewById(R.id.txtTask_Killer)).getCurrentTextColor());
        assertEquals(R.drawable.battery, drawn(activity.findViewById(R.id.imgbtnBattery)));
        assertEquals(R.drawable.task_killer_, drawn(activity.findViewById(R.id.imgbtnTask_Killer)));
        // Checked after idling, so it still holds once the banner's no-fill failure has been
        // delivered.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void interstitialIsAskedForOnTheFirstAndEveryTenthConnectedVisit() throws Exception {
        // Each pair is the counter before launch and the number of InterstitialSample log lines
        // that launch should give. A counter of 1 or 10 asks for an interstitial; 5 doesn't.
        int[][] counterBeforeAndAsked = {{1, 1}, {5, 0}, {10, 1}};
        for (int[] visit : counterBeforeAndAsked) {
            // Clearing the log makes each count cover only that visit.
            ShadowLog.clear();
            ConstantData.infocounter = visit[0];
            launch();
            idleUntilLoaded();
            // A connected visit always advances the counter by one, whether or not it asks.
            assertEquals(visit[0] + 1, ConstantData.infocounter);
            assertEquals(visit[1], ShadowLog.getLogsForTag("InterstitialSample").size());
        }
        // The last asked visit logs the text getErrorReason gives for code 3.
        assertEquals("onAdFailedToLoad (No fill)", ShadowLog.getLogsForTag("InterstitialSample").get(0).msg);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the visit isn't counted, so the counter stays at 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        ConstantData.infocounter = 1;
        launch();
        idleUntilLoaded();
        assertEquals(1, ConstantData.infocounter);
    }

    @Test
    public void listsTheAppsUsedThisWeekWithoutItself() throws Exception {
        Activity activity = open();
        // Three usage entries, this app included, give "Running 3" although only two rows are
        // listed.
        assertEquals("Running 3", ((TextView) activity.findViewById(R.id.txtrunning)).getText().toString());
        // A TreeMap keyed by name keeps the check independent of the list's order.
        Map<String, String> listed = new TreeMap<>();
        for (View row : rows(activity)) {
            listed.put(text(row, R.id.row_txtAppName), text(row, R.id.row_txtupdateTime) + " "
                    + text(row, R.id.row_txtCodeSize) + (ticked(row) ? " [x]" : " [ ]"));
        }
        assertEquals(List.of("Mail", "Notes"), new ArrayList<>(listed.keySet()));
        // The expected time is 12-hour with AM/PM and no seconds. 5,242,880 bytes is 5 ×
        // 1,048,576, so it reads "5 MB". Rows start ticked.
        assertTrue(listed.get("Mail"), listed.get("Mail").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M 5 MB \\[x]"));
        assertTrue(listed.get("Notes"), listed.get("Notes").endsWith(" 1024 KB [x]"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtKill_Selected).getVisibility());
    }

    @Test
    public void aPackageThatIsNotInstalledIsListedByItsNameWithTheDefaultIcon() throws Exception {
        // A package with stats but no ApplicationInfo, so no label or icon can be loaded. use()
        // puts it in the weekly usage without going through install.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.gone";
        PackageStats stats = new PackageStats(info.packageName);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
        Launcher.use(info.packageName);
        Activity activity = launch().get();
        idleUntilLoaded();
        View row = rows(activity).get(0);
        // With no label, the row falls back to the package name and the android_icon drawable.
        assertEquals("com.example.gone", text(row, R.id.row_txtAppName));
        assertEquals(R.drawable.android_icon, drawn(row.findViewById(R.id.row_imgIcon)));
    }

    @Test
    public void missingUsageAccessOpensItsSettingsOncePerScreen() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        idleUntilLoaded();
        // Nothing is installed here, and setup alone starts the usage access settings screen.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        // Pausing and resuming the same activity must not open the settings screen a second time.
        controller.pause().resume();
        idleUntilLoaded();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void selectAllClearsThenSetsEveryTick() throws Exception {
        Activity activity = open();
        // Rows start ticked, so the first tap clears every tick and the second sets them all. The
        // header image follows as tick_off, then tick_on.
        for (boolean tick : new boolean[]{false, true}) {
            activity.findViewById(R.id.imgselectAll).performClick();
            assertEquals(tick ? R.drawable.tick_on : R.drawable.tick_off, drawn(activity.findViewById(R.id.imgselectAll)));
            for (View row : rows(activity)) {
                assertEquals(tick, ticked(row));
            }
        }
    }

    @Test
    public void tappingARowFlipsOnlyItsTick() throws Exception {
        Activity activity = open();
        View first = rows(activity).get(0);
        first.performClick();
        assertFalse(ticked(first));
        // The rows are rebuilt after the click. This checks the adapter's data, not just the view
        // that was tapped.
        assertFalse(ticked(rows(activity).get(0)));
        assertTrue(ticked(rows(activity).get(1)));
    }

    @Test
    public void killSelectedKillsTheTickedAppsAndToastsTheCacheReleased() throws Exception {
        Activity activity = open();
        // Select all first clears every tick. Tapping the first row then ticks only that row, so
        // only its package is killed.
        activity.findViewById(R.id.imgselectAll).performClick();
        View first = rows(activity).get(0);
        // Row order isn't fixed, so the expected package is taken from the row's label.
        String firstPackage = text(first, R.id.row_txtAppName).equals("Mail") ? "com.example.mail" : "com.example.notes";
        first.performClick();
        activity.findViewById(R.id.txtKill_Selected).performClick();
        idleUntilLoaded();
        // Robolectric's ActivityManager shadow keeps the last package passed to
        // killBackgroundProcesses. The toast below adds every cache, ticked or not: 264,192 bytes
        // divided once by 1000 gives "264.2 kB".
        assertEquals(firstPackage, shadowOf(activity.getSystemService(ActivityManager.class)).getBackgroundPackage());
        // 204,800 + 51,200 + 8,192 bytes of cache, this app's included.
        assertEquals("264.2 kB Cache released", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void eachTabStartsItsScreenAndClosesThisOne() throws Exception {
        // These are parallel arrays: the i-th tab must start the i-th screen.
        int[] tabs = {R.id.llBattery, R.id.llCharge, R.id.llMode, R.id.llbatttery_Details};
        Class<?>[] screens = {MainActivity.class, BT_Charge.class, BT_Mode_Setting_List.class, BT_Details.class};
        Activity activity = open();
        for (int i = 0; i < tabs.length; i++) {
            // Each tab click finishes the activity, so every later tab needs a fresh launch.
            if (i > 0) {
                activity = launch().get();
                idleUntilLoaded();
            }
            activity.findViewById(tabs[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void backClosesTheScreenAndCancelsTheListTask() throws Exception {
        // One app is enough to make a list task. The held executor stops that task from running,
        // so back is pressed while it is still pending.
        install("com.example.mail", "Mail", 1, 0, 0);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Activity activity = launch().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back must also dismiss the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The held task runs on a real thread only after back. Idling until that thread ends lets
        // any posted result reach the main looper, and txtrunning must still end up hidden.
        Thread task = new Thread(held.get(0));
        task.start();
        idleUntil(() -> !task.isAlive());
        assertEquals(View.GONE, activity.findViewById(R.id.txtrunning).getVisibility());
    }

    @Test
    public void constantDataTextRules() {
        // 999 is below the 1000 unit, so it stays in bytes. For 1,500,000, exp is 2, giving "M"
        // and 1.5.
        assertEquals("999 B", ConstantData.humanReadableByteCount(999, true));
        assertEquals("1.5 MB", ConstantData.humanReadableByteCount(1_500_000, true));
        // 3 is AdRequest.ERROR_CODE_NO_FILL. An unlisted code such as 42 maps to an empty string.
        assertEquals("No fill", ConstantData.getErrorReason(3));
        assertEquals("", ConstantData.getErrorReason(42));
    }
}
