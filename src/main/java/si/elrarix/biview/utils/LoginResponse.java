/*
 * Pairs the status of a login request with the session ID it produced, both held in public mutable
 * fields.
 */
package si.elrarix.biview.utils;

import si.elrarix.biview.enums.NetworkReturnStatus;

public class LoginResponse {
    public NetworkReturnStatus networkReturnStatus;
    public String sessionID;

    public LoginResponse(NetworkReturnStatus networkReturnStatus, String sessionID) {
        this.networkReturnStatus = networkReturnStatus;
        this.sessionID = sessionID;
    }
}
