/*
 * Runs the app under Robolectric against an ApiServer and reports what the home feed shows. The
 * test sets the cymelin.api.base property, then builds the manifest's launcher activity. It polls
 * the main looper until shown reports every row and cover ready or 20 seconds pass. It then draws
 * the window into a PNG and prints one line per feed row and per item. The server is stopped in
 * finally whether the run succeeds or throws.
 */
package com.cymelin.comics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cymelin.comics.activities.home.CoverBrowserView;
import com.cymelin.comics.activities.home.HomeTierItemView;
import com.cymelin.comics.session.ComponentItem;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ApiServer;

/**
 * Starts the program: the API stand-in on a free local port, the app pointed at it, and the
 * manifest's launcher activity run until the home feed shows. Writes target/home.png and prints
 * the sections and items shown. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        // Set before any activity exists, so code that reads it during startup already sees the
        // server's address.
        System.setProperty("cymelin.api.base", server.baseUrl());
        try {
            // Looked up from the manifest, so the run follows whichever activity the package
            // declares as its entry point.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup() takes the activity through create, start and resume before returning it.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            RecyclerView feed = (RecyclerView) activity.findViewById(R.id.main_recycler_view);
            // Each pass idles the main looper so queued callbacks run, then sleeps so background
            // loads can finish. After 20 seconds the run continues with whatever is shown rather
            // than failing.
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end && !shown(feed)) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which follows the 411 by 1400 dp
            // qualifiers above.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File file = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println("Home feed from " + server.baseUrl() + " (screenshot: " + file.getPath() + ")");
            for (int row = 0; row < feed.getChildCount(); row++) {
                // Rows that are not a CoverBrowserView are printed as "[end row]" and skipped.
                if (!(feed.getChildAt(row) instanceof CoverBrowserView)) {
                    System.out.println("  [end row]");
                    continue;
                }
                CoverBrowserView section = (CoverBrowserView) feed.getChildAt(row);
                TextView title = (TextView) section.findViewById(R.id.cover_browser_title);
                System.out.println("  section " + row + ": \"" + title.getText() + "\"");
                RecyclerView items = (RecyclerView) section.findViewById(R.id.cover_browser_recycler);
                for (int i = 0; i < items.getChildCount(); i++) {
                    // Only items currently laid out as children are listed, so items scrolled off
                    // the horizontal list are not printed.
                    ComponentItem item = ((HomeTierItemView) items.getChildAt(i)).getHomeTierItem();
                    System.out.println("    item " + item.id + " -> "
                            + (item.hasSeriesLink() ? "series " + item.seriesId : "page " + item.pageId));
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Whether every row is laid out and every cover in it has its image. */
    private static boolean shown(RecyclerView feed) {
        // Fewer children than adapter items means rows are still missing. The check assumes the
        // whole feed fits on screen at once.
        if (feed.getAdapter() == null || feed.getChildCount() < feed.getAdapter().getItemCount()) {
            return false;
        }
        for (int row = 0; row < feed.getChildCount(); row++) {
            View section = feed.getChildAt(row);
            if (section instanceof CoverBrowserView) {
                RecyclerView items = (RecyclerView) section.findViewById(R.id.cover_browser_recycler);
                for (int i = 0; i < items.getChildCount(); i++) {
                    // A cover with no drawable has not finished loading its image.
                    if (((HomeTierItemView) items.getChildAt(i)).getDrawable() == null) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
