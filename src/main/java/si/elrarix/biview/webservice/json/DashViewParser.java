/*
 * Reads a dashboard definition from a streaming Jackson token stream and stores it in the local
 * database through one DAO session. parse looks for the "result" field and hands it to
 * parseResult. parseResult opens a transaction and sends the version, location, panels, dimensions
 * and measurements sections to their own parsers, which in turn read locations, dimension items
 * and calculation sources. All parsers share one JsonParser cursor: each starts on the field name
 * of its section and returns with the cursor on the last token it consumed, which its caller then
 * steps past. listener.publishProgres is polled between objects, and a true answer makes the
 * current parser return early.
 */
package si.elrarix.biview.webservice.json;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import si.elrarix.biview.Application;
import si.elrarix.biview.classes.details.CalculationSource;
import si.elrarix.biview.classes.details.DashView;
import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.details.Location;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.details.Panel;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.database.provider.DAOCalculationSource;
import si.elrarix.biview.database.provider.DAODashView;
import si.elrarix.biview.database.provider.DAODimension;
import si.elrarix.biview.database.provider.DAODimensionItem;
import si.elrarix.biview.database.provider.DAOMeasurement;
import si.elrarix.biview.database.provider.DAOPanel;
import si.elrarix.biview.enums.MeasurementAgregateType;
import si.elrarix.biview.enums.PanelChartType;
import si.elrarix.biview.interfaces.AsyncTaskInterface;
import si.elrarix.biview.utils.Config;

public class DashViewParser {

    /**
     * Only static methods are offered; the private constructor prevents instances.
     */
    private DashViewParser() {
    }

