package app.tabs;

import com.caldazo.walkr.theme.ThemeTabToolbar;

/**
 * One title for every page and no icons.
 */
public class TitleTab implements ThemeTabToolbar.TabProvider {
    private final String title;

    public TitleTab(String title) {
        this.title = title;
    }

    @Override
    public String getTitle(int index) {
        return title;
    }

    @Override
    public ThemeTabToolbar.TabSpec getTabSpec(int index) {
        return new ThemeTabToolbar.TabSpec();
    }
}
