/*
 * Runs under Robolectric as a demo rather than a check: it hands AppHost the folder from the
 * start.folder system property, starts MainActivity, prints the window title, the account, the
 * folder label and one line per row of the file list, then renders the whole window to
 * target/start-screen.png. The shadow makes Play services look available, the qualifiers fix the
 * screen size in dp, and NATIVE graphics mode lets drawing into a Bitmap produce real pixels.
 */
package com.lanrevan.gdrivelite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevan.gdrivelite.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The start example (./start [folder]): serves the folder through the Drive stand-in, starts the
 * app as the launcher does, prints what the first screen lists and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("start.folder");
        // An empty property is treated like a missing one, so passing start.folder with no value
        // also gives AppHost null.
        AppHost host = new AppHost(folder == null || folder.isEmpty() ? null : Paths.get(folder));
        System.out.println("Drive stand-in at " + host.server.rootUrl() + " serving " + host.drive);
        MainActivity activity = host.start();
        System.out.println(activity.getTitle() + " - signed in as " + AppHost.ACCOUNT);

        ListView list = activity.findViewById(R.id.fileListView);
        TextView folderLabel = activity.findViewById(R.id.upFolderLabel);
        System.out.println(folderLabel.getText() + ":");
        // The null check sits in the loop condition, so a layout without fileListView skips the
        // loop and prints "(no items)" below instead.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position,
            // independent of any on-screen recycling.
            View row = list.getAdapter().getView(i, null, list);
            // The modified label can hold several lines; each newline becomes a column separator
            // so every row stays on one printed line.
            System.out.println("  " + ((TextView) row.findViewById(R.id.file_name_label)).getText() + "  |  "
                    + ((TextView) row.findViewById(R.id.file_modified_label)).getText().toString().replace("\n", "  |  "));
        }
        if (list == null)
            System.out.println("  (no items)");

        try {
            View screen = activity.getWindow().getDecorView();
            // Measuring with EXACTLY at the view's current size, then laying out, makes the view
            // tree ready to draw at that size before it is drawn into the bitmap.
            screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, screen.getWidth(), screen.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
        host.stop();
    }
}
