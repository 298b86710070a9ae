/*
 * Checks that starting the app under Robolectric sets the Application statics: the instance, login
 * and tablet flags, server load, build flavour and the view colour taken from kpi_color.
 */
package si.elrarix.biview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.support.v4.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.elrarix.biview.classes.Colors;
import si.elrarix.biview.classes.model.Database;
import si.elrarix.biview.enums.ProductFlavourEnum;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startSetsTheGlobalsFromTheBuildAndTheScreen() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertSame(app, Application.getInstance());
        assertFalse(Application.isFixedLogin);
        assertFalse(Application.isDeviceTablet);
        assertEquals(Database.ServerLoad.OTHER, Application.serverLoad);
        // Parsed from BuildConfig.FLAVOR, so the check holds for whichever flavour is built.
        assertEquals(ProductFlavourEnum.fromString(BuildConfig.FLAVOR), Application.flavour);
        assertEquals(ContextCompat.getColor(app, R.color.kpi_color), Colors.getViewColor());
    }
}
