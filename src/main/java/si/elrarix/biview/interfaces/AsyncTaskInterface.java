/*
 * Callback contract: hand over a JsonParser, optionally with error text, or query cancellation.
 */
package si.elrarix.biview.interfaces;

import org.codehaus.jackson.JsonParser;

public interface AsyncTaskInterface {
    boolean publishProgres(JsonParser jp);

    boolean publishProgres(JsonParser jp, String errorMSg);

    boolean isCanceled();
}
