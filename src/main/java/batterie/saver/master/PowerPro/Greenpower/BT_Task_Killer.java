/*
 * Lists apps that the device reports as running or recently used, showing each one's name, icon,
 * size and update time. The user can tick entries and kill the background processes of the ticked
 * packages. onResume starts the Main task, which scans on a background thread and, in
 * onPostExecute on the UI thread, swaps in a new installed_app_list and App_List_Adapter. The kill
 * button runs the second task, which repeats the scan and also sums cache sizes for a toast. Both
 * tasks write the shared codeSize and cacheSize fields from size-query callbacks, and the tab bar
 * replaces this screen with its sibling screens.
 */
package batterie.saver.master.PowerPro.Greenpower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import batterie.saver.master.PowerPro.Greenpower.data.ConstantData;
import batterie.saver.master.PowerPro.Greenpower.data.Installed_App_Data;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.android.processes.AndroidProcesses;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

@SuppressLint("SimpleDateFormat")
public class BT_Task_Killer extends Activity {
    /**
     * Read only in onCreate, to load the interstitial only when a network is active and connected.
     */
    private ConnectivityManager connMgr_task_killer;
    private AdView adView;
    /**
     * Shared by both scan tasks for size, label, icon and time lookups; the kill handler fetches
     * it again before starting a rescan.
     */
    private PackageManager pm;
    /**
     * hh is the 12-hour field, and a its AM/PM marker.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    /**
     * The list the current adapter shows and the select-all and kill handlers walk. Each scan's
     * onPostExecute replaces it. It stays empty until a scan returns entries, so both handlers do
     * nothing before then.
     */
    private ArrayList<Installed_App_Data> installed_app_list;
    private LinearLayout llBattery, llCharge, llMode, llbatttery_Details, llTask_Killer;
    private ImageView imgbtnBattery, imgbtnCharge,
            imgbtnMode, imgbtnbatttery_Details,
            imgbtnTask_Killer, imgselectAll;
    private TextView txtBatteryn, txtCharge, txtMode,
            txtbatttery_Details, txtTask_Killer, txtrunning, txtKill_Selected, txtSelect_All;
    /**
     * One dialog per task: shown in onPreExecute and dismissed in onPostExecute, and the Main one
     * also on back or destroy.
     */
    private ProgressDialog pDialog_get_all_running, pDialog_get_all_running_apps_main;
    private WebserviceCall_get_all_running_apps task_get_all_running_apps;
    private WebserviceCall_get_all_running_apps_Main task_get_all_running_apps_main;
    private ListView lstdata;
    private ActivityManager activityManager;
    private App_List_Adapter app_adapter;
    boolean rot_boolean = true;
    /**
     * Mirrors the header tick; it is set back to true after every non-empty scan, because each new
     * entry starts ticked.
     */
    private boolean selectAll = true;
    private String TAG = "BT_Task_Killer";
    /**
     * This app's own package; the scans leave it out of the list and the kill loop skips it as
     * well.
     */
    private String PACKAGE_NAME;
    /**
     * Lets the Main task open the usage-access settings at most once per instance of this
     * activity.
     */
    private boolean open_setting = false;
    public static Timer timer;
    public TimerTask timerTask;
    //google
    private InterstitialAd interstitialAd;
    private static final String LOG_TAG = "InterstitialSample";
    /**
     * codeSize is scratch space shared by the size callbacks. cacheSize is a running total that
     * the kill handler resets before each rescan. mbData is 1,048,576 bytes, the limit above which
     * a size is shown in MB.
     */
    private long codeSize = 0, cacheSize = 0, mbData = 1024 * 1024;

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_task_killer);
        //ads banner load
        adView = (AdView) findViewById(R.id.adView);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("D1ADB61DD223D42017191F738F5EDD78")
                .build();
        // Load ads into Banner Ads
        adView.loadAd(adRequest);
        // Set Ad Listener to use the callbacks below
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner takes up layout space only once an ad has loaded and hides again if
                // loading fails.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
        PACKAGE_NAME = getApplicationContext().getPackageName();
        Log.e("app PACKAGE_NAME", "" + PACKAGE_NAME);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        pm = getPackageManager();
        try {
            // Wrapped in try so that an analytics failure cannot stop the screen from opening.
            ConstantData.set_firebase_analytics(this, "Task Killer Screen", "");
        } catch (Exception e) {
            Log.e("AnalyticsView", e.toString());
        }
        connMgr_task_killer = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The interstitial counter is checked and advanced only when a network is active, so
        // visits made offline leave it unchanged.
        if (connMgr_task_killer.getActiveNetworkInfo() != null && connMgr_task_killer.getActiveNetworkInfo().isAvailable() && connMgr_task_killer.getActiveNetworkInfo().isConnected()) {
            Log.e("Constant_Data.infocounter", "" + ConstantData.infocounter);
            Log.e("(ConstantData.infocounter%10)", "" + (ConstantData.infocounter % 10));
            // The ad shows on counted visit 1 and on every visit where the counter is a multiple
            // of 10. For example, counter 1 loads, 2 to 9 skip, 10 loads and 20 loads.
            if ((ConstantData.infocounter == 1) || (ConstantData.infocounter % 10) == 0) {
                try {
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(ConstantData.Admob_INTERSTITIAL_UNIT_ID);
                    AdRequest adRequest_int = new AdRequest.Builder()
                            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                            .addTestDevice("8265DFF299A51200A98DADE078AEAF7C")
                            .build();
                    interstitialAd.loadAd(adRequest_int);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.d(LOG_TAG, "onAdLoaded");
                            // The ad is shown the moment it loads, so it appears over this screen
                            // whenever the load finishes.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {
                                Log.e(LOG_TAG, "Interstitial ad was not ready to be shown.");
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            String message = String.format("onAdFailedToLoad (%s)", ConstantData.getErrorReason(errorCode));
                            Log.e(LOG_TAG, message);
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Interstitial ad." + e.toString());
                }
                // The counter is raised once the load request is made, not when the ad shows, so a
                // failed load still uses up its turn.
                ConstantData.infocounter++;
            } else {
                ConstantData.infocounter++;
            }
        }
        installed_app_list = new ArrayList<Installed_App_Data>();
        lstdata = (ListView) findViewById(R.id.lstdata);
        imgselectAll = (ImageView) findViewById(R.id.imgselectAll);
        txtrunning = (TextView) findViewById(R.id.txtrunning);
        txtKill_Selected = (TextView) findViewById(R.id.txtKill_Selected);
        txtSelect_All = (TextView) findViewById(R.id.txtSelect_All);
        llBattery = (LinearLayout) findViewById(R.id.llBattery);
        llCharge = (LinearLayout) findViewById(R.id.llCharge);
        llMode = (LinearLayout) findViewById(R.id.llMode);
        llbatttery_Details = (LinearLayout) findViewById(R.id.llbatttery_Details);
        llTask_Killer = (LinearLayout) findViewById(R.id.llTask_Killer);
        imgbtnBattery = (ImageView) findViewById(R.id.imgbtnBattery);
        imgbtnCharge = (ImageView) findViewById(R.id.imgbtnCharge);
        imgbtnMode = (ImageView) findViewById(R.id.imgbtnMode);
        imgbtnbatttery_Details = (ImageView) findViewById(R.id.imgbtnbatttery_Details);
        imgbtnTask_Killer = (ImageView) findViewById(R.id.imgbtnTask_Killer);
        txtBatteryn = (TextView) findViewById(R.id.txtBatteryn);
        txtCharge = (TextView) findViewById(R.id.txtCharge);
        txtMode = (TextView) findViewById(R.id.txtMode);
        txtbatttery_Details = (TextView) findViewById(R.id.txtbatttery_Details);
        txtTask_Killer = (TextView) findViewById(R.id.txtTask_Killer);
        // Tab bar state: only the task-killer tab gets its own icon variant and the tab text
        // colour, and the other four use the white text colour.
        imgbtnBattery.setImageResource(R.drawable.battery);
        imgbtnCharge.setImageResource(R.drawable.charge);
        imgbtnMode.setImageResource(R.drawable.mode);
        imgbtnbatttery_Details.setImageResource(R.drawable.details);
        imgbtnTask_Killer.setImageResource(R.drawable.task_killer_);
        txtBatteryn.setTextColor(getResources().getColor(R.color.textwhitecolor));
        txtCharge.setTextColor(getResources().getColor(R.color.textwhitecolor));
        txtMode.setTextColor(getResources().getColor(R.color.textwhitecolor));
        txtbatttery_Details.setTextColor(getResources().getColor(R.color.textwhitecolor));
        txtTask_Killer.setTextColor(getResources().getColor(R.color.txt_tab_color));
        // Each tab starts its screen and finishes this one. overridePendingTransition(0, 0) turns
        // off the animation so the switch looks like changing tabs.
        llBattery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BT_Task_Killer.this, MainActivity.class);
                startActivity(intent);
                BT_Task_Killer.this.finish();
                overridePendingTransition(0, 0);
            }
        });
        llbatttery_Details.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BT_Task_Killer.this, BT_Details.class);
                startActivity(intent);
                BT_Task_Killer.this.finish();
                overridePendingTransition(0, 0);
            }
        });
        llCharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BT_Task_Killer.this, BT_Charge.class);
                startActivity(intent);
                BT_Task_Killer.this.finish();
                overridePendingTransition(0, 0);
            }
        });
        llMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BT_Task_Killer.this, BT_Mode_Setting_List.class);
                startActivity(intent);
                BT_Task_Killer.this.finish();
                overridePendingTransition(0, 0);
            }
        });
        // Toggles every entry's kill flag together with the header tick.
        imgselectAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAll) {
                    selectAll = false;
                    imgselectAll.setImageResource(R.drawable.tick_off);
                    for (int i = 0; i < installed_app_list.size(); i++) {
                        installed_app_list.get(i).setFlag_kill(false);
                    }
                } else {
                    selectAll = true;
                    for (int i = 0; i < installed_app_list.size(); i++) {
                        installed_app_list.get(i).setFlag_kill(true);
                    }
                    imgselectAll.setImageResource(R.drawable.tick_on);
                }
                // app_adapter is created only when a scan returns entries, so the refresh runs
                // only when there is something to redraw.
                if (installed_app_list.size() != 0) {
                    app_adapter.notifyDataSetChanged();
                }
            }
        });
        // Kill handler: for each ticked entry it kills the background processes of that entry's
        // package. The part of the process name before ':' is used, so for example
        // "com.example.app:remote" gives "com.example.app". A failure on one entry is swallowed so
        // the loop goes on to the rest, and a fresh scan then follows.
        txtKill_Selected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < installed_app_list.size(); i++) {
                    String str_processName = installed_app_list.get(i).getProcessName();
                    boolean flag_kill_data = installed_app_list.get(i).isFlag_kill();
                    // A second guard that keeps this app from killing itself, on top of the scans
                    // leaving it out.
                    if (flag_kill_data && (!str_processName.equals(PACKAGE_NAME))) {
                                String str_packageName = installed_app_list.get(i).getPackageName();
                                try {
                                    activityManager.killBackgroundProcesses(str_packageName);
                                    activityManager.restartPackage(str_packageName);
                                } catch (Exception e) {

                                }
                            }
                    }
                pm = getPackageManager();
                // Cleared so that the toast from the coming scan reports only the cache total of
                // that scan.
                cacheSize = 0;
                task_get_all_running_apps = new WebserviceCall_get_all_running_apps();
                task_get_all_running_apps.execute("WebserviceCall_get_all_running_apps");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        task_get_all_running_apps_main = new WebserviceCall_get_all_running_apps_Main();
        task_get_all_running_apps_main.execute("WebserviceCall_get_all_running_apps_Main");
    }

    /**
     * Returns the parent activity when this one is hosted inside another, and otherwise this
     * activity; both progress dialogs are shown on it.
     */
    private Context getDialogContext() {
        Context context;
        if (getParent() != null) {
            context = getParent();
        } else {
            context = this;
        }
        return context;
    }

    /**
     * Cancels both tasks before finishing. Once cancelled, AsyncTask calls onCancelled instead of
     * onPostExecute, so no late result replaces the list. The try block covers a dialog that was
     * never created.
     */
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (task_get_all_running_apps != null && !task_get_all_running_apps.isCancelled()) {
                // cancel(true) interrupts the worker thread; an acquire that is waiting then
                // throws InterruptedException, which the loop catches and logs.
                task_get_all_running_apps.cancel(true);
                task_get_all_running_apps = null;
            }
            if (task_get_all_running_apps_main != null) {
                pDialog_get_all_running_apps_main.dismiss();
                task_get_all_running_apps_main.cancel(true);
            }
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Same cleanup as onBackPressed, for the case where the activity is destroyed some other way,
     * such as a tab switch calling finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (task_get_all_running_apps != null && !task_get_all_running_apps.isCancelled()) {
                task_get_all_running_apps.cancel(true);
                task_get_all_running_apps = null;
            }
            if (task_get_all_running_apps_main != null) {
                pDialog_get_all_running_apps_main.dismiss();
                task_get_all_running_apps_main.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    private UsageStatsManager getUsageStatsManager(Context context) {
        return (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    private void get_RunningServiceInfo() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo rsi : rs) {
            String str_package_name = rsi.service.getPackageName();
            if (str_package_name != null) {
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo(str_package_name, 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                String applicationName = (String) ((ai != null) ? pm.getApplicationLabel(ai) : "(unknown)");
                try {
                    PackageInfo pkgInfo = pm.getPackageInfo(str_package_name, 0);
                    boolean pkg_info = isSystemPackage(pkgInfo);
                    if (!pkg_info) {
                        Log.e("applicationName", "" + applicationName);
                        Log.e("str_package_name", "" + str_package_name);
                        Log.e("pkg_info", "" + pkg_info);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns the last week of usage statistics into RunningAppProcessInfo objects that carry only
     * processName, set to the package name. The scan tasks can then handle them like the process
     * lists used on older API levels. The tasks read an empty result as a sign that usage access
     * has not been granted.
     */
    private List<ActivityManager.RunningAppProcessInfo> getUsageStatsList(Context context) {
        List<ActivityManager.RunningAppProcessInfo> procInfo_list = new ArrayList<>();
        UsageStatsManager usm = getUsageStatsManager(context);
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        // Moves the calendar back one week, giving a range of the past seven days that ends now.
        calendar.add(Calendar.WEEK_OF_MONTH, -1);
        long startTime = calendar.getTimeInMillis();
        Log.e(TAG, "Range start:" + ConstantData.dateFormat.format(startTime));
        Log.e(TAG, "Range end:" + ConstantData.dateFormat.format(endTime));
        // Each returned UsageStats becomes its own entry; nothing here merges a package that
        // appears in more than one bucket.
        List<UsageStats> usageStatsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, startTime, endTime);
        if (usageStatsList != null) {
            for (UsageStats usageStats : usageStatsList) {
                try {
                    ActivityManager.RunningAppProcessInfo procInfo = new ActivityManager.RunningAppProcessInfo();
                    String str_package = usageStats.getPackageName();
                    if (str_package != null) {
                        procInfo.processName = str_package;
                        procInfo_list.add(procInfo);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        return procInfo_list;
    }

    /**
     * Tests the FLAG_SYSTEM bit of the application flags.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Scan run from onResume. all_run_app_size counts every source entry, including this app. For
     * example, 12 entries that include this app give a list of 11 and the label "Running 12".
     */
    private class WebserviceCall_get_all_running_apps_Main extends AsyncTask<String, Void, ArrayList<Installed_App_Data>> {
        private int all_run_app_size;

        protected void onPreExecute() {
            // An indeterminate, cancelable dialog whose cancel listener is empty, so pressing back
            // only closes the dialog while the scan keeps running.
            pDialog_get_all_running_apps_main = ProgressDialog.show(getDialogContext(), getResources().getString(R.string.Please_wait), getResources().getString(R.string.Retrieving_data), true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @SuppressLint("NewApi")
        protected ArrayList<Installed_App_Data> doInBackground(String... params) {
            // Every failure is caught, and whatever entries were collected before it are returned.
            // They go to this task's own list, which onPostExecute puts in the field, so the
            // handlers act on the list the adapter shows until then.
            ArrayList<Installed_App_Data> installed_app_list = new ArrayList<Installed_App_Data>();
            try {
                List<ActivityManager.RunningAppProcessInfo> procInfo = new ArrayList<>();
                // Chooses the process source by API level: above 22 it uses usage statistics, at
                // 21 and 22 the AndroidProcesses library, and at 20 and below
                // ActivityManager.getRunningAppProcesses.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    procInfo = getUsageStatsList(BT_Task_Killer.this);
                    // The settings screen is opened from the background thread, and the activity
                    // goes on to the next step without waiting for the user.
                    if (!open_setting) {
                        if (procInfo.isEmpty()) {
                            open_setting = true;
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            startActivity(intent);
                        }
                    }
                    Log.e("usageStatsList.size()", "" + procInfo.size());
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    try {
                        procInfo = AndroidProcesses.getRunningAppProcessInfo(BT_Task_Killer.this);
                    } catch (Exception e) {
                        Log.e("getRunningAppProcessInfo", "" + e.toString());
                    }
                } else {
                    try {
                        procInfo = activityManager.getRunningAppProcesses();
                    } catch (Exception e) {
                        Log.e("getRunningAppProcesses", "" + e.toString());
                    }
                }
                Log.e("procInfo.size()", "" + procInfo.size());
                all_run_app_size = procInfo.size();
                // One fair permit means at most one size query is outstanding at a time. Each
                // iteration acquires it before asking for sizes, and it is handed back by the
                // observer or by the catch below. The next iteration's acquire therefore waits
                // until the previous callback has finished.
                final Semaphore codeSizeSemaphore = new Semaphore(1, true);
                for (int i = 0; i < procInfo.size(); i++) {
                    final Installed_App_Data inst_app_data = new Installed_App_Data();
                    final ActivityManager.RunningAppProcessInfo process = procInfo.get(i);
                    String name = process.processName;
                    try {
                        if (name != null) {
                            Log.e("name", name + "");
                            inst_app_data.setProcessName(process.processName);
                        } else {
                            inst_app_data.setProcessName("");
                        }
                    } catch (Exception e) {
                        inst_app_data.setProcessName("");
                    }
                    // This call sets the final value, which is the raw name, whatever the try
                    // block before it chose.
                    inst_app_data.setProcessName(name);
                    try {
                        // Keeps the part before ':', so a service process such as "pkg:remote"
                        // maps to "pkg". A name with no ':' comes back whole.
                        String packageName = process.processName.split(":")[0];
                        if (packageName != null) {
                            Log.e("packageName", packageName + "");
                            inst_app_data.setPackageName(packageName);
                        } else {
                            inst_app_data.setPackageName(process.processName);
                        }
                    } catch (Exception e) {
                        inst_app_data.setPackageName(process.processName);
                    }
                    try {
                        codeSizeSemaphore.acquire();
                    } catch (InterruptedException e1) {
                        Log.e("InterruptedException", "" + e1.toString());
                    }
                    try {
                        // getPackageSizeInfo is a hidden PackageManager method, so it is looked up
                        // by reflection. Where it is missing or the call throws, the catch path
                        // shows "0 KB". On success the result arrives later through the observer,
                        // which fills in the size on this loop's entry object.
                        Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        getPackageSizeInfo.invoke(pm, name, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                                // The size is code plus data bytes. Above 1 MiB it is shown as
                                // whole MB by integer division, otherwise as whole KB. For
                                // example, 5,500,000 gives 5 MB, 700,000 gives 683 KB, and exactly
                                // 1,048,576 is not greater, so it shows as 1024 KB.
                                codeSize = pStats.codeSize;
                                Log.e("codeSize", "" + codeSize);
                                codeSize = codeSize + pStats.dataSize;
                                Log.e("dataSize", "" + pStats.dataSize);
                                if (codeSize > mbData) {
                                    codeSize = codeSize / mbData;
                                    Log.e("dataSize+codeSize", codeSize + " MB");
                                    inst_app_data.setSize(codeSize + " MB");
                                } else {
                                    codeSize = codeSize / 1024;
                                    Log.e("dataSize+codeSize", codeSize + " KB");
                                    inst_app_data.setSize(codeSize + " KB");
                                }
                                codeSizeSemaphore.release();
                            }
                        });
                    } catch (Exception e1) {
                        Log.e("codeSize", "" + e1.toString());
                        inst_app_data.setSize("0 KB");
                        // the observer never runs, so free the permit here
                        codeSizeSemaphore.release();
                    }
                    try {
                        // Both time lookups use the full process name, so a name with a ':' suffix
                        // that does not resolve as a package leaves the time empty.
                        long updateTime = pm.getPackageInfo(process.processName, 0).lastUpdateTime;
                        inst_app_data.setUpdateTime(simpleDateFormat.format(updateTime));
                    } catch (PackageManager.NameNotFoundException e2) {
                        try {
                            long installTime = pm.getPackageInfo(process.processName, 0).firstInstallTime;
                            inst_app_data.setUpdateTime(simpleDateFormat.format(installTime));
                            Log.e("updaeTime_install", simpleDateFormat.format(installTime));
                        } catch (PackageManager.NameNotFoundException e3) {
                            inst_app_data.setUpdateTime("");
                        }
                    }
                    try {
                        // GET_META_DATA is passed along, but only the label is read; if the lookup
                        // fails the raw name is shown instead.
                        CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(process.processName, PackageManager.GET_META_DATA));
                        Log.e("LABEL", c.toString());
                        inst_app_data.setAppName(c.toString());
                    } catch (Exception e) {
                        inst_app_data.setAppName(name);
                        Log.e("LABEL", e.toString());
                    }
                    try {
                        // On failure the icon stays null, and the adapter then draws its default
                        // icon.
                        Drawable icon = pm.getApplicationIcon(process.processName);
                        inst_app_data.setApp_icon(icon);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    // Every entry added starts ticked, which matches selectAll being reset to true
                    // in onPostExecute.
                    if (!name.equals(PACKAGE_NAME)) {
                        inst_app_data.setFlag_kill(true);
                        installed_app_list.add(inst_app_data);
                    }
                }
                // The last callback frees the permit once its size and cache are in.
                codeSizeSemaphore.acquire();
            } catch (Exception e) {
                Log.e("doInBackground WebserviceCall_get_all_running_apps_main", e.toString());
            }
            return installed_app_list;
        }

        @Override
        protected void onPostExecute(ArrayList<Installed_App_Data> result) {
            // When the result is empty, the visibility, the label and the adapter are all left as
            // the previous scan set them.
            installed_app_list = result;
            if (installed_app_list.size() != 0) {
                txtrunning.setVisibility(View.VISIBLE);
                txtKill_Selected.setVisibility(View.VISIBLE);
                txtSelect_All.setVisibility(View.VISIBLE);
                imgselectAll.setVisibility(View.VISIBLE);
                txtrunning.setText(getString(R.string.Running) + " " + all_run_app_size);
                selectAll = true;
                imgselectAll.setImageResource(R.drawable.tick_on);
                app_adapter = new App_List_Adapter(BT_Task_Killer.this, installed_app_list);
                lstdata.setAdapter(app_adapter);
            }
            pDialog_get_all_running_apps_main.dismiss();
            task_get_all_running_apps_main.cancel(true);
        }
    }

    /**
     * Rescan started by the kill button. It matches the Main task, except that it opens the
     * usage-access settings every time the usage list is empty and adds each package's cache size
     * into cacheSize.
     */
    private class WebserviceCall_get_all_running_apps extends AsyncTask<String, Void, ArrayList<Installed_App_Data>> {
        private int all_run_app_size;

        protected void onPreExecute() {
            // Cancelable like the Main dialog, and cancelling it likewise leaves the scan running.
            pDialog_get_all_running = ProgressDialog.show(getDialogContext(), getResources().getString(R.string.Please_wait), getResources().getString(R.string.Retrieving_data), true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @SuppressLint("NewApi")
        protected ArrayList<Installed_App_Data> doInBackground(String... params) {
            // Every failure is caught, and whatever entries were collected before it are returned.
            // They go to this task's own list, which onPostExecute puts in the field, so the
            // handlers act on the list the adapter shows until then.
            ArrayList<Installed_App_Data> installed_app_list = new ArrayList<Installed_App_Data>();
            try {
                List<ActivityManager.RunningAppProcessInfo> procInfo = new ArrayList<>();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    procInfo = getUsageStatsList(BT_Task_Killer.this);
                    if (procInfo.isEmpty()) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivity(intent);
                    }
                    Log.e("usageStatsList.size()", "" + procInfo.size());
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    try {
                        procInfo = AndroidProcesses.getRunningAppProcessInfo(BT_Task_Killer.this);
                    } catch (Exception e) {
                        Log.e("getRunningAppProcessInfo", "" + e.toString());
                    }
                } else {
                    try {
                        procInfo = activityManager.getRunningAppProcesses();
                    } catch (Exception e) {
                        Log.e("getRunningAppProcesses", "" + e.toString());
                    }
                }
                Log.e("procInfo.size()", "" + procInfo.size());
                all_run_app_size = procInfo.size();
                // One fair permit means at most one size query is outstanding at a time. Each
                // iteration acquires it before asking for sizes, and it is handed back by the
                // observer or by the catch below. The next iteration's acquire therefore waits
                // until the previous callback has finished.
                final Semaphore codeSizeSemaphore = new Semaphore(1, true);
                for (int i = 0; i < procInfo.size(); i++) {
                    final Installed_App_Data inst_app_data = new Installed_App_Data();
                    final ActivityManager.RunningAppProcessInfo process = procInfo.get(i);
                    String name = process.processName;
                    try {
                        if (name != null) {
                            Log.e("name", name + "");
                            inst_app_data.setProcessName(process.processName);
                        } else {
                            inst_app_data.setProcessName("");
                        }
                    } catch (Exception e) {
                        inst_app_data.setProcessName("");
                    }
                    inst_app_data.setProcessName(name);
                    try {
                        String packageName = process.processName.split(":")[0];
                        if (packageName != null) {
                            Log.e("packageName", packageName + "");
                            inst_app_data.setPackageName(packageName);
                        } else {
                            inst_app_data.setPackageName(process.processName);
                        }
                    } catch (Exception e) {
                        inst_app_data.setPackageName(process.processName);
                    }
                    try {
                        codeSizeSemaphore.acquire();
                    } catch (InterruptedException e1) {
                        Log.e("InterruptedException", "" + e1.toString());
                    }
                    try {
                        Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        getPackageSizeInfo.invoke(pm, name, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                                codeSize = pStats.codeSize;
                                // Running total across all callbacks of this scan, counted before
                                // the name filter, so this app's own cache is included.
                                cacheSize = cacheSize + pStats.cacheSize;
                                Log.e("cacheSize", "" + cacheSize);
                                Log.e("codeSize", "" + codeSize);
                                codeSize = codeSize + pStats.dataSize;
                                Log.e("dataSize", "" + pStats.dataSize);
                                if (codeSize > mbData) {
                                    codeSize = codeSize / mbData;
                                    Log.e("dataSize+codeSize", codeSize + " MB");
                                    inst_app_data.setSize(codeSize + " MB");
                                } else {
                                    codeSize = codeSize / 1024;
                                    Log.e("dataSize+codeSize", codeSize + " KB");
                                    inst_app_data.setSize(codeSize + " KB");
                                }
                                // Returning the permit here is what lets the next loop step or the
                                // closing acquire go ahead.
                                codeSizeSemaphore.release();
                            }
                        });
                    } catch (Exception e1) {
                        Log.e("codeSize", "" + e1.toString());
                        inst_app_data.setSize("0 KB");
                        // the observer never runs, so free the permit here
                        codeSizeSemaphore.release();
                    }
                    try {
                        long updateTime = pm.getPackageInfo(process.processName, 0).lastUpdateTime;
                        inst_app_data.setUpdateTime(simpleDateFormat.format(updateTime));
                    } catch (PackageManager.NameNotFoundException e2) {
                        try {
                            long installTime = pm.getPackageInfo(process.processName, 0).firstInstallTime;
                            inst_app_data.setUpdateTime(simpleDateFormat.format(installTime));
                            Log.e("updaeTime_install", simpleDateFormat.format(installTime));
                        } catch (PackageManager.NameNotFoundException e3) {
                            inst_app_data.setUpdateTime("");
                        }
                    }
                    try {
                        CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(process.processName, PackageManager.GET_META_DATA));
                        Log.e("LABEL", c.toString());
                        inst_app_data.setAppName(c.toString());
                    } catch (Exception e) {
                        inst_app_data.setAppName(name);
                        Log.e("LABEL", e.toString());
                    }
                    try {
                        Drawable icon = pm.getApplicationIcon(process.processName);
                        inst_app_data.setApp_icon(icon);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (!name.equals(PACKAGE_NAME)) {
                        inst_app_data.setFlag_kill(true);
                        installed_app_list.add(inst_app_data);
                    }
                }
                // The last callback frees the permit once its size and cache are in.
                codeSizeSemaphore.acquire();
            } catch (Exception e) {
                Log.e("doInBackground WebserviceCall_get_all_running_apps", e.toString());
            }
            return installed_app_list;
        }

        @Override
        protected void onPostExecute(ArrayList<Installed_App_Data> result) {
            installed_app_list = result;
            if (installed_app_list.size() != 0) {
                // The toast shows the cache total gathered in this scan, formatted by
                // ConstantData.humanReadableByteCount, together with the cache and released
                // strings.
                Toast toast_mesage = Toast.makeText(getApplicationContext(), ConstantData.humanReadableByteCount(cacheSize, true) + " " +
                        getString(R.string.Cache) + " " + getString(R.string.released), Toast.LENGTH_SHORT);
                toast_mesage.setGravity(Gravity.CENTER, 0, 0);
                toast_mesage.show();
                txtrunning.setVisibility(View.VISIBLE);
                txtKill_Selected.setVisibility(View.VISIBLE);
                txtSelect_All.setVisibility(View.VISIBLE);
                imgselectAll.setVisibility(View.VISIBLE);
                // Like the Main task, it counts every source entry, not just the rows shown.
                txtrunning.setText(getString(R.string.Running) + " " + all_run_app_size);
                selectAll = true;
                imgselectAll.setImageResource(R.drawable.tick_on);
                app_adapter = new App_List_Adapter(BT_Task_Killer.this, installed_app_list);
                lstdata.setAdapter(app_adapter);
            }
            pDialog_get_all_running.dismiss();
            task_get_all_running_apps.cancel(true);
        }
    }

    /**
     * Shows the list it was built with and changes the kill flags on those same Installed_App_Data
     * objects. The kill handler sees the taps because the activity field points to that same list.
     */
    public class App_List_Adapter extends BaseAdapter {
        private ArrayList<Installed_App_Data> installed_app_list_adpt;
        private LayoutInflater layoutInflater;

        public App_List_Adapter(BT_Task_Killer activity, ArrayList<Installed_App_Data> installed_app_list) {
            this.installed_app_list_adpt = installed_app_list;
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Both scans replace the list rather than change it, so the count stays in step with
            // the rows shown.
            return installed_app_list_adpt.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Each row view is inflated once and holds its child views in a tag, so recycled rows
            // skip the findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_task_killer, null);
                holder.llitem_task = (LinearLayout) convertView.findViewById(R.id.llitem_task);
                holder.row_txtAppName = (TextView) convertView.findViewById(R.id.row_txtAppName);
                holder.row_txtupdateTime = (TextView) convertView.findViewById(R.id.row_txtupdateTime);
                holder.row_txtCodeSize = (TextView) convertView.findViewById(R.id.row_txtCodeSize);
                holder.row_imgIcon = (ImageView) convertView.findViewById(R.id.row_imgIcon);
                holder.imgIcon_checkbox = (ImageView) convertView.findViewById(R.id.imgIcon_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.row_txtAppName.setText(installed_app_list_adpt.get(position).getAppName());
            holder.row_txtupdateTime.setText(installed_app_list_adpt.get(position).getUpdateTime());
            holder.row_txtCodeSize.setText(installed_app_list_adpt.get(position).getSize());
            // The tick is redrawn from the data on every bind, since a recycled view may still
            // show another row's state.
            boolean flagvalue_check = installed_app_list_adpt.get(position).isFlag_kill();
            if (flagvalue_check) {
                holder.imgIcon_checkbox.setImageResource(R.drawable.tick_on);
            } else {
                holder.imgIcon_checkbox.setImageResource(R.drawable.tick_off);
            }
            // Entries whose icon lookup failed get the bundled default icon.
            if (installed_app_list_adpt.get(position).getApp_icon() != null) {
                holder.row_imgIcon.setImageDrawable(installed_app_list_adpt.get(position).getApp_icon());
            } else {
                holder.row_imgIcon.setImageResource(R.drawable.android_icon);
            }
            // A new listener is set on every bind so that it captures this row's position and
            // holder. It flips the flag and the tick image directly, without notifyDataSetChanged.
            holder.llitem_task.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean flagvalue_check = installed_app_list_adpt.get(position).isFlag_kill();
                    if (flagvalue_check) {
                        holder.imgIcon_checkbox.setImageResource(R.drawable.tick_off);
                        installed_app_list_adpt.get(position).setFlag_kill(false);
                    } else {
                        installed_app_list_adpt.get(position).setFlag_kill(true);
                        holder.imgIcon_checkbox.setImageResource(R.drawable.tick_on);
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the child views of one row so that rebinding skips the lookups.
         */
        public class ViewHolder {
            LinearLayout llitem_task;
            TextView row_txtAppName, row_txtCodeSize, row_txtupdateTime;
            ImageView row_imgIcon;
            ImageView imgIcon_checkbox;
        }
    }
}
