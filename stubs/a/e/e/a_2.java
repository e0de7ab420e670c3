// Stand-in for the support library's ContextCompat helpers (obfuscated names).
package a.e.e;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {

    @SuppressWarnings("deprecation")
    public static int a(Context c, int colorRes) {
        return c.getResources().getColor(colorRes);
    }

    @SuppressWarnings("deprecation")
    public static Drawable c(Context c, int drawableRes) {
        return c.getResources().getDrawable(drawableRes);
    }
}
