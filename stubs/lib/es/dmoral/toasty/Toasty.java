// Stand-in for the Toasty library: not served to this build. Each call returns a plain
// android.widget.Toast with the message; the caller shows it.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {
    private Toasty() {
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast custom(Context context, CharSequence message, int iconRes, int tintColor,
                               int duration, boolean withIcon, boolean shouldTint) {
        return Toast.makeText(context, message, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
