package tips;

import android.app.AlertDialog;

/**
 * The answer of a tips dialog. The dialog hands itself to onConfirm/onCancel; by default they
 * close it, and onConfirm then runs onConfirm().
 */
public class DialogCallback {
    public void onConfirm() {
    }

    /**
     * Overriding this skips the dismiss unless the override calls dismiss itself.
     */
    public void onConfirm(AlertDialog dialog) {
        dialog.dismiss();
        onConfirm();
    }

    public void onCancel(AlertDialog dialog) {
        dialog.dismiss();
    }
}
