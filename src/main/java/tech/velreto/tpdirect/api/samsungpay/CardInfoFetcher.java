/*
 * Asks the Samsung Pay PaymentManager for the cards on the device and only logs what comes back.
 * fetchCardInfo passes this object as the listener, onResult tallies the cards per brand, and
 * onFailure logs the status code. Nothing is returned to callers.
 */
package tech.velreto.tpdirect.api.samsungpay;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import java.util.List;

import tech.velreto.tpdirect.utils.SDKLog;

class CardInfoFetcher implements PaymentManager.CardInfoListener {
  private final String tag = CardInfoFetcher.class.getSimpleName();

  private final PaymentManager paymentManager;
  public CardInfoFetcher(PaymentManager mgr){
    this.paymentManager = mgr;
  }

  /**
   * The request is asynchronous, and the answer arrives later through onResult or onFailure on
   * this same instance.
   */
  public void fetchCardInfo(Bundle extra) {
    paymentManager.requestCardInfo(extra, this);
  }

  @Override
  public void onFailure(int statusCode, Bundle extraError) {

    SDKLog.d(tag, "cardInfoListener onFailure"+ statusCode);
  }

  @Override
  public void onResult(List<CardInfo> cardInfoList) {
    // count the supported cards per brand
    int numVISA = 0, numMC = 0, numAMEX = 0, numDiscover = 0;
    // A null list leaves every count at zero.
    if(cardInfoList != null) {
      for (int i = 0; i < cardInfoList.size(); i++) {
        // Brands other than the four counted are skipped; e.g. VISA, VISA, MASTERCARD logs VI=2,
        // MC=1, AX=0, DS=0.
        SpaySdk.Brand type = cardInfoList.get(i).getBrand();
        if (type == SpaySdk.Brand.VISA) {
          numVISA++;
        } else if (type == SpaySdk.Brand.MASTERCARD) {
          numMC++;
        } else if(type == SpaySdk.Brand.AMERICANEXPRESS) {
          numAMEX++;
        } else if(type == SpaySdk.Brand.DISCOVER) {
          numDiscover++;
        }
      }
    }

    String cardInfo = "Card Info : " + " VI=" + numVISA + ", MC=" + numMC + ", AX=" + numAMEX + ", DS=" + numDiscover;
    SDKLog.d(tag, "cardInfoListener onResult"+ cardInfo);
  }

}
