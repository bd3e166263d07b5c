package com.cs.sid.caretaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import firebase.server.DatabaseServer;

/**
 * The start: runs the app under Robolectric, its host here. It starts the database stand-in,
 * launches the activity of the launcher intent and saves a picture of it to target/start.png.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Listens on firebase.database.port, or 9000 when that is unset. Unlike LocalDatabase,
        // this sets no firebase.database.url property.
        DatabaseServer server = new DatabaseServer(Integer.getInteger("firebase.database.port", 9000));
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The launcher activity from the manifest. The test fails with a NullPointerException
            // if none is declared.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            View view = activity.getWindow().getDecorView();
            // Drawing yields real pixels only under the native graphics mode set on the class.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and target must already exist.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + activity.getClass().getSimpleName() + "; picture: target/start.png");
        } finally {
            // Stops the server even if the launch or the drawing fails, so the port is freed.
            server.stop();
        }
    }
}
