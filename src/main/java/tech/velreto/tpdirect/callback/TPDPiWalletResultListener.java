/*
 * Receives a parsed Pi Wallet result, or a failure status and message.
 */
package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDPiWalletResult;

public interface TPDPiWalletResultListener {
    void onParseSuccess(TPDPiWalletResult result);

    void onParseFail(int status, String msg);
}