    /**
     * Calls parseResult whenever the current name is "result". parseResult keeps reading until the
     * stream runs out, so after a full run of it the nextToken below returns null and this loop
     * ends. The listener and parser are not closed here.
     */
    public static void parse(AsyncTaskInterface listener, Context context, JsonParser jParser, long cubeId, HashMap<Long, Number> tempKpiValues) throws IOException {
        try {

            boolean startSearchingPropNames = false;

            JsonToken token = jParser.nextToken();

            while (token != null) {

                /*
                 START_OBJECT = {
                 FIELD_NAME = message
                 VALUE_STRING = teeeeeeessssssssssssssssssssdsfeeeeeeeeeeeeeeeet
                 VALUE_NUMBER_INT = 34234
                 END_OBJECT = }
                 START_ARRAY = [
                 VALUE_STRING = teeeeeeessssssssssssssssssssdsfeeeeeeeeeeeeeeet
                 END_ARRAY = ]
                 */

                // are we processing properties already?
                if (token == JsonToken.START_OBJECT) {
                    startSearchingPropNames = true;
                } else if (token == JsonToken.END_OBJECT && startSearchingPropNames) {
                    startSearchingPropNames = false;
                } else {
                    // Names are checked on every token except an object start, and except an
                    // object end while the flag is set. That is how the "result" field name token
                    // triggers the hand-off; the null check skips tokens without a current name.
                    String propName = jParser.getCurrentName();
                    if (propName != null) {
                        if (propName.equals("result")) {
                            parseResult(listener, context, jParser, cubeId, tempKpiValues);
                        }
                    }
                }
                token = jParser.nextToken();
            }

        } catch (IOException e) {
            // A read error is printed and handed on to the caller.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Expects the cursor on the "result" field name and reads on until the stream ends. Each
     * recognised section is stored inside one database transaction, and a section name seen again
     * later in the stream is ignored.
     */
    public static void parseResult(AsyncTaskInterface listener, Context context, JsonParser jParser, long cubeId, HashMap<Long, Number> tempKpiValues) throws IOException {

        JsonToken token = jParser.getCurrentToken();

        Long dashId = null;

        // each section is parsed only once
        boolean parseVersionFlag = true;
        boolean parseDimensionFlag = true;
        boolean parseMeasurementFlag = true;
        boolean parsePanelFlag = true;
        boolean parseLocationFlag = true;

        DAOSession session = DatabaseHelper.getSession(Application.getInstance(), true);


        DAODashView daoDashView = session.getDashViewDao();

        // Progress is reported before the transaction begins, so a true answer returns without
        // opening one.
        if (listener.publishProgres(jParser, "GETTING DASH VIEW"))
            return;
        // Every insert made by the section parsers joins this transaction. It is committed only
        // when the loop reaches the end of the stream, because each early return below skips
        // setTransactionSuccessful, and endTransaction in the finally block then rolls the work
        // back.
        session.getDatabase().beginTransaction();

        try {

            while (token != null) {

                if (token == JsonToken.FIELD_NAME) {
                    String propName = jParser.getCurrentName();

                    if (propName != null) {

                        if (propName.equals("version") && parseVersionFlag) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {
                                String version = jParser.getText();

                                // Only the first three characters are kept and parsed as a float,
                                // e.g. "2.15" becomes "2.1" and then 2.1f. A shorter or
                                // non-numeric string throws a runtime exception, and the finally
                                // block still calls endTransaction.
                                version = version.substring(0, 3);
                                DashView dashView = new DashView(null, cubeId, Float.valueOf(version), 0, 0, 0, 0);
                                // The new row id becomes the dash id given to the panels.
                                // "version" must therefore come before "panels" in the stream, or
                                // panels are stored with a null dash id.
                                dashId = daoDashView.insert(dashView);

                            }

                            parseVersionFlag = false;

                        } else if (propName.equals("location") && parseLocationFlag) {


                            if (listener.publishProgres(jParser))
                                return;
                            // Moves the cursor through the whole location object so its inner
                            // fields are not read as result-level names.
                            parseLocation(jParser);
                            parseLocationFlag = false;

                            // Resyncs the local token with the cursor, which parseLocation left on
                            // the object's closing brace; the nextToken at the end of the loop
                            // then steps past it.
                            token = jParser.getCurrentToken();

                        } else if (propName.equals("panels") && parsePanelFlag) {


                            parsePanels(listener, jParser, cubeId, dashId, session, tempKpiValues);
                            parsePanelFlag = false;

                            token = jParser.getCurrentToken();
                            // parsePanels ends on the closing bracket, or at the end of input,
                            // only when it has read the whole array. Any other token means it
                            // stopped early, as after a true answer from the listener, so this
                            // method returns and the transaction is rolled back.
                            if (token != null && token != JsonToken.END_ARRAY)
                                return;

                        } else if (propName.equals("dimensions") && parseDimensionFlag) {


                            parseDimensions(listener, jParser, context, cubeId, session);

                            parseDimensionFlag = false;
                            token = jParser.getCurrentToken();
                            // Same early-stop check as for panels.
                            if (token != null && token != JsonToken.END_ARRAY)
                                return;

                        } else if (propName.equals("measurements") && parseMeasurementFlag) {


                            parseMeasurement(listener, jParser, cubeId, session);

                            parseMeasurementFlag = false;
                            token = jParser.getCurrentToken();
                            // Same early-stop check as for panels.
                            if (token != null && token != JsonToken.END_ARRAY)
                                return;

                        }

                    }

                }

                token = jParser.nextToken();

            }

            if (session.getDatabase().inTransaction()) {
                // Reached only after the whole stream was read, so endTransaction in the finally
                // block commits.
                session.getDatabase().setTransactionSuccessful();
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on every exit from the try block, including the early returns, so the
            // transaction opened above is closed each time.
            session.getDatabase().endTransaction();

        }
    }


    /**
     * Reads one location object from the current token, which is the "location" field name where
     * callers use it, up to its closing brace, and leaves the cursor on that brace. x, y, width
     * and height start at -1 and change only on integer values. The result is a Location only when
     * all four are present and non-negative: {"x":0,"y":2,"width":4,"height":3} gives Location(0,
     * 2, 4, 3), while a missing height or a fractional width gives null. After a read error, the
     * values read so far are judged the same way.
     */
    public static Location parseLocation(JsonParser jParser) {
        // parse objects

        JsonToken token = jParser.getCurrentToken();

        int x = -1, y = -1, width = -1, height = -1;

        try {
            //loop until token equal to "}"
            while ((token != null) && (token != JsonToken.END_OBJECT)) {
                if (token == JsonToken.FIELD_NAME) {
                    String propName = jParser.getCurrentName();

                    if (propName != null) {

                        if (propName.equals("x")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_NUMBER_INT) {
                                x = jParser.getIntValue();
                            }
                        } else if (propName.equals("y")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_NUMBER_INT) {
                                y = jParser.getIntValue();
                            }
                        } else if (propName.equals("width")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_NUMBER_INT) {
                                width = jParser.getIntValue();
                            }
                        } else if (propName.equals("height")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_NUMBER_INT) {
                                height = jParser.getIntValue();
                            }
                        }

                    }

                }

                // The first END_OBJECT reached here ends the loop, and the cursor is left on it
                // for the caller.
                token = jParser.nextToken();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        if (x > -1 && y > -1 && width > -1 && height > -1) {
            return new Location(x, y, width, height);
        } else {
            return null;
        }

    }


