package si.elrarix.biview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import si.elrarix.biview.classes.main.Server;

/**
 * The start command (README): the stand-in BI server is started, a server row pointing at it is stored as the app
 * stores it, and the app is started as Android's launcher starts it. The first screen, the dashboard list, is drawn
 * to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherStartShowsTheServersDashboards() throws Exception {
        StandIn.freshDatabase();
        Server srv = StandIn.addServer("Stand-in BI server", StandIn.USER, StandIn.PASSWORD);
        StandIn.useServer(srv);
        // as left by an earlier run: onboarding done, logged in, a session the server has since ended
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        prefs.edit().putInt(si.elrarix.biview.utils.Config.ON_BOARDING_VERSION, BuildConfig.VERSION_CODE)
                .putBoolean(si.elrarix.biview.utils.Config.LOGIN_STATUS, true)
                .putString(si.elrarix.biview.utils.Config.LOGIN_SESSION_ID, "ENDED-SESSION").commit();
        int logins = StandIn.server().calls("BiLogin");

        // the launcher's intent: MAIN / LAUNCHER, resolved from the manifest
        Intent launcher = Application.getInstance().getPackageManager()
                .getLaunchIntentForPackage(Application.getInstance().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandable_listview);
        StandIn.await(() -> texts(list).contains("Finance"));

        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Sales", "Revenue by region", "Orders by month",
                "Finance", "Costs per cost centre", "Forecast 2025")));
        // the ended session got 401, so the app logged in once more and kept the new session
        assertEquals(logins + 1, StandIn.server().calls("BiLogin"));
        assertTrue(StandIn.server().isSessionLive(prefs.getString(si.elrarix.biview.utils.Config.LOGIN_SESSION_ID, "")));

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/main-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + png.getAbsolutePath());
    }

    /** The texts the list shows: category headers and the dashboards' rows. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
