/*
 * Turns a logout response into a status by finding its "result" field and checking the leading
 * code of the first string value. parse returns null when no "result" field is read or an I/O
 * error occurs.
 */
package si.elrarix.biview.webservice.json;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import si.elrarix.biview.enums.NetworkReturnStatus;

public class LogoutParser {

	public static NetworkReturnStatus parse(JsonParser jp) {
		
		boolean firstTime = false;
		NetworkReturnStatus retStatus = null;
		try {
			// loop through properties
			JsonToken jtk = jp.nextToken();
			while (jtk != null) {

				if (jtk == JsonToken.START_OBJECT) {
					firstTime = true;

				} else if (jtk == JsonToken.END_OBJECT && firstTime) {
					firstTime = false;
				} else {
					String fieldName = jp.getCurrentName();

					if (fieldName != null && fieldName.equals("result")) {
						return parseResult(jp);
					}
				}

				jtk = jp.nextToken();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return retStatus;
	}

	private static NetworkReturnStatus parseResult(JsonParser jp) throws IOException {

		String response = "";
		
		// skip array start

		JsonToken jtk = jp.nextValue();
		if(jtk == JsonToken.START_ARRAY || jtk == JsonToken.START_OBJECT) {
			jtk = jp.nextToken();
		}
		if (jtk == JsonToken.VALUE_STRING) {
			response = jp.getText();
			  if (response != null) {
			      // Unlike the login check, a string with no ';' is compared whole, so both "1"
			      // and "1;x" give OK.
			      if (response.indexOf(';') > -1) {
			          response = response.substring(0, response.indexOf(';'));
			      }

			      if (response.equals("1")) {
			          return NetworkReturnStatus.OK;
	        	  }
			  }
		}
		
		// Any other shape, including a non-string first value, reports ERROR.
		return NetworkReturnStatus.ERROR;

	}

}
