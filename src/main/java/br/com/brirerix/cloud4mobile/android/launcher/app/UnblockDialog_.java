/*
 * Subclass that inflates the unblock layout. Once the view exists it creates the preferences,
 * finds the password field and wires the OK button to okClicked.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.LauncherSharedPref_;

public final class UnblockDialog_ extends UnblockDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_unblock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preferences are built from the activity here, so they exist before any click on OK
        // can reach okClicked.
        launcherSharedPref = new LauncherSharedPref_(getActivity());
        unblock_password = view.findViewById(R.id.unblock_password);
        view.findViewById(R.id.unblock_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClicked();
            }
        });
    }
}
