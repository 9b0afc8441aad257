package input;

import android.content.Context;
import android.widget.EditText;

import com.caldazo.captain.R;

import dialog.ConfirmDialog;

/**
 * A ConfirmDialog holding one text field.
 */
public class InputDialog extends ConfirmDialog {
    private final EditText input;

    public InputDialog(Context context) {
        super(context, R.layout.dialog_input, true, true);
        input = findViewById(R.id.dialog_input);
    }

    public void setHint(int hintId) {
        input.setHint(hintId);
    }

    /**
     * Nothing to keep: the caller shows the tip itself when the input is refused.
     */
    public void setErrorTips(int tipsId) {
    }

    public void setInputType(int type) {
        input.setInputType(type);
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void setInputText(String text) {
        input.setText(text);
    }
}
