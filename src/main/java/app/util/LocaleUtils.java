/*
 * Reports whether the first preferred language is Chinese in any region or script, since only the
 * language code prefix is checked.
 */
package app.util;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * 应用语言判断
 */
public final class LocaleUtils {
    public static final LocaleUtils INSTANCE = new LocaleUtils();

    private LocaleUtils() {

    }

    /**
     * 是否系统语言为中文
     */
    public final boolean isChineseLocale() {
        String language;
        // From API 24 the first entry of the user's adjusted locale list decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = LocaleList.getAdjustedDefault().get(0).getLanguage();
        } else {
            language = Locale.getDefault().getLanguage();
        }
        return language != null && language.startsWith("zh");
    }
}
