/*
 * Static helpers used across the app: date formatting from Unix seconds, milliseconds or a
 * Calendar, rounding and lenient integer parsing, HSV-based color lightening, serialized-size
 * measurement, screen metrics and dp/px conversion, login field validation with soft-keyboard
 * handling, and storing an authentication token in default shared preferences. The methods keep no
 * state between calls except two shared objects. One is the static DisplayMetrics, which both
 * Activity-based screen-size methods overwrite in place on each call. The other is the shared
 * Cloner instance.
 */
package si.elrarix.biview.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rits.cloning.Cloner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import si.elrarix.biview.Application;
import si.elrarix.biview.R;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.main.Server;

public class Utils
{
    /**
     * Indices into the {hue, saturation, value} array that Color.colorToHSV fills.
     */
    private final static int SATURATION = 1;
    private final static int VALUE = 2;
    /**
     * Server id that isCloudServer compares against; it autoboxes to Long for the equals call.
     */
    private static long CLOUD_SERVER_HOST = 1l;
    /**
     * Filled in place by getScreenHeight(Activity) and getScreenWidth(Activity), so every caller
     * shares this one object.
     */
    private static DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Single deep-copy helper for the whole app, also reachable through getCloner.
     */
    public static Cloner cloner = new Cloner();


    public static Cloner getCloner()
    {
        return cloner;
    }


    /**
     * @param timestamp UTC timestamp.
     * @return DD.MM.YYYY.
     */
    public static String dateToString(int timestamp)
    {
	// The timestamp is in seconds, and the long literal widens the product before multiplying, so
	// large second values do not overflow int.
	final Calendar date = Calendar.getInstance();
	date.setTimeInMillis(timestamp * 1000l);

	return dateToString(date);
    }

    /**
     * @param timestamp UTC timestamp.
     * @return DD.MM.YYYY.
     */
    public static String dateToString(long timestamp)
    {
	// Unlike the int overload, this timestamp is already in milliseconds and is used unchanged.
	final Calendar date = Calendar.getInstance();
	date.setTimeInMillis(timestamp);

	return dateToString(date);
    }

