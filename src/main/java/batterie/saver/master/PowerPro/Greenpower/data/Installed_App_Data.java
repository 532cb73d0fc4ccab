/*
 * A plain mutable holder with one getter and setter per field and no checks. Every field starts
 * null or false until a setter runs.
 */
package batterie.saver.master.PowerPro.Greenpower.data;

import android.graphics.drawable.Drawable;

/**
 * One row of the Task Killer list: a package seen in the usage stats, with what the row shows and
 * whether it is ticked for killing.
 */
public class Installed_App_Data {
    /**
     * All of these are stored as display text. Size is a String, so a byte count must be formatted
     * before it is stored and can't be read back as a number.
     */
    private String processName, packageName, appName, updateTime, size;
    /**
     * Null until set, so whoever draws the row has to supply any fallback icon.
     */
    private Drawable app_icon;
    /**
     * Defaults to false, so a new row is unticked unless a caller sets it.
     */
    private boolean flag_kill;

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Drawable getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(Drawable app_icon) {
        this.app_icon = app_icon;
    }

    public boolean isFlag_kill() {
        return flag_kill;
    }

    public void setFlag_kill(boolean flag_kill) {
        this.flag_kill = flag_kill;
    }
}
