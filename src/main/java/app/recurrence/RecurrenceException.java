package app.recurrence;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class RecurrenceException extends Exception {
    /**
     * 使用错误信息构建异常对象
     * @param message 错误信息
     */
    public RecurrenceException(String message) {
        super(message);
    }

    /**
     * 使用错误信息与引发异常的原因构建异常对象
     * @param message 错误信息
     * @param throwable 引发该异常的原因异常
     */
    public RecurrenceException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
