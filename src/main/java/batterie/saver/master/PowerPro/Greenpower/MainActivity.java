/*
 * An Activity with no behavior of its own; the battery tab starts it.
 */
package batterie.saver.master.PowerPro.Greenpower;

import android.app.Activity;

public class MainActivity extends Activity {
}
