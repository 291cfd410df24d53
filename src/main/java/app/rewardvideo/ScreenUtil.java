/*
 * Reads screen sizes from the context's display metrics and converts between dp and pixels.
 */
package app.rewardvideo;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion.
 */
public class ScreenUtil {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by density, rounded to the nearest dp: 1080 px at density 3.0 gives 360
        // dp.
        return Math.round(dm.widthPixels / dm.density);
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
