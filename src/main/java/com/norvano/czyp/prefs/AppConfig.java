/*
 * App-wide constants; animationDuration is read from resources when the class first loads, so
 * App.appContext must already be set by then.
 */
package com.norvano.czyp.prefs;

import com.norvano.czyp.App;
import com.norvano.czyp.R;

public class AppConfig {

    public static final int[] themeColors = { R.color.colorPrimary };

    public final static Long animationDuration = Long.valueOf(App.appContext.getResources().getInteger(
            R.integer.animation_duration));

}
