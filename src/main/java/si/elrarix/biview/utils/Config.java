/*
 * Holds shared numeric limits and default connection settings as static fields that other classes
 * read directly; LoginUtils, for example, passes HTTP_CONNECTION_TIMEOUT to every request it
 * makes.
 */
package si.elrarix.biview.utils;

public class Config {
    public static final int PROGRESS_DIALOG_MINIMAL_TIME = 2500;
    public static final int BACK_BUTTON_EXIT_DURATION_TIME = 2000;
    /**
     * The double literal is cast down, so the stored value is the float 0.35f.
     */
    public static final float MINIMUM_GRAPH_LIST_RATIO = (float) 0.35;
    public static final int MEASUREMENTS_LIMIT = 5;
    public static final int DIMENSIONS_LIMIT = 6;
    public static final int CUBE_PER_PAGE = 4;
    public static final int CATEGORIES_PER_SCREEN = 2;
    public static final int CATEGORY_PAGE_MOVE_MINIMAL_TIME = 500;
    public static final int MAX_DECIMAL_PLACES = 2;
    /**
     * Derived once when the class loads: with MAX_DECIMAL_PLACES at 2, Math.pow(10, 2) gives
     * 100.0, and the int cast stores 100; changing MAX_DECIMAL_PLACES changes this factor with it.
     */
    public static final int DECIMAL_PLACES_FACTOR = (int) Math.pow(10, MAX_DECIMAL_PLACES);
    public static final float AVERAGE_LINE_WIDTH = 2.0f;

    public static final int FACT_TABLE_BULK_INSERT_SIZE = 50000;

    public static final int HTTP_CONNECTION_TIMEOUT = 5000;
    /**
     * The fields from here on are not final, so any code can reassign them while the app runs, and
     * every later reader sees the new value.
     */
    public static String DEFAULT_BICLOUD_URL = "https://www.product.example/";
    public static String DEFAULT_BICLOUD_REGISTER = "https://cloud.product.example/users/register";
    public static String DEFAULT_BICLOUD_DASHBOARDS = "https://cloud.product.example/dashboards/my-dashboards";
    public static String DEFAULT_TOKEN_URL = "docker.vendor.example:8000";
    public static String DEFAULT_SERVER_NAME = "RESULT";
    public static String DEFAULT_IP = "testmobile.product.example";
    public static int DEFAULT_PORT = 80;
    public static String DEFAULT_TARGET_HOST = "BiCloud";
    public static String DEFAULT_TOKEN = "DEMO-SERVER";
    public static String DEFAULT_USERNAME = "Biview";
    public static String DEFAULT_PASSWORD = "<default-password>";

    public static String ON_BOARDING_DISABLED = "ON_BOARDING_DISABLED";
    public static String ON_BOARDING_VERSION = "ON_BOARDING_VERSION";
    public static String AUTHENTICATION_TOKEN = "AUTHENTICATION_TOKEN";

    public static String CURRENT_LOGIN_NAME = "LOGIN_NAME";
    public static String LOGIN_STATUS = "LOGIN_STATUS";
    public static String LOGIN_SESSION_ID = "LOGIN_SESSION_ID";
    public static final String PREFERENCE_KEY_LAST_SERVER = "LAST_SRV";
}
