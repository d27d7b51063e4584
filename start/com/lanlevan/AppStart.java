/*
 * Runs the whole app once and reports what the main screen holds. After pointing the app at the
 * local API server and launching HomeActivity with its services, it prints the shown texts of the
 * tab indicator and the player bar, the items of the genres list, and whether
 * PlaybackService.instance is set. It then lays out the decor view at 1080 by 1920, draws it into
 * a bitmap with native graphics and saves it as target/home.png. Last, it stops the server.
 */
package com.lanlevan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): `mvn -q test -Dtest=AppStart`. Runs the app in Robolectric, prints what
 * the main screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost.pointAtServer();
        HomeActivity home = AppHost.launch().get();
        System.out.println("API server: " + AppHost.server.baseUrl());
        System.out.println("PlaybackService running: " + (PlaybackService.instance != null));
        View root = home.getWindow().getDecorView();
        StringBuilder tabs = new StringBuilder();
        collectTexts(root.findViewById(R.id.magic_indicator), tabs);
        System.out.println("Tabs:" + tabs);
        ListView genres = root.findViewById(R.id.channel_list);
        System.out.println("Genres:");
        // If the layout has no channel_list the null check prints no items instead of throwing.
        for (int i = 0; genres != null && i < genres.getAdapter().getCount(); i++)
            System.out.println("  " + genres.getAdapter().getItem(i));
        StringBuilder bar = new StringBuilder();
        collectTexts(root.findViewById(R.id.player_layout), bar);
        System.out.println("Player bar:" + bar);

        // A fixed 1080 by 1920 size is forced on the view tree so layout and bitmap agree. NATIVE
        // graphics mode makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // FileOutputStream throws if the target folder does not exist. For PNG, Android ignores
        // the quality value of 100.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // Reached only if everything above succeeded.
        AppHost.server.stop();
    }

    /**
     * Walks the tree depth first and appends each shown TextView's text in brackets. isShown also
     * requires every ancestor to be visible, so texts on hidden pages are skipped.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown())
            out.append(" [").append(((TextView) view).getText()).append("]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }
}
