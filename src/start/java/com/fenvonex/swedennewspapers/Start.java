package com.fenvonex.swedennewspapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric, its host here, the way Android starts it (the
 * manifest's application, then its launcher activity), prints the rows of the main list and saves
 * a PNG of the screen as target/screen.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent that the manifest declares; it is null if no activity has a launcher
        // filter.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume; visible() attaches the window so that the decor
        // view gets a size.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Runs the posted work, such as fragment commits and the showcase, before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a width or height of 0, which is why the window was made visible
        // first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must exist; Maven creates it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The list lays out only the rows on screen: scroll to each one to read it.
        RecyclerView list = activity.findViewById(R.id.list_fragment);
        int count = list.getAdapter().getItemCount();
        System.out.println(activity.getTitle() + ": " + count + " newspapers");
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            // Lets the list lay out the row that was scrolled to, so that its holder exists.
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text);
            // Numbered from 1 for reading.
            System.out.println((i + 1) + ". " + text.getText());
        }
        System.out.println("Screen saved to target/screen.png");
    }
}
