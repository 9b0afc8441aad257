package model;

/**
 * The app's message on the EventBus: a name and an optional value.
 */
public class AnalyticsEvent {
    public final String name;
    public final Object value;

    public AnalyticsEvent(String name) {
        this(name, null);
    }

    public AnalyticsEvent(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
