/*
 * Of the three constructors, only the one taking a ConferenceErrorCode sets errorCode. Exceptions
 * built from a message alone return null from getErrorCode.
 */
package ali.mmpc.interfaces;

/**
 * A conference call that could not be made.
 */
public class ConferenceException extends Exception {
    public ConferenceException(String msg) {
        super(msg);
    }

    public ConferenceException(String msg, Throwable cause) {
        super(msg, cause);
    }

    private ConferenceErrorCode errorCode;

    public ConferenceException(ConferenceErrorCode errorCode, Throwable cause) {
        // The message is the code's name, or "null" when errorCode is null.
        super(String.valueOf(errorCode), cause);
        this.errorCode = errorCode;
    }

    /** Why the conference failed, when the thrower said. */
    public ConferenceErrorCode getErrorCode() {
        return errorCode;
    }
}
