/*
 * Reads a dashboard list response with a Jackson streaming parser and rewrites the stored
 * categories and dashviews of one connection. parse scans the token stream for a "result" field
 * and hands the parser to parseResult. parseResult first deletes the connection's stored
 * categories and cubes, then walks an array of category objects and calls parseDashViews for each
 * "dashviews" field. Each named category is inserted with a running order, followed by its
 * dashviews and the links between them. All three methods advance the same parser, so each call
 * resumes where the previous one left the stream, and I/O errors are printed rather than thrown.
 */
package si.elrarix.biview.webservice.json;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import si.elrarix.biview.classes.details.DashView;
import si.elrarix.biview.enums.BillableType;
import si.elrarix.biview.enums.DashViewType;
import si.elrarix.biview.enums.SourceType;
import si.elrarix.biview.utils.DatabaseUtils;

public class DashboardListParser {

	private DashboardListParser() {}

	/**
	 * firstTime only marks whether an object is open; any other token whose current name is
	 * "result" starts parseResult, which keeps reading until the stream ends.
	 */
	public static void parse(JsonParser jp, Context ctx, long connectionId) {

		try {
			boolean firstTime = false;

			JsonToken jtk = jp.nextToken();
			while (jtk != null) {

				if (jtk == JsonToken.START_OBJECT) {
					firstTime = true;
				} else if (jtk == JsonToken.END_OBJECT && firstTime) {
					firstTime = false;
				} else {
					String fieldName = jp.getCurrentName();
					if (fieldName != null && fieldName.equals("result")) {
						parseResult(jp, ctx, connectionId);
					}
				}

				jtk = jp.nextToken();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Consumes the rest of the stream, not only the result array, because its loop stops only when
	 * nextToken returns null.
	 */
	public static void parseResult(JsonParser jp, Context ctx, long connectionId) throws IOException {

		boolean firstTime = false;
		String categoryName = null;
		DashView[] cubes = null;
		int categoryOrder = 0;
		long categoryId;

		// Stored data is deleted before any token is read, so a response with no valid categories
		// still leaves the connection with none.
		DatabaseUtils.deleteCategoriesCubes(ctx, connectionId, false);

		// skip array start
		JsonToken jtk = jp.nextValue();
		try {
			// Skips forward to the array of category objects; if no array follows, this loop runs
			// to the end of the stream.
			while (jtk != null && jtk != JsonToken.START_ARRAY) {
				jtk = jp.nextToken();
			}
	
			// loop through properties
			jtk = jp.nextToken();
			while (jtk != null) {
	
				// Name and dashview list are cleared for each category object, so values never
				// carry over from the previous category.
				if (jtk == JsonToken.START_OBJECT) {
					firstTime = true;
					categoryName = null;
					cubes = null;
				} else if (jtk == JsonToken.END_OBJECT && firstTime) {
					firstTime = false;
	
					if (categoryName != null) {
						categoryName = categoryName.trim(); // must trim here
													// because of spaces
						categoryId = DatabaseUtils.insertCategory(ctx, categoryName, connectionId, categoryOrder, 0);
						// The order counts only named categories and advances even when the insert
						// returns -1; for categories A, one without a name, then B, the orders are
						// 0 and 1.
						categoryOrder++;
						// A category with no dashviews field, or whose insert failed, gets no
						// cubes; each cube's array index becomes its position in the link.
						if (categoryId > -1 && cubes != null) {
							for (int i = 0; i < cubes.length; i++) {
								long cubeId = DatabaseUtils.insertCube(ctx, connectionId, cubes[i]);
								if (cubeId > -1) {
									DatabaseUtils.insertCategoryToCube(ctx, connectionId, categoryId, cubeId, i);
								}
							}
	
						}
					}
				} else if (jtk == JsonToken.FIELD_NAME) {
					String fieldName = null;
					try {
						fieldName = jp.getCurrentName(); // name of json
															// category field
						if (fieldName.equals("categoryName")) {
							// The value token is consumed here so the main loop does not see it; a
							// non-string value leaves categoryName unchanged.
							jtk = jp.nextToken();
							if (jtk == JsonToken.VALUE_STRING) {
								categoryName = jp.getText();
							}
						}
						if (fieldName.equals("dashviews")) {
							// parseDashViews returns after the array's END_ARRAY, so the next
							// token read here is the rest of the category object and firstTime is
							// still true.
							cubes = parseDashViews(jp);
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
	
				}
	
				jtk = jp.nextToken();
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}

	/**
	 * Reads the value after a dashviews field name and returns one DashView per object that has
	 * both a string name and a non-negative integer dashViewId; objects missing either are
	 * dropped.
	 */
	public static DashView[] parseDashViews(JsonParser jp) throws IOException {
		boolean firstTime = false;
		String cubeFullName = null;
		String cubeDescription = null;
		String billable = null;
		String sourceType = null;
		int panelCount = 0;
		int id = -1;
		long updated = -1;
		String type = null;
		ArrayList<DashView> cubes = new ArrayList<DashView>();

		// skip array start
		JsonToken jtk = jp.nextValue();
		// A value that is not an array, such as null or an object, is skipped with its children
		// and yields an empty array, not null.
		if (jtk != JsonToken.START_ARRAY) {
			jp.skipChildren();
			return new DashView[0];
		}

		// loop through properties
		jtk = jp.nextToken();
		while (jtk != null && jtk != JsonToken.END_ARRAY) {

			// Every field resets per object, so a missing updated stays -1 and a missing
			// panelCount stays 0.
			if (jtk == JsonToken.START_OBJECT) {
				firstTime = true;
				cubeFullName = null;
				cubeDescription = null;
				type = null;
				id = -1;
				updated = -1;
				billable = null;
				sourceType = null;
				panelCount = 0;
			} else if (jtk == JsonToken.END_OBJECT && firstTime) {
				firstTime = false;

				if (cubeFullName != null && id > -1) {
					cubeFullName = cubeFullName.trim(); // must trim here
													// because of spaces
					DashView dashView = new DashView(Long.valueOf(id));
					dashView.name = cubeFullName;
					dashView.description = cubeDescription;
					dashView.updated = updated;
					dashView.type = DashViewType.fromString(type);
					dashView.billable = BillableType.fromString(billable);
                    dashView.sourceType = SourceType.fromString(sourceType);
					dashView.panelCount = panelCount;
					cubes.add(dashView);
				}
			} else {
				// Value tokens of unknown fields also reach this branch; their current name is
				// that field's name, so they match nothing.
				String fieldName = null;
				try {
					fieldName = jp.getCurrentName(); // name of json field
					if (fieldName.equals("name")) {
						jtk = jp.nextToken();
						if (jtk == JsonToken.VALUE_STRING) {
							cubeFullName = jp.getText();
						}
					} 
					if (fieldName.equals("description")) {
						jtk = jp.nextToken();
						if (jtk == JsonToken.VALUE_STRING) {
							cubeDescription = jp.getText();
						}
					} else if (fieldName.equals("dashViewId")) {
						jtk = jp.nextToken();
						// Only integer tokens are accepted; a dashViewId sent as a string or float
						// leaves id at -1 and the object is dropped.
						if (jtk == JsonToken.VALUE_NUMBER_INT) {
							id = jp.getIntValue();
						}
					} else if (fieldName.equals("updated")) {
						jtk = jp.nextToken();
						if (jtk == JsonToken.VALUE_NUMBER_INT) {
							updated = jp.getLongValue();
						}
					} else if (fieldName.equals("type")) {
						jtk = jp.nextToken();
						if (jtk == JsonToken.VALUE_STRING) {
							type = jp.getText();
						}
					} else if (fieldName.equals("billable")) {
						jtk = jp.nextToken();
						if (jtk == JsonToken.VALUE_STRING) {
							billable = jp.getText();
						}
					} else if (fieldName.equals("sourceType")) {
                        jtk = jp.nextToken();
                        if (jtk == JsonToken.VALUE_STRING) {
                            sourceType = jp.getText();
                        }
                    } else if (fieldName.equals("panelCount")) {
						jtk = jp.nextToken();
						if (jtk == JsonToken.VALUE_NUMBER_INT) {
							panelCount = jp.getIntValue();
						}
					} 

				} catch (JsonParseException e) {
					e.printStackTrace();
				}

			}

			jtk = jp.nextToken();
		}

		return cubes.toArray(new DashView[0]);
	}

}
