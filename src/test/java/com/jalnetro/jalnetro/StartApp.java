/*
 * main runs this class through JUnit so it can start from the command line, printing each
 * failure's trace and exiting with 0 on success or 1 otherwise.
 */
package com.jalnetro.jalnetro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.fragment.WorkerFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command of the README: runs the app under Robolectric, its host, against the stand-in
 * order server, lets the start job run, prints what the first screen shows and saves a screenshot
 * of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        launch();
        waitFor("the first screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first screen counts as ready once it is not the WorkerFragment, has its
                // view, and the main progress bar is no longer visible.
                return screen() != null && !(screen() instanceof WorkerFragment) && screen().getView() != null
                        && mActivity.findViewById(R.id.main_activity_pb).getVisibility() != View.VISIBLE;
            }
        });
        System.out.println("Screen: " + mActivity.getToolbar().getTitle());
        print(screen().getView());

        View window = mActivity.getWindow().getDecorView();
        // Native graphics mode lets the decor view draw real pixels into this ARGB bitmap, sized
        // to the laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, so the file lands in the target
        // folder of wherever the command runs. Quality 100 has no effect, since PNG is lossless.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void print(View view) {
        // Hidden and gone views are skipped with their whole subtree. A TextView, buttons
        // included, prints its text, and an empty one prints nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
