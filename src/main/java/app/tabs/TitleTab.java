/*
 * Answers tab titles by index: index 0 always gets the constructor's title, so the page source is
 * never asked about page 0, and every other index is passed through to the page source.
 */
package app.tabs;

import com.caldazo.walkr.theme.TabIndicatorAdapter;
import com.caldazo.walkr.theme.ThemeTabToolbar;

/**
 * Each page's own title, the first one given, and no icons.
 */
public class TitleTab implements ThemeTabToolbar.TabProvider {
    private final String title;
    private final TabIndicatorAdapter.PageTitleSource pages;

    public TitleTab(String title, TabIndicatorAdapter.PageTitleSource pages) {
        this.title = title;
        this.pages = pages;
    }

    @Override
    public String getTitle(int index) {
        return index == 0 ? title : pages.getTitle(index);
    }

    @Override
    public ThemeTabToolbar.TabSpec getTabSpec(int index) {
        return new ThemeTabToolbar.TabSpec();
    }
}
