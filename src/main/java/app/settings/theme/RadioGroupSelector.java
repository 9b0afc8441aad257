/*
 * select checks the given radio and unchecks every other added one; passing null or a radio that
 * was never added leaves all of them unchecked.
 */
package app.settings.theme;

import com.caldazo.walkr.view.RadioView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one RadioView of a group checked.
 */
public class RadioGroupSelector {
    private final List<RadioView> radios = new ArrayList<>();

    public void add(RadioView radio) {
        radios.add(radio);
    }

    public void select(RadioView selected) {
        for (RadioView radio : radios) {
            radio.setCheck(radio == selected);
        }
    }
}
