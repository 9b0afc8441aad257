/*
 * Turns the custom theme font on only when the normalized app language equals zh-cn (any case) or
 * starts with lowercase "en".
 */
package app.settings;

import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.util.LanguageUtil;

public class SupportedLanguageCheck extends ThemeManager.ThemeResources {

    @Override
    public boolean isCustomFontEnabled() {
        String lang = LanguageUtil.normalize(AppPrefs.getInstance().getLanguage());
        return lang.equalsIgnoreCase("zh-cn") || lang.startsWith("en");
    }

}
