/*
 * Stand-in for the Samsung Pay SDK and wallet app (com.samsung.android.sdk.samsungpay.v2), which no
 * registry serves: only the members that the SDK calls. Not shipped in the jar.
 */
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;

/**
 * Also holds the stand-in wallet's state. By default it is not set up and holds no card; only a
 * test's own call changes that.
 */
public class SamsungPay {
    public static final int SPAY_NOT_READY = 1;
    public static final int SPAY_READY = 2;
    public static final int ERROR_USER_CANCELED = -7;
    public static final int ERROR_SPAY_SETUP_NOT_COMPLETED = -356;
    public static final int ERROR_NO_ALLOWED_CARD = -1;

    static boolean ready;
    static boolean userCancels;
    static final List<CardInfo> cards = new ArrayList<>();
    static final List<String> asked = new ArrayList<>();

    public SamsungPay(Context context, PartnerInfo partnerInfo) {
    }

    public void getSamsungPayStatus(StatusListener listener) {
        Bundle data = new Bundle();
        if (ready) {
            listener.onSuccess(SPAY_READY, data);
        } else {
            data.putInt("errorReason", ERROR_SPAY_SETUP_NOT_COMPLETED);
            listener.onSuccess(SPAY_NOT_READY, data);
        }
    }

    public void activateSamsungPay() {
        asked.add("activateSamsungPay");
    }

    public void goToUpdatePage() {
        asked.add("goToUpdatePage");
    }

    /** Stand-in control, for tests: the wallet is set up or not. */
    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    /** Stand-in control, for tests: a card in the wallet; a null lastFour gives no last four. */
    public static void addCard(SpaySdk.Brand brand, String lastFour) {
        cards.add(new CardInfo(brand, lastFour));
    }

    /** Stand-in control, for tests: the user cancels the payment sheet. */
    public static void setUserCancels(boolean cancels) {
        userCancels = cancels;
    }

    /** Stand-in control, for tests: what the SDK asked the wallet app to open. */
    public static List<String> getAsked() {
        return asked;
    }

    /** Stand-in control, for tests: back to a wallet that isn't set up. */
    public static void reset() {
        ready = false;
        userCancels = false;
        cards.clear();
        asked.clear();
    }

    public static List<CardInfo> getCards() {
        return cards;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isUserCancelling() {
        return userCancels;
    }
}
