/*
 * Receives a parsed Plus Pay result, or a failure status and message.
 */
package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.pluspay.TPDPlusPayResult;

public interface TPDPlusPayResultListener {
    void onParseSuccess(TPDPlusPayResult result);

    void onParseFail(int status, String msg);
}
