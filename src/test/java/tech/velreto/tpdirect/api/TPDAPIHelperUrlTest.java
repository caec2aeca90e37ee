/*
 * Checks that TPDAPIHelper.url joins the chosen server type's host to each API's path, and uses
 * the redirect hosts for the confirm APIs. It sets the four TPDUrls fields by hand, with no
 * GatewayStub and no Robolectric runner. StubTestBase overwrites these static fields before each
 * of its tests, so the values left here do not reach them.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.EnumMap;
import java.util.Map;

/**
 * Every API's URL is its host plus its path; the confirms go to the redirect hosts.
 */
public class TPDAPIHelperUrlTest {
    @Test
    public void urlJoinsTheServerTypesHostAndTheApisPath() {
        // All four hosts differ, so a wrong host choice shows in the failure.
        TPDUrls.SANDBOX_URL = "https://sandbox.gateway.example";
        TPDUrls.PRODUCTION_URL = "https://prod.gateway.example";
        TPDUrls.REDIRECT_SANDBOX_URL = "https://sandbox.redirect.example";
        TPDUrls.REDIRECT_PRODUCTION_URL = "https://prod.redirect.example";
        Map<TPDAPIHelper.TPDAPI, String> paths = new EnumMap<>(TPDAPIHelper.TPDAPI.class);
        paths.put(TPDAPIHelper.TPDAPI.GetPrime, "/tpc/directpay/getprimeforapp");
        paths.put(TPDAPIHelper.TPDAPI.GetCcvPrime, "/tpc/direct-pay/ccv/get-prime");
        paths.put(TPDAPIHelper.TPDAPI.GetGooglePayPrime, "/tpc/google-pay/get-prime");
        paths.put(TPDAPIHelper.TPDAPI.GetLinePayPrime, "/tpc/line-pay/get-prime");
        paths.put(TPDAPIHelper.TPDAPI.GetSamsungPayPrime, "/tpc/samsung-pay/get-prime-mobile");
        paths.put(TPDAPIHelper.TPDAPI.GetJkoPayPrime, "/tpc/jko-pay/get-prime");
        paths.put(TPDAPIHelper.TPDAPI.GetEasyWalletPrime, "/tpc/easy-wallet/get-prime");
        paths.put(TPDAPIHelper.TPDAPI.GetAtomePayPrime, "/tpc/atome/get-prime");
        paths.put(TPDAPIHelper.TPDAPI.GetPiWalletPrime, "/tpc/pi-wallet/get-prime");
        paths.put(TPDAPIHelper.TPDAPI.GetPlusPayPrime, "/tpc/plus-pay/get-prime");
        paths.put(TPDAPIHelper.TPDAPI.ConfirmLinePay, "/redirect/line-pay/mobile");
        paths.put(TPDAPIHelper.TPDAPI.ConfirmJkoPay, "/redirect/jko-pay/mobile");
        paths.put(TPDAPIHelper.TPDAPI.ConfirmEasyWallet, "/redirect/easy-wallet/mobile");
        paths.put(TPDAPIHelper.TPDAPI.ConfirmAtomePay, "/redirect/atome/mobile");
        paths.put(TPDAPIHelper.TPDAPI.ConfirmPiWallet, "/redirect/pi-wallet/mobile");
        paths.put(TPDAPIHelper.TPDAPI.ConfirmPlusPay, "/redirect/plus-pay/mobile");

        // The table must cover every TPDAPI constant, so a constant added without a path fails
        // here.
        assertEquals(TPDAPIHelper.TPDAPI.values().length, paths.size());
        for (Map.Entry<TPDAPIHelper.TPDAPI, String> entry : paths.entrySet()) {
            boolean confirm = entry.getKey().name().startsWith("Confirm");
            assertEquals((confirm ? "https://sandbox.redirect.example" : "https://sandbox.gateway.example") + entry.getValue(),
                    TPDAPIHelper.url(TPDServerType.Sandbox, entry.getKey()));
            assertEquals((confirm ? "https://prod.redirect.example" : "https://prod.gateway.example") + entry.getValue(),
                    TPDAPIHelper.url(TPDServerType.Production, entry.getKey()));
        }
    }
}
