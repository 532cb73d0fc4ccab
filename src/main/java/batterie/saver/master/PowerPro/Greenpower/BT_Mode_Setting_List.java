/*
 * An Activity with no behavior of its own; the mode tab starts it.
 */
package batterie.saver.master.PowerPro.Greenpower;

import android.app.Activity;

public class BT_Mode_Setting_List extends Activity {
}