    /**
     * Reads the panels array from its field name to its closing bracket. It collects each panel
     * object's fields and inserts one Panel row when the object closes. Fields are reset at every
     * object start, so values never carry over from one panel to the next. A panel whose location
     * is missing or incomplete is not stored. Read errors are printed and swallowed.
     */
    public static void parsePanels(AsyncTaskInterface listener, JsonParser jParser, long cubeId, Long dashID, DAOSession session, HashMap<Long, Number> tempKpiValues) {

        JsonToken token = jParser.getCurrentToken();

        boolean parsePanelFlag = false;

        Location location = null;
        String type = null, format = null;
        String chartType = null;
        String title = null, agregateType = null;


        Number total = null;
        Number measurementId = null;
        Number tmpKpiValue = null;
        Number fixedDimensionId = null;


        DAOPanel daoPanel = session.getPanelDao();


        try {

            while ((token != null) && (token != JsonToken.END_ARRAY)) {

                if (token == JsonToken.START_OBJECT) {
                    parsePanelFlag = true;
                    location = null;
                    type = null;
                    agregateType = null;
                    title = null;
                    chartType = null;

                    total = null;
                    measurementId = null;
                    format = null;
                    // The KPI value starts at 0 and keeps it when there is no lookup map or no
                    // kpiMeasuermentId.
                    tmpKpiValue = 0;
                    fixedDimensionId = null;
                } else if (token == JsonToken.END_OBJECT && parsePanelFlag) {

                    parsePanelFlag = false;


                    if (location != null) {


                        if (tempKpiValues != null && measurementId != null) {
                            // Looked up by the measurement id as a long. For example,
                            // kpiMeasuermentId 12 with the map holding 12 → 3.5 stores 3.5, while
                            // an id missing from the map stores null rather than 0.
                            tmpKpiValue = tempKpiValues.get(measurementId.longValue());
                        }


                        // Enum names from the stream are stored as ordinals, and the location is
                        // passed in the order height, width, x, y.
                        Panel panelNew = new Panel(null, dashID, PanelChartType.fromString(chartType).ordinal(), "", Panel.PanelType.fromString(type).ordinal(), location.height, location.width, location.x, location.y, null, total, format, title, MeasurementAgregateType.fromString(agregateType).ordinal(), measurementId, tmpKpiValue, fixedDimensionId);

                        daoPanel.insert(panelNew);


                    }

                    // Polled after every closed panel object, whether or not a row was inserted; a
                    // true answer stops with the cursor inside the array.
                    if (listener.publishProgres(jParser))
                        return;


                } else if (token == JsonToken.FIELD_NAME) {
                    String propName = jParser.getCurrentName();

                    if (propName != null) {

                        if (propName.equals("panelId")) {
                            token = jParser.nextToken();
                            // The panel id value is stepped over and not stored.
                            if (token == JsonToken.VALUE_NUMBER_INT) {
                            }
                        } else if (propName.equals("location")) {
                            // parseLocation consumes the nested location object, so its braces
                            // never reach this loop. Here an inner START_OBJECT would reset the
                            // panel's fields and an inner END_OBJECT would close the panel early.
                            location = parseLocation(jParser);
                            // Resyncs to the location's closing brace so the nextToken below moves
                            // past it.
                            token = jParser.getCurrentToken();
                        } else if (propName.equals("type")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {
                                type = jParser.getText();
                            }


                        } else if (propName.equals("chartType")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {
                                chartType = jParser.getText();
                            }

                        } else if (propName.equals("aggregateType")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {
                                agregateType = jParser.getText();
                            }
                        } else if (propName.equals("fixedDimensionId")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_NUMBER_INT) {
                                fixedDimensionId = jParser.getLongValue();
                            }
                        } else if (propName.equals("kpiMeasuermentId")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_NUMBER_INT) {
                                measurementId = jParser.getLongValue();
                            }

                        } else if (propName.equals("formatMask")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {
                                format = jParser.getText();
                            }
                        } else if (propName.equals("title")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {
                                title = jParser.getText();
                            }
                        } else if (propName.equals("kpiBaseValue")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_NUMBER_INT) {
                                // kpiBaseValue becomes the panel total only when it is an integer;
                                // a fractional value leaves total null.
                                total = jParser.getLongValue();
                            }
                        }

                    }

                }

