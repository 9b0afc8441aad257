package feedback;

/**
 * Click sound or vibration without a view to play it on; does nothing.
 */
public class ClickFeedback {

    public static void perform() {
    }
}
