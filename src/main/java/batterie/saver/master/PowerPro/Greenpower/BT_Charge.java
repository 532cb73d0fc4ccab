/*
 * An Activity with no behavior of its own; the charge tab starts it.
 */
package batterie.saver.master.PowerPro.Greenpower;

import android.app.Activity;

public class BT_Charge extends Activity {
}
