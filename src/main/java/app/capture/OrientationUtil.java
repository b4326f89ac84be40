/*
 * Converts display and camera rotations into quarter turns for the analyzer. It adds one extra
 * turn when orientation 2 or 3 is requested on a device whose basic orientation is portrait.
 */
package app.capture;

import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.miteksystems.renbedex.utils.Utils;

public class OrientationUtil {
  /**
   * Only 0, 90, 180 and 270 map; any other value, such as 45 or 360, gives 0.
   */
  public static int degreesToQuarterTurns(int degrees) {
    int quarterTurns = 0;
    if (degrees == 0) {
      quarterTurns = 0;
    } else if (degrees == 90) {
      quarterTurns = 1;
    } else if (degrees == 180) {
      quarterTurns = 2;
    } else if (degrees == 270) {
      quarterTurns = 3;
    }
    return quarterTurns;
  }

  public static int getCameraQuarterTurns(Context context) {
    return degreesToQuarterTurns(Utils.getCameraRotationDegrees(context));
  }

  public static int getDisplayQuarterTurns(Context context, int requestedOrientation) {
    // The display's Surface.ROTATION_ value counts quarter turns.
    int displayQuarterTurns = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay().getRotation();
    if (isReversedLandscape(context, requestedOrientation)) {
      // Example: rotation 3 on a reversed-landscape request becomes (3 + 1) % 4 = 0.
      displayQuarterTurns = (displayQuarterTurns + 1) % 4;
    }
    return displayQuarterTurns;
  }

  public static boolean isReversedLandscape(Context context, int requestedOrientation) {
    return (requestedOrientation == 2
        || requestedOrientation == 3)
        && Utils.getDeviceBasicOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
  }
}
