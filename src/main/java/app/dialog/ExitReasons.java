/*
 * Returns every recorded process exit reason for the calling package; a pid and maximum of 0 apply
 * no filter.
 */
package app.dialog;

import android.app.ActivityManager;

import java.util.List;

public abstract class ExitReasons {

  public static List getExitReasons(ActivityManager am) {
    int pid = 0;
    int maxNum = 0;
    return am.getHistoricalProcessExitReasons(null, pid, maxNum);
  }
}
