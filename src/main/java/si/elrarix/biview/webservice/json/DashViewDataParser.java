/*
 * Reads a JSON response with a Jackson streaming parser and stores a cube's dashboard data in the
 * local database inside one session transaction. parse looks for the "result" field and hands the
 * parser to parseResult, which sends "meta" to parseMeta and "newRows" to parseNewRows. parseMeta
 * records the column layout and returns one MetaRow per column; parseNewRows uses that layout to
 * turn each inner array into a FactTable insert. The meta field must come before newRows, because
 * rows are ignored while the layout is null. The AsyncTaskInterface is polled through
 * publishProgres, and a true result stops the current step.
 */
package si.elrarix.biview.webservice.json;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.classes.details.FactTable;
import si.elrarix.biview.classes.details.FactTableMeta;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.details.MetaDimension;
import si.elrarix.biview.classes.details.MetaMeasurement;
import si.elrarix.biview.classes.model.BIDecimalPlacesCalculator;
import si.elrarix.biview.classes.model.Database;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.database.provider.DAOFactTable;
import si.elrarix.biview.database.provider.DAOFactTableMeta;
import si.elrarix.biview.database.provider.DAOMetaDimension;
import si.elrarix.biview.database.provider.DAOMetaMeasurement;
import si.elrarix.biview.interfaces.AsyncTaskInterface;
import si.elrarix.biview.utils.DatabaseUtils;
import si.elrarix.biview.utils.Utils;

public class DashViewDataParser {

	/**
	 * Only static methods are offered, so no instances are created.
	 */
	private DashViewDataParser() {
	}

	public static void parse(final AsyncTaskInterface asyncTaskInterface, final Context context,
												   JsonParser jp, Long cubeID) {
		try {
			JsonToken current;
			boolean skip = false;
			current = jp.nextToken();
			// The skip flag only tracks whether the parser is inside an object. Any other token
			// whose current name is "result", starting with the field name itself, hands the
			// parser to parseResult at that position.
			while(current != null) {
				if(current == JsonToken.START_OBJECT) {
					skip = true;
				} else if(current == JsonToken.END_OBJECT && skip) {
					skip = false;
				} else {
					String fieldname = jp.getCurrentName();
					if (fieldname != null) {
						if (fieldname.equals("result")) {
							parseResult(asyncTaskInterface, context, jp, cubeID);
						}
					}
				}
				current = jp.nextToken();
			}
		} catch (IOException e) {
			// A read error ends the scan; it is printed and not passed to the caller.
			e.printStackTrace();
		}
	}


	public static void parseResult(final AsyncTaskInterface asyncTaskInterface, final Context context,
																 final JsonParser jp, final Long cubeID) {
		MetaRow[] rowMeta = null;
		int newInsertedCount = 0;
		final DAOSession session = DatabaseHelper.getSession(context, true);
		// All metadata and row inserts made by the helpers go into this transaction. It is
		// committed only when the loop reaches the end of input without an exception.
		session.getDatabase().beginTransaction();

		try {
			JsonToken current = jp.nextToken();
			while (current != null) {
				if (current == JsonToken.FIELD_NAME) {
					String fieldName = jp.getCurrentName();
					if (fieldName != null) {
						if (fieldName.equals("changeTimestamp")) {
							// Together with the nextToken at the bottom of the loop, this steps
							// past the field's value.
							current = jp.nextToken();
						} else if (fieldName.equals("records")) {
							current = jp.nextToken();
						} else if (fieldName.equals("meta")) {
							// A true result means the task should stop. Returning here lets the
							// finally block end the transaction without marking it successful, so
							// nothing is committed.
							if (asyncTaskInterface.publishProgres(jp, "GETTING DASH VIEW DATA"))
								return;
							rowMeta = parseMeta(asyncTaskInterface, jp, cubeID, session);
							// parseMeta leaves the parser on the closing bracket of the meta
							// array, so the next nextToken moves past it.
							current = jp.getCurrentToken();
						} else if (fieldName.equals("newRows")) {
							if (rowMeta != null) {
								// parseNewRows reads tokens until the end of input, so this is the
								// last field handled. It returns -1 when the task asks to stop.
								newInsertedCount = parseNewRows(asyncTaskInterface, jp, rowMeta, cubeID, session);
							}
						}
					}
				}
				current = jp.nextToken();
			}
			// The helpers end the transaction themselves on a read error, so inTransaction is
			// checked before marking success.
			if (session.getDatabase().inTransaction())
				session.getDatabase().setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			session.getDatabase().endTransaction();
		} finally {
			if (session.getDatabase().inTransaction())
				session.getDatabase().endTransaction();
		}
		// A positive count stamps the cube with the current download date. -1, from a stop during
		// rows, clears the date, and zero leaves it unchanged.
		if (newInsertedCount > 0) {
			DatabaseUtils.updateCubeDownloadDate(cubeID, new Date());
			asyncTaskInterface.publishProgres(jp);
		} else if(newInsertedCount < 0){
			DatabaseUtils.updateCubeDownloadDate(cubeID, null);
		}
	}


