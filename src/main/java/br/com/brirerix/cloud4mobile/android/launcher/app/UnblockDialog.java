/*
 * Dialog fragment that hashes the typed password and compares it with the hash kept in the
 * launcher preferences. On a match it notifies the host activity through UnblockDialogListener and
 * closes. The host must implement that interface, because getActivity() is cast to it unchecked.
 * UnblockDialog_ inflates the view and binds the field, preferences and button.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.LauncherSharedPref_;
import br.com.brirerix.framework.android.StringUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Asks for the launcher password. Only the right one reaches the activity, which then unlocks.
 */
@EFragment(R.layout.dialog_unblock)
public class UnblockDialog extends DialogFragment {

    public interface UnblockDialogListener {
        void onFinishUnblockDialog();
    }

    @ViewById
    protected EditText unblock_password;

    @Pref
    protected LauncherSharedPref_ launcherSharedPref;

    /**
     * The typed text is hashed the same way LauncherManagerService stores the password.
     */
    @Click(R.id.unblock_ok)
    void okClicked() {
        final String value = unblock_password.getText().toString();

        // An empty entry is refused without hashing; any mismatch only shows a toast and leaves
        // the dialog open for another try.
        if (!StringUtils.isEmpty(value) && hash(value).equals(launcherSharedPref.password().get())) {
            ((UnblockDialogListener) getActivity()).onFinishUnblockDialog();
            dismiss();
        } else {
            Toast.makeText(getActivity(), R.string.unblock_wrong_password, Toast.LENGTH_SHORT).show();
        }
    }

    private static String hash(String value) {
        try {
            // The digest is taken over value.getBytes() in the platform default charset and
            // hex-encoded by StringUtils; a missing SHA1 algorithm becomes an unchecked
            // IllegalStateException.
            return StringUtils.bytesToHex(MessageDigest.getInstance("SHA1").digest(value.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
