/*
 * Extracts the login outcome and session id from a response's "result" value into the caller's
 * LoginResponse. parse returns the object filled by parseResult, or the passed object unchanged if
 * no "result" field is read or reading fails.
 */
package si.elrarix.biview.webservice.json;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import si.elrarix.biview.enums.NetworkReturnStatus;
import si.elrarix.biview.utils.LoginResponse;

public class LoginParser {
	
	public static LoginResponse parse(JsonParser jp, LoginResponse ret) {
		
		boolean firstTime = false;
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
						return parseResult(jp, ret);
					}
				}

				jtk = jp.nextToken();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return ret;
	}
	
	private static LoginResponse parseResult(JsonParser jp, LoginResponse ret) throws IOException {

		String resultBool = "";
		String sessionID = "";
		NetworkReturnStatus retStatus = NetworkReturnStatus.INVALID_USERNAME_OR_PASSWORD;
		
		// skip array start

		JsonToken jtk = jp.nextValue();
		// The result may be wrapped in an array or object; one step brings its first element into
		// view.
		if(jtk == JsonToken.START_ARRAY || jtk == JsonToken.START_OBJECT) {
			jtk = jp.nextToken();
		}
		if (jtk == JsonToken.VALUE_STRING) {
			resultBool = jp.getText();
			if (resultBool != null) {
				if (resultBool.contains("Session expiried")) {
					retStatus = NetworkReturnStatus.ERROR;
				} else {
					// Only the text before the first ';' counts: "1;..." gives OK, while "0;..."
					// or a plain "1" keeps the invalid-credentials default.
					int index = resultBool.indexOf(';');
					if (index > -1) {
						String value = resultBool.substring(0, index);
						boolean res = value.equals("1");
						if (res) retStatus = NetworkReturnStatus.OK;
					}
				}
			} 
		}

		// A non-string next token leaves the session id empty; both fields are overwritten either
		// way.
		jtk = jp.nextToken();
		if (jtk == JsonToken.VALUE_STRING) {
			sessionID = jp.getText();
		}

		ret.networkReturnStatus = retStatus;
		ret.sessionID = sessionID;
		return ret;
	}

}
