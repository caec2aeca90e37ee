/*
 * Reports whether Samsung Pay can pay, with an explanatory message.
 */
package tech.velreto.tpdirect.callback;

public interface TPDSamsungPayStatusListener {
    void onReadyToPayChecked(boolean isReadyToPay, String msg);
}
