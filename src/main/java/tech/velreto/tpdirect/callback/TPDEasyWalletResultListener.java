/*
 * TPDEasyWallet reports a confirmed return URI here, or a status and message.
 */
package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDEasyWalletResult;

public interface TPDEasyWalletResultListener {
    void onParseSuccess(TPDEasyWalletResult result);

    void onParseFail(int status, String msg);
}
