package common.app.base.util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.core.os.ConfigurationCompat;

import com.caldazo.avengers.theme.ThemeInfo;
import com.caldazo.walkr.util.LanguageUtil;

import java.util.Locale;

/**
 * Applies the stored language to a context. Runs in attachBaseContext, before PreferenceStore is
 * ready.
 */
public class ContextHelper {
    /** The language last applied, as getLanguage gives it. */
    public static String language;

    public static void apply(Context context, ThemeInfo info) {
        if (info.language != null) {
            LanguageUtil.applyLanguage(context, info.language);
        }
        language = getLanguage(context.getResources().getConfiguration());
    }

    public static String getLanguage(Configuration configuration) {
        Locale locale = ConfigurationCompat.getLocales(configuration).get(0);
        String country = locale.getCountry();
        return locale.getLanguage() + (country.isEmpty() ? "" : "-" + country);
    }
}
