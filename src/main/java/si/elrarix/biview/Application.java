/*
 * Sets up process-wide state when the app starts. onCreate loads colour tables from resources and
 * records the singleton. It then fills static fields that other classes read: tablet mode comes
 * from screen width, and login mode, server load and flavour come from build constants.
 * onLowMemory only raises a static flag.
 */
package si.elrarix.biview;

import android.util.Log;

import si.elrarix.biview.classes.Colors;
import si.elrarix.biview.classes.DetailListViewColor;
import si.elrarix.biview.classes.model.Database;
import si.elrarix.biview.enums.ProductFlavourEnum;

public class Application extends android.app.Application {

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static Application instance;
    static public long sServerId = 1;
    static public boolean sLowMemory = false;
    /**
     * Starts true and is overwritten in onCreate from the screen's smallest width.
     */
    static public boolean isDeviceTablet = true;
    static public boolean isFixedLogin = true;
    static public boolean encryptionEmulator = false;
    static public Database.ServerLoad serverLoad;
    static public ProductFlavourEnum flavour;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        Colors.init(getResources());
        DetailListViewColor.init(getResources());

        super.onCreate();
        instance = this;
        isDeviceTablet = isTablet();
        isFixedLogin = BuildConfig.FIXED_LOGIN;
        serverLoad = getServerLoad();
        flavour = ProductFlavourEnum.fromString(BuildConfig.FLAVOR);
    }

    /**
     * Maps the build flavour to a server load: STOOTS gives STOOTSBRAZIL, GLOBAL_REPORTING gives
     * GLOBALREPORTING, and every other flavour falls through to OTHER.
     */
    private Database.ServerLoad getServerLoad() {

        Database.ServerLoad retval = Database.ServerLoad.OTHER;
        ProductFlavourEnum flavour = ProductFlavourEnum.fromString(BuildConfig.FLAVOR);
        switch (flavour) {
            case STOOTS:
                retval = Database.ServerLoad.STOOTSBRAZIL;
                break;
            case GLOBAL_REPORTING:
                retval = Database.ServerLoad.GLOBALREPORTING;
                break;
        }
        return retval;
    }

    @Override
    public void onLowMemory() {
        // Nothing in this class clears the flag, so it stays true for the rest of the process.
        sLowMemory = true;
        Log.d("MEMORY", "LOW");
        super.onLowMemory();
    }

    public void mustDie(Object e) {
    }

    private boolean isTablet() {
        // Smallest width does not change with rotation; a 600dp device counts as a tablet, a 599dp
        // one does not.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
