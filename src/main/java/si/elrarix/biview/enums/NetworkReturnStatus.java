/*
 * Three network-call outcomes, keeping bad credentials apart from other errors.
 */
package si.elrarix.biview.enums;

public enum NetworkReturnStatus {
    OK,
    INVALID_USERNAME_OR_PASSWORD,
    ERROR
}
