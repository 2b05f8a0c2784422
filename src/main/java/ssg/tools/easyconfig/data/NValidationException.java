package ssg.tools.easyconfig.data;

/**
 * Checked exception for a value a setting type rejects. NSetting.validate catches it and stores it
 * as the setting's validation error.
 */
public class NValidationException extends Exception {

    /**
     * Creates a new instance of <code>NValidationException</code> without detail
     * message.
     */
    public NValidationException() {
    }

    /**
     * Constructs an instance of <code>NValidationException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public NValidationException(String msg) {
        super(msg);
    }

    /**
     * Constructs an instance of <code>NValidationException</code> with the
     * specified detail message and cause.
     *
     * @param msg the detail message.
     * @param cause the cause.
     */
    public NValidationException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs an instance of <code>NValidationException</code> with the
     * specified cause.
     *
     * @param cause the cause.
     */
    public NValidationException(Throwable cause) {
        super(cause);
    }
}
