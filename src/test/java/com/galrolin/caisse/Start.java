package com.galrolin.caisse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start (README): starts the backend stand-in, launches SplashScreenActivity in Robolectric
 * (the device), prints the visible texts of the screen it lands on and saves a PNG screenshot.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Integer.getInteger("caisse.port", 0));
        System.setProperty("caisse.backend", backend.baseUrl());
        Ui.wifi(true);
        android.app.Activity screen = Ui.launch(SplashScreenActivity.class);
        View root = screen.getWindow().getDecorView().getRootView();
        System.out.println("Backend stand-in: " + backend.baseUrl());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Ui.texts(root))
            System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        backend.stop();
    }
}
