/*
 * Shows an alert dialog with the app name as title and a single OK button that just dismisses it.
 */
package core;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calnovik.spaceweatherreporter.R;

/**
 * The About dialog: the app's name, its version and the copyright line.
 */
public class AboutFragment extends DialogFragment {
    /**
     * Both fields are read only in onCreateDialog, so they must be set before the dialog is shown.
     * A null field is concatenated as the text null.
     */
    public String versionText;
    public String copyrightText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.app_name)
                .setMessage(versionText + "\n\n" + copyrightText)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
