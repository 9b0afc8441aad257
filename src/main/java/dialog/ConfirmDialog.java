/*
 * Dialog built on the dialog_confirm layout, with optional inflated content and two buttons that
 * pass clicks to a ConfirmDialogCallback. The constructor decides which buttons show, and the
 * setters fill the title, message and button texts, revealing the title and message views. The
 * callback can be set at any time, since the listeners read the field on each click.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.caldazo.captain.R;

/**
 * A dialog with a title, a message or a content layout, and up to two buttons. The buttons only
 * call the callback; callers dismiss the dialog.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmDialogCallback {
        void onConfirm();

        void onCancel();
    }

    private ConfirmDialogCallback callback;

    public ConfirmDialog(Context context, boolean showPositive, boolean showNegative) {
        this(context, 0, showPositive, showNegative);
    }

    public ConfirmDialog(Context context, int layoutRes, boolean showPositive, boolean showNegative) {
        super(context);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // A layoutRes of 0 means no extra content; any other value is inflated into dialog_content
        // and attached.
        if (layoutRes != 0) {
            ViewGroup content = findViewById(R.id.dialog_content);
            LayoutInflater.from(context).inflate(layoutRes, content, true);
        }
        View positive = findViewById(R.id.dialog_positive);
        View negative = findViewById(R.id.dialog_negative);
        // GONE hides a button without leaving a gap.
        positive.setVisibility(showPositive ? View.VISIBLE : View.GONE);
        negative.setVisibility(showNegative ? View.VISIBLE : View.GONE);
        positive.setOnClickListener(v -> {
            // With no callback set, a click does nothing and the dialog stays open.
            if (callback != null) callback.onConfirm();
        });
        negative.setOnClickListener(v -> {
            if (callback != null) callback.onCancel();
        });
    }

    @Override
    public void setTitle(int titleId) {
        TextView title = findViewById(R.id.dialog_title);
        title.setText(titleId);
        title.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        TextView message = findViewById(R.id.dialog_message);
        message.setText(messageId);
        message.setVisibility(View.VISIBLE);
    }

    public void setPositiveText(int textId) {
        ((TextView) findViewById(R.id.dialog_positive)).setText(textId);
    }

    public void setNegativeText(int textId) {
        ((TextView) findViewById(R.id.dialog_negative)).setText(textId);
    }

    public void setCallback(ConfirmDialogCallback callback) {
        this.callback = callback;
    }
}
