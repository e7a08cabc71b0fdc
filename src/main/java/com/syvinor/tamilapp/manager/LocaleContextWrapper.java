/*
 * Applies a language to an existing Context by setting the JVM default Locale and updating that
 * context's Resources configuration in place. It then returns the same context object, so callers
 * keep using the one they passed.
 */
package com.syvinor.tamilapp.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.syvinor.tamilapp.R;

import java.util.Locale;

import localization.LanguageUtils;
import logging.Logger;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Context refreshLocale(Context context, @NonNull String languageToLoad){
        Logger.log("LocaleManager","attachBaseContext "+context.getString(R.string.lang_ref)+","+LanguageUtils.getLocaleLanguage());
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();

        // The string is used as a bare language code, so "ta" gives a locale with no country part.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        context.createConfigurationContext(config);

        DisplayMetrics dm = resources.getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Updates the shared Resources in place, so later string lookups through this context use
        // the new locale.
        resources.updateConfiguration(config, dm);
        return context;

    }
}