                token = jParser.nextToken();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads the dimensions array the same way. A Dimension and its items are inserted for each
     * object that has both a name and an integer dimensionId, while the stored count is below
     * Config.DIMENSIONS_LIMIT. dimensionsCount counts only stored dimensions and also becomes each
     * one's sort position, so the third stored dimension gets 2. Objects that are dropped do not
     * poll the listener. Read errors are printed and swallowed.
     */
    public static void parseDimensions(AsyncTaskInterface listener, JsonParser jParser, Context context, long cubeId, DAOSession session) {

        JsonToken token = jParser.getCurrentToken();

        boolean parseDimensionFlag = false;

        int dimensionsCount = 0;
        Integer dimensionId = null;
        DimensionItem[] dimensionItems = null;
        String name = null;
        String type = null;
        String dimensionSort = null;
        String dimensionTotalType = null;
        String dimensionPosition = null;

        DAODimension daoDimension = session.getDimensionDao();
        DAODimensionItem daoDimensionItem = session.getDimensionItemDao();


        try {
            while ((token != null) && (token != JsonToken.END_ARRAY)) {

                if (token == JsonToken.START_OBJECT) {

                    parseDimensionFlag = true;
                    dimensionId = null;
                    dimensionItems = null;
                    name = null;
                    type = null;
                    dimensionSort = null;
                    dimensionPosition = null;
                    dimensionTotalType = null;

                } else if (token == JsonToken.END_OBJECT && parseDimensionFlag) {

                    parseDimensionFlag = false;


                    // at most 6 dimensions are stored
                    if (name != null && dimensionId != null && dimensionsCount < Config.DIMENSIONS_LIMIT) {

                        int maxLenDimensionLen = name.length();

                        Dimension dimensionNew = new Dimension(null, dimensionId.longValue(), (long) dimensionsCount, cubeId, name, Dimension.DimensionPosition.fromString(dimensionPosition).ordinal(), Dimension.DimensionSort.fromString(dimensionSort).ordinal(), Dimension.DimensionTotalType.fromString(dimensionTotalType).ordinal(), Dimension.DimensionType.fromString(type).ordinal());

                        // The local row id dimId, not the server's dimensionId, links the items
                        // below to this dimension.
                        long dimId = daoDimension.insert(dimensionNew);


                        //save dimension items
                        if (dimId > -1 && dimensionItems != null) {
                            int count1 = 0;
                            for (DimensionItem item : dimensionItems) {
                                // The DimensionItem objects are updated in place before insertion;
                                // the sort index follows array order, so items [a, b, c] get 0, 1,
                                // 2.
                                item.setSortIndex((long) count1);

                                int length = item.getName() != null ? item.getName().length() : 0;

                                if (item.getName() != null && length > maxLenDimensionLen) {
                                    maxLenDimensionLen = length;

                                }

                                item.setDimensionId(dimId);

                                daoDimensionItem.insert(item);

                                count1++;
                            }
                        }
                        dimensionsCount++;
                        // Polled only after a stored dimension; a true answer leaves the cursor
                        // inside the array, which parseResult treats as an early stop.
                        if (listener.publishProgres(jParser))
                            return;
                    }


                } else if (token == JsonToken.FIELD_NAME) {
                    String propName = jParser.getCurrentName();

                    if (propName != null) {


                        if (propName.equals("dimensionId")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_NUMBER_INT) {

                                dimensionId = jParser.getIntValue();

                            }
                        } else if (propName.equals("name")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {

                                name = jParser.getText();
                            }
                        } else if (propName.equals("type")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {

                                type = jParser.getText();
                            }
                        } else if (propName.equals("sort")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {

                                dimensionSort = jParser.getText();
                            }
                        } else if (propName.equals("items")) {

                            // After this call the cursor is normally on the items array's closing
                            // bracket. Resyncing to it lets the nextToken below step past that
                            // bracket, so it is not taken as the end of the dimensions array.
                            dimensionItems = parseDimensionItems(listener, jParser);
                            token = jParser.getCurrentToken();

                        } else if (propName.equals("position")) {

                            token = jParser.nextToken();

                            // Position and total stay null when absent or not given as strings.
                            if (token == JsonToken.VALUE_STRING) {


                                if (jParser.getText() == null) {
                                    dimensionPosition = "";
                                } else {
                                    dimensionPosition = jParser.getText();
                                }

                            }
                        } else if (propName.equals("total")) {

                            token = jParser.nextToken();

                            if (token == JsonToken.VALUE_STRING) {


                                if (jParser.getText() == null) {
                                    dimensionTotalType = "";
                                } else {
                                    dimensionTotalType = jParser.getText();
                                }
                            }


                        }

                    }
                }
                token = jParser.nextToken();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts on the "items" field name and steps to its value. It builds one DimensionItem per
     * object that carries an integer itemId and skips objects without one. An explicit null
     * returns null at once, with the cursor on the null token. Otherwise the cursor ends on the
     * array's closing bracket, and an empty or itemless array also gives null rather than an empty
     * array.
     */
    public static DimensionItem[] parseDimensionItems(AsyncTaskInterface listener, JsonParser jParser) {

        DimensionItem[] items = null;
        JsonToken token = jParser.getCurrentToken();

        boolean parseDimensionItemFlag = false;
        Integer itemId = null;
        String value = null;

        ArrayList<DimensionItem> list = null;

        try {
            token = jParser.nextToken();
            if (token == JsonToken.VALUE_NULL) {
                return items;
            }
            while ((token != null) && (token != JsonToken.END_ARRAY)) {

                if (token == JsonToken.START_OBJECT) {
                    parseDimensionItemFlag = true;
                    itemId = null;
                    value = null;
                } else if (token == JsonToken.END_OBJECT && parseDimensionItemFlag) {


                    // Polled before the closing object is added. items is only filled after the
                    // loop, so a true answer returns null and the items gathered so far are not
                    // handed back.
                    if (listener.publishProgres(jParser))
                        return items;

                    parseDimensionItemFlag = false;


                    if (itemId != null) {

                        if (list == null) {
                            list = new ArrayList<DimensionItem>();
                        }

                        if (value != null) {
                            // Surrounding whitespace is trimmed, e.g. " North " becomes "North"; a
                            // missing or non-string value stays null.
                            value = value.trim();
                        }
                        list.add(new DimensionItem(null, null, itemId, value, null));

                    }
                } else if (token == JsonToken.FIELD_NAME) {
                    String propName = jParser.getCurrentName();

                    if (propName != null) {


                        if (propName.equals("itemId")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_NUMBER_INT) {

                                itemId = jParser.getIntValue();

                            }
                        } else if (propName.equals("value")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {

                                value = jParser.getText();

                            }
                        }



                    }
                }
                token = jParser.nextToken();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The collected list becomes an array only when at least one item was kept.
        items = (list == null) ? null : list.toArray(new DimensionItem[0]);


        return items;
    }

    /**
     * Reads the measurements array. It inserts a Measurement for each object with a name and an
     * integer measurementId while the running count is below Config.MEASUREMENTS_LIMIT, together
     * with one CalculationSource row per id in its calcSource list. Unlike dimensions, the count
     * grows for every closed object, whether it was stored or not. Read errors are printed and
     * swallowed.
     */
    public static void parseMeasurement(AsyncTaskInterface listener, JsonParser jParser, long cubeId, DAOSession session) {
        JsonToken token = jParser.getCurrentToken();

        boolean parseMeasurementFlag = false;


        Integer measurementId = null;
        Long parentId = null;
        String name = null;
        String type = null;
        String format = null;
        String agregateType = null;
        int measurementsCount = 0;
        String total = null;
        ArrayList<Integer> id = null;


        DAOMeasurement daoMeasurement = session.getMeasurementDao();
        DAOCalculationSource daoCalculationSource = session.getCalculationSourceDao();


        try {
            while ((token != null) && (token != JsonToken.END_ARRAY)) {

                if (token == JsonToken.START_OBJECT) {
                    parseMeasurementFlag = true;
                    measurementId = null;
                    parentId = null;
                    name = null;
                    // type, total and aggregateType default to empty strings, not null, so their
                    // fromString lookups receive a string even when the field is absent.
                    type = "";
                    format = null;
                    total = "";
                    agregateType = "";
                    id = null;

                } else if (token == JsonToken.END_OBJECT && parseMeasurementFlag) {

                    parseMeasurementFlag = false;

                    // Polled before storing, so a true answer returns without inserting the object
                    // just closed.
                    if (listener.publishProgres(jParser))
                        return;


                    // only the first 5 measurement objects are considered
                    if (name != null && measurementId != null && measurementsCount < Config.MEASUREMENTS_LIMIT) {

                        if (id != null && id.size() > 0) {
                            // A non-empty calcSource overrides parentMid, and its first id becomes
                            // the parent. For example, calcSource [7, 9] gives parent 7 and two
                            // CalculationSource rows, (mesId, 7) and (mesId, 9).
                            parentId = Long.valueOf(id.get(0));
                        }

                        Measurement measurementNew = new Measurement(null, measurementId.longValue(), cubeId, name, format, MeasurementAgregateType.fromString(agregateType).ordinal(), 0, Measurement.MeasurementTotalType.fromString(total).ordinal(), Measurement.MeasurementType.fromString(type).ordinal(), parentId);

                        long mesId = daoMeasurement.insert(measurementNew);


                        //save calculation sources
                        if (mesId > 0 && id != null && id.size() > 0) {

                            for (Integer item : id) {


                                CalculationSource calculationSource = new CalculationSource(null, mesId, item);

                                daoCalculationSource.insert(calculationSource);

                            }


                        }
                    }
                    measurementsCount++;


                } else if (token == JsonToken.FIELD_NAME) {
                    String propName = jParser.getCurrentName();

                    if (propName != null) {


                        if (propName.equals("measurementId")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_NUMBER_INT) {

                                measurementId = jParser.getIntValue();
                            }
                        } else if (propName.equals("parentMid")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_NUMBER_INT) {
                                // parentMid is read as an int and widened to long.
                                parentId = (long) jParser.getIntValue();
                            }
                        } else if (propName.equals("name")) {


                            // Only the first "name" of an object is taken. A later one is left
                            // unconsumed, and the loop passes over its string value as a non-field
                            // token. The listener is polled only after a name is read.
                            if (name == null) {
                                token = jParser.nextToken();

                                if (token == JsonToken.VALUE_STRING) {
                                    name = jParser.getText();
                                }

                                if (listener.publishProgres(jParser))
                                    return;
                            }


                        } else if (propName.equals("type")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {

                                type = jParser.getText();

                            }
                        } else if (propName.equals("formatMask")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {

                                format = jParser.getText();
                            }
                        } else if (propName.equals("agregateName")) {
                            // The agregateName value is stepped over and not stored.
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {

                            }
                        } else if (propName.equals("aggregateType")) {
                            token = jParser.nextToken();
                            if (token == JsonToken.VALUE_STRING) {
                                agregateType = jParser.getText();

                            }
                        } else if (propName.equals("total")) {
                            token = jParser.nextToken();

                            if (token == JsonToken.VALUE_STRING) {

                                total = jParser.getText();


                            }
                        } else if (propName.equals("calcSource")) {

                            // The cube id goes into parseCalculationSource's third parameter. The
                            // local token is not resynced, so the nextToken below continues from
                            // wherever that parser left the cursor.
                            id = parseCalculationSource(listener, jParser, cubeId);

                            // Debug log of the collected source ids.
                            Log.d("test", String.format("parseMeasurement: %s", id));
                        }


                    }
                }
                token = jParser.nextToken();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Starts on the "calcSource" field name, steps to its value and collects integer ids from the
     * array, skipping tokens of other kinds. An explicit null returns an empty list, never null.
     * For example, [3, 8, -1, 4] yields [3, 8]. After a read error the ids read so far are
     * returned.
     */
    public static ArrayList<Integer> parseCalculationSource(AsyncTaskInterface listener, JsonParser jParser, long measurementId) {

        JsonToken token = jParser.getCurrentToken();

        ArrayList<Integer> array = new ArrayList<Integer>();

        // calcid starts at 0 so the loop condition holds on entry.
        int calcid = 0;


        try {
            token = jParser.nextToken();
            if (token == JsonToken.VALUE_NULL) {
                return array;
            }
            // stop at the end of the array or at the first negative id
            while ((token != null) && (token != JsonToken.END_ARRAY) && calcid > -1) {


                if (token == JsonToken.VALUE_NUMBER_INT) {


                    calcid = jParser.getIntValue();
                    if (calcid > -1) {
                        array.add(calcid);
                    }

                }

                token = jParser.nextToken();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        return array;
    }


}
