/*
 * Tests the device-id flow end to end against a gateway stub. Setup stores a locally built id,
 * which the id from the /device reply then replaces. The offline and refused-signature cases keep
 * the local id, and quota strings in shared preferences limit how often /device is called. One
 * test drives QuotaUtils and ParseUtils directly with hand-built quotas, and the last checks that
 * error reports reach /shadow/clientError while null arguments send nothing.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

import java.util.List;

import gateway.GatewayStub;
import network.Quota;
import tech.velreto.tpdirect.StubTestBase;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import util.ParseUtils;
import util.QuotaUtils;

public class DeviceModuleTest extends StubTestBase {
    /**
     * The preferences file that holds the quota strings; the tests read and overwrite its keys
     * directly.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("tech.velreto.CDMerchantRBA", 0);
    }

    @Test
    public void setupStoresTheConfigAndTheDeviceServicesIdReplacesTheLocalOne() {
        TPDSetup.initInstance(context, APP_ID, APP_KEY, TPDServerType.Sandbox);
        TPDSetup setup = TPDSetup.getInstance(context);
        assertEquals(APP_ID, setup.getAppID());
        assertEquals(APP_KEY, setup.getAppKey());
        assertEquals(TPDServerType.Sandbox, TPDSetup.getServerType());
        DeviceStore store = DeviceStore.getInstance(context);
        // Right after setup the id is the local V014 form, 64 characters long; the await below
        // waits for the stub's reply to replace it.
        assertTrue(store.getDeviceId().startsWith("V014"));
        assertEquals(64, store.getDeviceId().length());

        // await polls until the condition holds, because the /device call completes on another
        // thread.
        await(() -> store.getDeviceId().startsWith("V001"));
        GatewayStub.Request request = stub.received("/device").get(0);
        String identifier = (String) request.json.get("identifier");
        // The expected id is V001 plus the first 60 characters of the stub's digest, so both id
        // forms are 64 characters long.
        assertEquals("V001" + GatewayStub.digest("device", context.getPackageName(), identifier).substring(0, 60), store.getDeviceId());
        // After setup's own /device call, max and left both read 5; the fetch in a later test is
        // what lowers left.
        assertEquals("5", prefs().getString("DDCA_QUOTA_MAX", ""));
        assertEquals("5", prefs().getString("DDCA_QUOTA_LEFT", ""));
    }

    @Test
    public void offlineSetupKeepsTheLocalId() {
        // Without a network, setup must send nothing to /device.
        goOffline();
        TPDSetup.initInstance(context, APP_ID, APP_KEY, TPDServerType.Sandbox);
        String localId = DeviceStore.getInstance(context).getDeviceId();
        // Gives any background work time to run before the test checks that nothing changed.
        idleFor(300);
        assertTrue(localId.startsWith("V014"));
        assertEquals(localId, DeviceStore.getInstance(context).getDeviceId());
        assertTrue(stub.received("/device").isEmpty());
    }

    @Test
    public void refusedSignatureKeepsTheLocalIdAndReportsTheFailure() {
        // With a different secret on the stub, the stub answers /device with 401, as the assertion
        // below shows.
        stub.hmacSecret = "another secret";
        TPDSetup.initInstance(context, APP_ID, APP_KEY, TPDServerType.Sandbox);
        String localId = DeviceStore.getInstance(context).getDeviceId();
        await(() -> !stub.received("/shadow/clientError").isEmpty());
        // The report carries the HTTP code and the raw body of the refused request.
        assertEquals("Request failed: 401 {\"msg\":\"security-code does not match\"}",
                stub.received("/shadow/clientError").get(0).json.get("errorMessage"));
        assertEquals(localId, DeviceStore.getInstance(context).getDeviceId());
    }

    @Test
    public void fetchingTheDeviceIdSpendsOneUnitOfQuota() {
        initSdk(APP_KEY);
        // One-element arrays let the lambdas store results that the test reads afterwards.
        String[] fetched = new String[1];
        int[] error = new int[1];
        new DeviceIdFetcher().setSuccessListener(id -> fetched[0] = id).setErrorListener(code -> error[0] = code)
                .fetchDeviceId(context);
        // Checked right after the call, so the success listener has already run by the time
        // fetchDeviceId returns.
        assertEquals(DeviceStore.getInstance(context).getDeviceId(), fetched[0]);
        assertTrue(fetched[0].startsWith("V001"));
        // One fetch lowers left from 5 to 4.
        assertEquals("4", prefs().getString("DDCA_QUOTA_LEFT", ""));
        // Setup's call plus the fetch make two /device requests.
        await(() -> stub.received("/device").size() == 2);

        assertEquals(fetched[0], TPDSetup.getInstance(context).getRbaDeviceId());
        // A null context must reach the error listener with -1 rather than throw.
        new DeviceIdFetcher().setSuccessListener(id -> fetched[0] = id).setErrorListener(code -> error[0] = code)
                .fetchDeviceId(null);
        assertEquals(-1, error[0]);
    }

    @Test
    public void noRequestIsSentWithNoQuotaLeftUntilThePeriodHasPassed() {
        initSdk(APP_KEY);
        long now = System.currentTimeMillis();
        // With zero left and a period that starts now, refresh must send nothing.
        prefs().edit().putString("DDCA_QUOTA_LEFT", "0").putString("DDCA_QUOTA_TIMESTAMP", String.valueOf(now)).commit();
        DeviceStore.getInstance(context).refresh(4);
        idleFor(300);
        // Only setup's own request has been received.
        assertEquals(1, stub.received("/device").size());

        // Moving the stored timestamp back by 60 001 ms ends the period, so the next refresh may
        // send a request.
        prefs().edit().putString("DDCA_QUOTA_TIMESTAMP", String.valueOf(now - 60_001)).commit();
        DeviceStore.getInstance(context).refresh(4);
        await(() -> stub.received("/device").size() == 2);
        assertEquals("4", prefs().getString("DDCA_QUOTA_LEFT", ""));
    }

    @Test
    public void quotaRulesRefillAfterThePeriodAndLeaveAnEmptyQuotaAlone() {
        Quota quota = new Quota(1_000L, 0, 500, 5);
        // Only 400 ms have passed since 1000, short of the 500 period, so left stays 0 and the
        // timestamp stays put.
        QuotaUtils.checkPeriod(quota, 1_400);
        QuotaUtils.updateTimestamp(quota, 1_400);
        assertEquals(Integer.valueOf(0), quota.getLeft());
        assertEquals(Long.valueOf(1_000), quota.getTimestamp());
        assertFalse(ParseUtils.isQuotaAvailable(quota));

        // At 1500 the period has passed, so left refills to 5; checkPeriod runs before
        // updateTimestamp, because resetting the timestamp first would make the refill see no time
        // passed.
        QuotaUtils.checkPeriod(quota, 1_500);
        QuotaUtils.updateTimestamp(quota, 1_500);
        assertEquals(Integer.valueOf(5), quota.getLeft());
        assertEquals(Long.valueOf(1_500), quota.getTimestamp());
        assertTrue(ParseUtils.isQuotaAvailable(quota));

        // Every value fails to parse: empty text and x both give null.
        Quota empty = new Quota(ParseUtils.parseLong(""), ParseUtils.parseInteger(""), ParseUtils.parseInteger("x"), null);
        assertNull(empty.getLeft());
        assertTrue(empty.isEmpty());
        // Both rules skip an empty quota, yet isQuotaAvailable still says yes, since left is null.
        QuotaUtils.checkPeriod(empty, 1_500);
        QuotaUtils.updateTimestamp(empty, 1_500);
        assertNull(empty.getTimestamp());
        assertTrue(ParseUtils.isQuotaAvailable(empty));
    }

    @Test
    public void reportErrorSendsTheMessageAndStackAndNeverThrows() {
        initSdk(APP_KEY);
        // The exception is never thrown, but its stack is filled in at construction, so errorStack
        // still names this test class.
        ApiClient.reportError(context, new IllegalStateException("card reader broke"));
        await(() -> !stub.received("/shadow/clientError").isEmpty());
        List<GatewayStub.Request> reports = stub.received("/shadow/clientError");
        assertEquals("card reader broke", reports.get(0).json.get("errorMessage"));
        assertTrue(((String) reports.get(0).json.get("errorStack")).contains(DeviceModuleTest.class.getName()));

        // Neither null call may throw or send a report, so the count below stays at 1.
        ApiClient.reportError(context, null);
        ApiClient.reportError(null, new Exception("no context"));
        idleFor(300);
        assertEquals(1, stub.received("/shadow/clientError").size());
    }
}
