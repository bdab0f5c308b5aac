package com.dz.vitvit.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dz.vitvit.backend.BackendStandIn;
import com.dz.vitvit.client.commun.CommunFctAndConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start on this machine (no device here): brings the backend stand-in up on 127.0.0.1,
 * points the app's settings at it, launches the activity that the manifest's MAIN/LAUNCHER intent
 * names under Robolectric, and saves a picture of its first screen as target/start-screen.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start(Integer.getInteger("backend.port", 0));
        try {
            CommunFctAndConfig.url = backend.url();
            CommunFctAndConfig.url_2 = backend.url2();
            System.out.println("backend stand-in: " + backend.url());

            android.content.Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
            System.out.println("started: " + activity.getClass().getName());

            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("first screen saved: target/start-screen.png");
        } finally {
            backend.stop();
        }
    }
}
