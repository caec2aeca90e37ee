/*
 * TPDJkoPay reports the confirmed result here, or a failure status and message.
 */
package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDJkoPayResult;

public interface TPDJkoPayResultListener {
    void onParseSuccess(TPDJkoPayResult result);

    void onParseFail(int status, String msg);
}