	/**
	 * Reads the meta array of column codes, stores a FactTableMeta plus one MetaDimension or
	 * MetaMeasurement per accepted code, and returns the layout. Returns null on a read error or a
	 * stop request.
	 */
	public static MetaRow[] parseMeta(final AsyncTaskInterface asyncTaskInterface, final JsonParser jp, final Long cubeID,
		final DAOSession session) {
		// k counts accepted measurement columns and becomes each one's slot, K1 to K5.
		int d = 0, k = 0;
		JsonToken current = jp.getCurrentToken();
		ArrayList<MetaRow> listRow = new ArrayList<MetaRow>();
		// The lengths of these arrays bound the slots: six dimensions, five measurements and one
		// row count.
		String[] fDcolumnNames = new String[] {
			DAOFactTable.Properties.D1.columnName, DAOFactTable.Properties.D2.columnName, DAOFactTable.Properties.D3.columnName,
			DAOFactTable.Properties.D4.columnName, DAOFactTable.Properties.D5.columnName, DAOFactTable.Properties.D6.columnName
		};
		String[] fKcolumnNames = new String[] {
			DAOFactTable.Properties.K1.columnName, DAOFactTable.Properties.K2.columnName, DAOFactTable.Properties.K3.columnName,
			DAOFactTable.Properties.K4.columnName, DAOFactTable.Properties.K5.columnName
		};
		String[] fCcolumnNames = new String[] {
			DAOFactTable.Properties.C0.columnName
		};

		final Dimension[] dimensions = DatabaseUtils.getDimensions(cubeID.longValue());
		final Measurement[] measurements = DatabaseUtils.getMeasurements(cubeID.longValue());

		final HashSet<Integer> dimensionsIds = new HashSet<>(dimensions.length);
		// Maps a dimension id to its slot position, which becomes the MetaRow index and so selects
		// D1 to D6 in FactTableRow.
		final HashMap<Integer, Integer> dimensionPositionDictionary = Database.getDictionaryPositionsOfDimension(cubeID);
		for(Dimension d1 : dimensions)
			dimensionsIds.add(d1.getdID().intValue());

		final SparseArray<Measurement> measurementsIds = new SparseArray<>(measurements.length);
		for(Measurement m1 : measurements)
			measurementsIds.append(cubeID.intValue(), m1);

		try {
			DAOFactTableMeta factTableMetaDao = session.getFactTableMetaDao();
			DAOMetaDimension metaDimensionDao = session.getMetaDimensionDao();
			DAOMetaMeasurement metaMeasurementDao = session.getMetaMeasurementDao();

			FactTableMeta factTableMeta = new FactTableMeta(null, cubeID);
			// One FactTableMeta row is written per call, before any column code is read.
			factTableMetaDao.insert(factTableMeta);

			int i = 0;
			// Starts on the current token, the meta field name, and ends on the array's closing
			// bracket or at end of input. Each string adds exactly one entry, possibly null, so
			// list position matches value position in every row array. For example,
			// ["rowId","d12","m3","m7","c0"], with dimension 12 at position 2, gives ROWID/0,
			// DIMENSION/2, MEASUREMENT/0, MEASUREMENT/1, ROWCOUNT/0.
			for(; current != null && current != JsonToken.END_ARRAY; current = jp.nextToken()) {
				if(current == JsonToken.VALUE_STRING) {
					String textValue = jp.getText();
					if (textValue != null) {
						if (textValue.charAt(0) == 'd') {
							int textNum = Utils.parseInt(textValue.substring(1), -1);
							// A dimension is kept only if its id belongs to the cube. Otherwise a
							// null entry makes that column's values be read past.
							if (textNum > -1 && d < fDcolumnNames.length && dimensionsIds.contains(textNum)) {
								listRow.add(new MetaRow(Type.DIMENSION, dimensionPositionDictionary.get(textNum)));
								metaDimensionDao.insert(new MetaDimension(null, cubeID, textNum));
							}
							else
								listRow.add(null);
							i++;
						} else if (textValue.charAt(0) == 'm') {
							int textNum = Utils.parseInt(textValue.substring(1), -1);
							// Measurements beyond the fifth become null entries, since only K1 to
							// K5 exist.
							if (textNum > -1 && k < fKcolumnNames.length) {
								metaMeasurementDao.insert(new MetaMeasurement(null, cubeID, textNum));
								listRow.add(new MetaRow(Type.MEASUREMENT, k++));
							} else
								listRow.add(null);
							i++;
						} else if (textValue.charAt(0) == 'c') {
							int textNum = Utils.parseInt(textValue.substring(1), -1);
							if (textNum > -1) {
								listRow.add(new MetaRow(Type.ROWCOUNT, 0));
								i++;
							} else
								listRow.add(null);
						} else if (textValue.equals("rowId")) {
							listRow.add(new MetaRow(Type.ROWID, 0));
							i++;
						} else
							listRow.add(null);
					} else
						listRow.add(null);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read error ends the shared transaction here. The null result makes parseResult
			// ignore newRows.
			session.getDatabase().endTransaction();
			return null;
		}

		// A stop request after the layout is read discards it, so no rows are stored.
		if(asyncTaskInterface.publishProgres(jp))
			return null;

		return listRow.toArray(new MetaRow[0]);
	}

	/**
	 * Reads each inner array of newRows by position against rowMeta and inserts a FactTable per
	 * array. Returns the count inserted, -1 if the task asks to stop after a row, or 0 on a read
	 * error while handling a token.
	 */
	public static int parseNewRows(final AsyncTaskInterface asyncTaskInterface, final JsonParser jp, MetaRow[] rowMeta,
			final long cubeId, final DAOSession session) {
		boolean skip = false;
		JsonToken current = jp.getCurrentToken();
		ArrayList<FactTable> factTablesToInsert = new ArrayList<FactTable>();
		// values only marks that a row array has been opened; nothing is put into it.
		ContentValues values = null;
		FactTableRow rowData = null;
		int i = 0;
		int newInsertedCount = 0;
		DAOFactTable factTableDao = session.getFactTableDao();
		while (current != null) {
			try {
				// The opening bracket of the outer newRows array carries the field name and is
				// passed over here, so only inner arrays produce inserts.
				if (current == JsonToken.START_ARRAY && jp.getCurrentName() == null) {
					skip = true;
					values = new ContentValues();
					rowData = new FactTableRow();
					i = 0;
				} else if (current == JsonToken.END_ARRAY && skip && values != null) {
					if (asyncTaskInterface.publishProgres(jp))
						return -1;

					skip = false;
					FactTable factTableNew = new FactTable(null, cubeId, rowData.D1, rowData.D2, rowData.D3, rowData.D4, rowData.D5,
						rowData.D6, rowData.K1, rowData.K2, rowData.K3, rowData.K4,	rowData.K5, rowData.C0);
					factTableDao.insert(factTableNew);
					newInsertedCount++;
				} else if (values != null && i < rowMeta.length) {

					// Every other token advances i, so nulls and strings still use up a position.
					// Null and ROWID entries are read past without storing anything.
					if (rowMeta[i] != null && rowMeta[i].type != Type.ROWID) {
						if (current == JsonToken.VALUE_NUMBER_FLOAT) {
							// Measurements pass through BIDecimalPlacesCalculator to become long
							// values, while dimensions and the row count take the number as read.
							if(rowMeta[i].type == Type.MEASUREMENT)
								rowData.setValue(rowMeta[i].type, rowMeta[i].index,
									BIDecimalPlacesCalculator.convertFloatIntoDecimalLongValue(jp.getText()));
							else
								rowData.setValue(rowMeta[i].type, rowMeta[i].index,jp.getLongValue());

						} else if (current == JsonToken.VALUE_NUMBER_INT) {
							if(rowMeta[i].type == Type.MEASUREMENT)
								rowData.setValue(rowMeta[i].type, rowMeta[i].index,
									BIDecimalPlacesCalculator.convertIntegerIntoDecimalLongValue(jp.getIntValue()));
							else
								rowData.setValue(rowMeta[i].type, rowMeta[i].index,jp.getIntValue());
						}
					}
					i++;
				}
			} catch (IOException e) {
				e.printStackTrace();
				session.getDatabase().endTransaction();
				return 0;
			}
			try {
				current = jp.nextToken();
			} catch (IOException e) {
				e.printStackTrace();
				// A failure while advancing ends the loop and returns the rows inserted so far.
				current = null;
			}
		}
		return newInsertedCount;
	}

	/**
	 * Inside Meta, Type refers to its own nested enum, not the outer Type that MetaRow uses. The
	 * two-argument constructor sets both factors to 1.
	 */
	static private class Meta {

		public enum Type {
			ID, DIMENSION, MEASUREMENT
		}

		public Type type;
		public String column;
		public int decimalPlacesFactor;
		public int shortPlacesFactor;

		public Meta(String column, Type type) {
			this(column, type, 1, 1);
		}

		public Meta(String column, Type type, int decimalPlacesFactor, int shortPlacesFactor) {
			this.column = column;
			this.type = type;
			this.decimalPlacesFactor = decimalPlacesFactor;
			this.shortPlacesFactor = shortPlacesFactor;
		}
	}

	/**
	 * Describes one column of the meta array: its role and, for dimensions and measurements, the
	 * slot index passed to FactTableRow.setValue.
	 */
	static private class MetaRow {
		public Type type;
		public int index;

		public MetaRow(Type type, Integer index) {
			super();
			this.type = type;
			this.index = index;
		}
	}

	/**
	 * Holds the row being built. Every slot starts at 0, so missing values are stored as zero.
	 */
	static private class FactTableRow {
		public Integer D1 = 0;
		public Integer D2 = 0;
		public Integer D3 = 0;
		public Integer D4 = 0;
		public Integer D5 = 0;
		public Integer D6 = 0;
		public Long K1 = 0L;
		public Long K2 = 0L;
		public Long K3 = 0L;
		public Long K4 = 0L;
		public Long K5 = 0L;
		public Long C0 = 0L;

		/**
		 * Dimension indexes 0 to 5 fill D1 to D6 and measurement indexes 0 to 4 fill K1 to K5;
		 * other indexes are ignored. Any other type, here only ROWCOUNT since ROWID is filtered
		 * out earlier, sets C0. The casts need a boxed Integer for dimensions and a Long for
		 * measurements.
		 */
		public void setValue(Type type, int index, Number value) {
			if(type.equals(Type.DIMENSION)) {
				switch(index) {
					case 0:
						D1 = (Integer) value;
						break;
					case 1:
						D2 = (Integer) value;
						break;
					case 2:
						D3 = (Integer) value;
						break;
					case 3:
						D4 = (Integer) value;
						break;
					case 4:
						D5 = (Integer) value;
						break;
					case 5:
						D6 = (Integer) value;
						break;
				}
			} else if(type.equals(Type.MEASUREMENT)) {
				switch (index) {
					case 0:
						K1 = (Long) value;
						break;
					case 1:
						K2 = (Long) value;
						break;
					case 2:
						K3 = (Long) value;
						break;
					case 3:
						K4 = (Long) value;
						break;
					case 4:
						K5 = (Long) value;
						break;
				}
			} else {
				C0 = value.longValue();
			}
		}
	}

	/**
	 * Copies D1 to D6 and K1 to K5 from a ContentValues, and keys that are absent stay null. The
	 * casts need Integer values under D keys and Long values under K keys.
	 */
	static private class FactTableData {
		public Integer D1 = null;
		public Integer D2 = null;
		public Integer D3 = null;
		public Integer D4 = null;
		public Integer D5 = null;
		public Integer D6 = null;
		public Long K1 = null;
		public Long K2 = null;
		public Long K3 = null;
		public Long K4 = null;
		public Long K5 = null;

		public FactTableData(ContentValues object) {
			if (object.containsKey("D1"))
				this.D1 = (Integer) object.get("D1");
			if (object.containsKey("D2"))
				this.D2 = (Integer) object.get("D2");
			if (object.containsKey("D3"))
				this.D3 = (Integer) object.get("D3");
			if (object.containsKey("D4"))
				this.D4 = (Integer) object.get("D4");
			if (object.containsKey("D5"))
				this.D5 = (Integer) object.get("D5");
			if (object.containsKey("D6"))
				this.D6 = (Integer) object.get("D6");
			if (object.containsKey("K1"))
				this.K1 = (Long) object.get("K1");
			if (object.containsKey("K2"))
				this.K2 = (Long) object.get("K2");
			if (object.containsKey("K3"))
				this.K3 = (Long) object.get("K3");
			if (object.containsKey("K4"))
				this.K4 = (Long) object.get("K4");
			if (object.containsKey("K5"))
				this.K5 = (Long) object.get("K5");
		}

	}

	/**
	 * Role of a column in the meta array. ROWID columns are read past, and ROWCOUNT fills C0.
	 */
	public enum Type {
		ROWID, DIMENSION, MEASUREMENT, ROWCOUNT
	}
}
