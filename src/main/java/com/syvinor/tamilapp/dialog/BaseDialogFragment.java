/*
 * Base class for the app's dialog fragments, adding three behaviours on top of DialogFragment.
 * Dismissal failures are swallowed. On resume, the app locale is re-applied when the resource
 * language differs from the configured one. Before the dialog appears, its window copies the
 * activity's system UI visibility, and it regains focus only once it is showing.
 */
package com.syvinor.tamilapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.manager.LocaleContextWrapper;

import java.util.Objects;

import logging.Logger;
import localization.LanguageUtils;

import org.jetbrains.annotations.NotNull;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void dismiss() {
        // super.dismiss() throws IllegalStateException when the fragment's state is already saved;
        // catching it here lets click handlers call dismiss() without crashing.
        try {
            super.dismiss();
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        Logger.debug("LocaleBaseActivity", "BaseDialogFragment onResume called " + getString(R.string.lang_ref) + " --Lan-- " + LanguageUtils.getLocaleLanguage());
        // lang_ref resolves in the current resource language, so a mismatch with LanguageUtils
        // means the resources are stale; the locale is refreshed before super.onResume(), and
        // requireNonNull throws if the fragment has no activity.
        if (!getString(R.string.lang_ref).equals(LanguageUtils.getLocaleLanguage())) {
            Logger.debug("LocaleBaseActivity", "BaseDialogFragment before called " + getString(R.string.lang_ref) + " --Lan-- " + LanguageUtils.getLocaleLanguage());
            LocaleContextWrapper.refreshLocale(Objects.requireNonNull(getActivity()), LanguageUtils.getLocaleLanguage());
            Logger.debug("LocaleBaseActivity", "BaseDialogFragment called after " + getString(R.string.lang_ref) + " --Lan-- " + LanguageUtils.getLocaleLanguage());
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Keep the dialog unfocusable until shown so it takes over the activity's system UI visibility
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getDialog().getWindow().getDecorView().setSystemUiVisibility(Objects.requireNonNull(getActivity()).getWindow().getDecorView().getSystemUiVisibility());
            // Runs once the dialog is on screen; the isShowing() check skips the focus change if
            // it was dismissed meanwhile.
            getDialog().setOnShowListener(di -> {
                if (getDialog() != null && getDialog().getWindow() != null && getDialog().isShowing()) {
                    getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        // The window is already attached, so the cleared flag only takes effect
                        // after updateViewLayout pushes the new attributes.
                        wm.updateViewLayout(getDialog().getWindow().getDecorView(), getDialog().getWindow().getAttributes());
                    }
                }
            });

        }
        super.onStart();
    }


    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only defers to DialogFragment; subclasses inflate their own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
