package br.com.brirerix.cloud4mobile.android.launcher.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import br.com.brirerix.cloud4mobile.android.common.model.LauncherConfigurationCommon;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: installs the apps named in -Dapps on the Robolectric device, whitelists
 * them as the agent would (under -Dtitle), starts the home screen through the HOME intent, prints
 * its title and grid, and writes a picture of it to target/launcher-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher extends LauncherTestBase {

    @Test
    public void start() throws Exception {
        final String apps = System.getProperty("apps", "");
        if (!apps.isEmpty()) {
            final LauncherConfigurationCommon configuration = configuration(System.getProperty("title", "Kiosk"));
            for (String packageName : apps.split(",")) {
                install(packageName, packageName.substring(packageName.lastIndexOf('.') + 1), 1);
                configuration.getWhiteList().add(app(packageName));
            }
            sendToLauncher(apply(configuration));
        }

        final C4MBaseMainActivity home = startHome().get();
        System.out.println("Title: " + home.getTitle());
        System.out.println("Apps: " + gridLabels(home));

        final View screen = home.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/launcher-screen.png");
    }
}