    /**
     * @param date
     * @return DD.MM.YYYY.
     */
    public static String dateToString(Calendar date)
    {
	// Day and month are zero-padded and the 0-based month is shifted by one; e.g. 5 March 2021
	// gives "05.03. 2021", with a space before the year.
	return String.format(Locale.getDefault(), "%02d.%02d. %4d", date.get(Calendar.DATE), date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR));
    }

    /**
     * @param calendar
     * @return YYYY.
     */
    public static String getYear(Calendar calendar)
    {
	// The short cast leaves any year up to 32767 unchanged.
	return Short.toString((short) calendar.get(Calendar.YEAR));
    }

    /**
     * @param calendar
     * @return Localized month name from string array from strings.xml.
     */
    public static String getMonth(Calendar calendar, Context context)
    {
	final int MONTH_OFFSET = 0;
	// Calendar.MONTH is 0-based, so a value from 0 to 11 indexes the string array directly, and
	// the array needs at least twelve entries.
	final int month = calendar.get(Calendar.MONTH) + MONTH_OFFSET;

	return context.getResources().getStringArray(R.array.months)[month];
    }

    /**
     * @param calendar
     * @return DD.
     */
    public static String getDay(Calendar calendar)
    {
	// A fixed locale keeps the digits independent of the device locale.
	return String.format(Locale.GERMANY, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Round decimal places.
     *
     * @param val
     * @return Number with decimal places, rounded to DECIMAL_PLACES number.
     */
    public static float roundFloat(double val)
    {
	// Scales, rounds to the nearest whole number and scales back; e.g. with a factor of 100,
	// 3.14159 becomes 314 and then 3.14.
	return ((float) Math.round(Config.DECIMAL_PLACES_FACTOR * val)) / Config.DECIMAL_PLACES_FACTOR;
    }


    /**
     * Safe parse integer.
     *
     * @param string
     * @param defaultValue value returned if parsing fails.
     * @return Parsed value or defaultValue.
     */
    public static int parseInt(String string, int defaultValue)
    {
	try
	{
	    // A null or non-numeric string throws NumberFormatException, which leaves defaultValue as
	    // the result; e.g. "12a" with default 0 returns 0.
	    defaultValue = Integer.parseInt(string);
	}
	catch (NumberFormatException e)
	{

	}

	return defaultValue;
    }



    /**
     * Sets date in parameter to TextViews.
     */
    public static void setDate(String[] months, TextView day, TextView month, TextView year, int timestamp)
    {
	// Does nothing unless all three views are present and exactly twelve month names are given.
	if (day != null && month != null && year != null && months != null && months.length == 12)
	{
	    final Calendar date = Calendar.getInstance();
	    // Seconds are converted to milliseconds, as in dateToString(int).
	    date.setTimeInMillis(timestamp * 1000l);

	    day.setText(String.format(Locale.getDefault(), "%02d", date.get((Calendar.DATE))));
	    int monthIndex = date.get(Calendar.MONTH);

	    if (monthIndex < 0)
		monthIndex = 0;
	    else if (monthIndex > months.length)
		monthIndex = months.length - 1;

	    month.setText(months[monthIndex]);

	    year.setText(Integer.toString(date.get(Calendar.YEAR)));
	}
    }

    public static void sleep(long miliseconds)
    {
	try
	{
	    Thread.sleep(miliseconds);
	}
	catch (InterruptedException e)
	{
	    e.printStackTrace();
	    // Thread.sleep clears the interrupt flag when it throws, so setting it again lets callers
	    // still see the interruption; the method then returns early without rethrowing.
	    Thread.currentThread().interrupt();
	}
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void removeViewTreeObserver(ViewTreeObserver viewObserver, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
	// Calling methods on an observer that is no longer alive throws, so removal is skipped in that
	// case.
	if (viewObserver.isAlive())
	{
	    // API 16 added removeOnGlobalLayoutListener; older versions only offer the deprecated
	    // name.
	    if (Build.VERSION.SDK_INT >= 16)
	    {
		viewObserver.removeOnGlobalLayoutListener(listener);
	    }
	    else
	    {
		viewObserver.removeGlobalOnLayoutListener(listener);
	    }
	}
    }



    public static int lightenColor(final int color)
    {
	final float[] hsv = new float[3];
	int colorLight = color;

	Color.colorToHSV(colorLight, hsv);

	// Bright colors (value above 0.8) only lose 30% saturation; darker ones gain 30% brightness
	// and lose 20% saturation, e.g. value 0.5 and saturation 1.0 become 0.65 and 0.8.
	if (hsv[VALUE] > 0.8)
	{
	    hsv[SATURATION] = hsv[SATURATION] * 0.7f;
	}
	else
	{
	    hsv[VALUE] = hsv[VALUE] * 1.3f;
	    hsv[SATURATION] = hsv[SATURATION] * 0.8f;
	}

	// Caps the boosted value; e.g. value 0.8 takes the else branch, becomes 1.04 and is capped to
	// 1.
	if (hsv[VALUE] > 1)
	    hsv[VALUE] = 1;

	if (hsv[SATURATION] > 1)
	    hsv[SATURATION] = 1;

	colorLight = Color.HSVToColor(hsv);

	return colorLight;
    }



    public static int indexOf( ArrayList<DimensionItem> list, DimensionItem o)
    {

        // Items are matched with equals, so the first equal item's position is returned; a null
        // list or item gives -1.
        if ( o == null || list == null) return -1;

        int i = 0;

        for(DimensionItem obj : list)
        {
            if (o.equals(obj))
                return i;
            i++;
        }

         return -1;

    }

    public static int sizeOf(Object object)
    {
	if (object == null)
	{
	    // -1 lets callers tell a null object apart from any real size.
	    return -1;
	}

	// Special output stream use to write the content
	// of an output stream to an internal byte array.
	final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

	// Output stream that can write object
	ObjectOutputStream objectOutputStream = null;
	try
	{
	    // Measures the Java serialization size, stream header included, not the in-memory
	    // footprint. An IOException, for example from a non-serializable object, is only logged,
	    // and the bytes written so far are counted.
	    objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
	    objectOutputStream.writeObject(object);

	    objectOutputStream.flush();
	    objectOutputStream.close();
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	}
	// Get the bytes of the serialized object
	final byte[] buf = byteArrayOutputStream.toByteArray();

	return buf == null? 0 : buf.length;
    }

    public static int getScreenHeight(Activity activity)
    {
	// Overwrites the shared displayMetrics with the default display's current metrics before
	// reading them.
	activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

	return displayMetrics.heightPixels;

    }

    public static int getScreenWidth(Context context)
    {
	// Reads the context's resource metrics instead of the display, so no Activity is required.
	DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

	return displayMetrics.widthPixels;
    }
    public static int getScreenWidth(Activity activity)
    {
	activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

	return displayMetrics.widthPixels;
    }




    public static int dpToPx(int dp)
    {
	// Uses the system density rather than a context's; e.g. at density 2.0, 16 dp becomes 32 px,
	// and the int cast truncates any fraction.
	return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }



    public static int pxToDp(int px)
    {
	// Inverse of dpToPx, also truncating; e.g. 33 px at density 2.0 gives 16 dp.
	return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }


    public static boolean checkUsernameAndPassword(Context context, EditText username, EditText password)
    {
	if (username == null || password == null)
	    return false;

	final boolean focusedUsername, focusedPassword;
	// The input method manager comes from the application instance, not from the passed context.
	final InputMethodManager imm = (InputMethodManager) Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

	// The username is checked before the password. On an empty field a toast is shown and focus
	// moves to it. The keyboard opens only if the field actually took focus.
	if (username.getText().toString().equals(""))
	{
	    Toast.makeText(context, R.string.login_failed_missing_username, Toast.LENGTH_SHORT).show();

	    focusedUsername = username.requestFocus();

	    if (focusedUsername)
	    {
		imm.showSoftInput(username, 0);
	    }

	    return false;
	}

	if (password.getText().toString().equals(""))
	{
	    Toast.makeText(context, R.string.login_failed_missing_password, Toast.LENGTH_SHORT).show();

	    focusedPassword = password.requestFocus();

	    if (focusedPassword)
	    {
		imm.showSoftInput(password, 0);
	    }

	    return false;
	}

	// With both fields filled, the keyboard is hidden from whichever field holds focus.
	if (username.isFocused())
	{
	    imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
	}

	if (password.isFocused())
	{
	    imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
	}

	return true;
    }


    public static boolean isCloudServer(Server server){
        // A null server never counts as the cloud server.
        return server != null && server.getId().equals(CLOUD_SERVER_HOST);
    }


    public static void setAuthToken(String token){

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
        // apply writes to disk asynchronously, but getAuthToken in this process sees the new value
        // at once.
        preferences.edit().putString(Config.AUTHENTICATION_TOKEN,token).apply();
    }

    public static String getAuthToken() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
        // Returns an empty string when no token has been saved.
        return preferences.getString(Config.AUTHENTICATION_TOKEN, "");
    }

}
