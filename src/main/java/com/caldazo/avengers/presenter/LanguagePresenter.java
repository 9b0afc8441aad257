/*
 * Renders the language settings row and, on tap, a radio-style picker dialog built from a static
 * list of language codes and labels. The click listener holds per-dialog state: a map from code to
 * its inflated row, and the code currently picked, which starts from the saved preference. Tapping
 * a row only moves the highlight and updates the picked code. Confirm saves and applies the code
 * only when it differs from the saved one, then dismisses; cancel just dismisses.
 */
package com.caldazo.avengers.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.caldazo.avengers.MarvelApp;
import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.theme.ThemeTextView;
import com.caldazo.walkr.util.LanguageUtil;
import com.caldazo.walkr.util.LocaleUtil;

import dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.ItemModel;

import base.BasePresenter;

import res.DrawableRes;
import res.LayoutRes;
import res.StringIds;
import res.ViewIds;

import app.settings.AppPrefs;

public class LanguagePresenter extends BasePresenter {

    /**
     * Built once per process. MarvelApp.instance must be set before this class loads. The first
     * label is resolved once, so a later language change does not update it in this process.
     */
    private static List<LanguageUtil.LanguageItem> languages = new ArrayList<>();

    static {
        // The system_language entry takes its label from resources, unlike the fixed native-name
        // labels that follow.
        languages.add(new LanguageUtil.LanguageItem("system_language", MarvelApp.instance.getResources().getString(StringIds.systemLanguage)));
        languages.add(new LanguageUtil.LanguageItem("en", "English"));
        languages.add(new LanguageUtil.LanguageItem("zh-cn", "简体中文"));
        languages.add(new LanguageUtil.LanguageItem("zh-tw", "繁體中文"));
        languages.add(new LanguageUtil.LanguageItem("fr", "Français"));
        languages.add(new LanguageUtil.LanguageItem("es", "Español"));
        languages.add(new LanguageUtil.LanguageItem("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439"));
        languages.add(new LanguageUtil.LanguageItem("de", "Deutsch"));
        languages.add(new LanguageUtil.LanguageItem("ja", "日本語"));
        languages.add(new LanguageUtil.LanguageItem("pt", "Português"));
    }

    /**
     * Replaced on every tap. The callbacks dismiss whatever dialog this field points to when they
     * run.
     */
    private ConfirmDialog dialog;

    @Override
    protected void bind(ItemModel model) {
        ((ThemeIcon) rootView.findViewById(ViewIds.settingIcon)).setImageResId(DrawableRes.icLanguage);
        ((ThemeTextView) rootView.findViewById(ViewIds.settingTitle)).setText(StringIds.languageTitle);
        ((ThemeTextView) rootView.findViewById(ViewIds.settingSummary)).setText(StringIds.languageSummary);
        finder.setOnClickListener(itemClickListener);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        // Keyed by language code, so each code maps to one row. It is cleared at the start of each
        // tap so rows from an earlier dialog are not touched.
        private Map<String, View> itemViews = new HashMap<>();
        // Starts each dialog as the saved language and changes on every row tap; confirm compares
        // it with the saved value.
        private String selectedCode;

        @Override
        public void onClick(View v) {
            itemViews.clear();
            selectedCode = AppPrefs.getInstance().getLanguage();
            dialog = new ConfirmDialog(rootView.getContext(), LayoutRes.languageDialog, true, true);
            LinearLayout layout = dialog.findViewById(ViewIds.languageList);
            for (final LanguageUtil.LanguageItem item : languages) {
                View itemView = LayoutInflater.from(v.getContext()).inflate(LayoutRes.languageItem, layout, false);
                layout.addView(itemView);
                itemViews.put(item.code, itemView);
                ThemeTextView textView = itemView.findViewById(ViewIds.languageName);
                ThemeIcon icon = itemView.findViewById(ViewIds.languageCheck);
                textView.setText(item.label);
                // Color mode 2 marks the checked row and 5 the others. highlightSelected uses the
                // same pair, so change both places together.
                int colorMode = 0;
                // The match is case-insensitive, so a saved code of ZH-CN still checks the zh-cn
                // row.
                if (item.code.equalsIgnoreCase(selectedCode)) {
                    icon.setImageResId(DrawableRes.icRadioChecked);
                    colorMode = 2;
                } else {
                    icon.setImageResId(DrawableRes.icRadioUnchecked);
                    colorMode = 5;
                }
                icon.setColorMode(colorMode);
                textView.setColorMode(colorMode);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(item, v);
                    }
                });
            }
            dialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
                @Override
                public void onConfirm() {
                    // Only apply and restart when the language actually changed
                    if (!AppPrefs.getInstance().getLanguage().equalsIgnoreCase(selectedCode)) {
                        // Saved first, so a later confirm with the same pick finds the codes equal
                        // and skips applying them again.
                        AppPrefs.getInstance().setLanguage(selectedCode);
                        LanguageUtil.applyLanguage(rootView.getContext().getApplicationContext(), selectedCode);
                        ThemeManager.getInstance().refreshCustomFont();
                        LocaleUtil.applyLocale(MarvelApp.instance, AppPrefs.getInstance().getTargetClass());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        // Works by code through highlightSelected rather than using the clicked view.
        private void onItemClick(LanguageUtil.LanguageItem item, View itemView) {
            highlightSelected(item.code);
        }

        // Resets every row to unchecked with mode 5, then marks the row for code as checked with
        // mode 2. code must be a key in itemViews, which holds for codes from languages because
        // onClick filled the map from that list.
        private void highlightSelected(String code) {
            View itemView = itemViews.get(code);
            selectedCode = code;
            for (View view : itemViews.values()) {
                ThemeTextView textView = view.findViewById(ViewIds.languageName);
                ThemeIcon icon = view.findViewById(ViewIds.languageCheck);
                icon.setImageResId(DrawableRes.icRadioUnchecked);
                icon.setColorMode(5);
                textView.setColorMode(5);
            }
            ThemeTextView textView = itemView.findViewById(ViewIds.languageName);
            ThemeIcon icon = itemView.findViewById(ViewIds.languageCheck);
            icon.setImageResId(DrawableRes.icRadioChecked);
            icon.setColorMode(2);
            textView.setColorMode(2);
        }
    };

}
