/*
 * Stand-in for the one support-library method that ShowcaseView 5.4.3 calls; the old support
 * library is not served here. It hands on to androidx.core's ResourcesCompat.
 */
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesCompat {

    public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(resources, id, theme);
    }
}
