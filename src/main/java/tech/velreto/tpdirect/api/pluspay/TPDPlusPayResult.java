/*
 * Plus Pay result in a subpackage; it reaches TPDPaymentResult through that class's protected
 * constructor.
 */
package tech.velreto.tpdirect.api.pluspay;

import tech.velreto.tpdirect.api.TPDPaymentResult;

public class TPDPlusPayResult extends TPDPaymentResult {
    public TPDPlusPayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        super(status, recTradeId, bankTransactionId, orderNumber);
    }
}
