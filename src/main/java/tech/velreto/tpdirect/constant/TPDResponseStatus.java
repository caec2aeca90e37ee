/*
 * Pairs each response status code with a message; messages holding a %s slot are filled through
 * getMsg(String).
 */
package tech.velreto.tpdirect.constant;

public enum TPDResponseStatus {

    SUCCESS(0, "Success"),
    CERTIFICATE_POST_SERVER_FAILED(1001, "Certificate server connection exception (http status code: {%s})"),
    CERTIFICATE_POST_SERVER_LOCAL_EXCEPTION(1002, "Certificate local connection exception (exception message: {%s})"),
    CERTIFICATE_POST_SERVER_GET_WRONG_CONTENT(1003, "Certificate data error"),
    POST_SERVER_FAILED(1004, "Connection exception (http status code: {%s})"),
    POST_SERVER_LOCAL_EXCEPTION(1005, "Local connection exception (exception message: {%s})"),
    SERVER_GET_WRONG_CONTENT(1006, "Response data error"),
    UNKNOWN_ERROR(915, "Unknown error");

    //region properties
    private int status;
    private String msg;
    //endregion

    //region constructors
    TPDResponseStatus(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
    //endregion

    //region getter & setter
    public String getMsg(String s) {
        // POST_SERVER_FAILED.getMsg("500") gives "Connection exception (http status code: {500})"
        // with the braces kept; for a message with no %s, String.format ignores the argument.
        return String.format(msg, s);
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }
    //endregion
}
