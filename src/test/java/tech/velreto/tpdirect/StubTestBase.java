/*
 * Gives each Robolectric test a fresh SDK that talks to a local GatewayStub. Before every test it
 * nulls the static singletons and empties the default EventBus observer list, so no instance,
 * observer or callback leaks from an earlier test. It then starts a new GatewayStub and points
 * every gateway and redirect URL at its base URL. Subclasses call initSdk first, then drive the
 * SDK and use await or idleFor so background network work and main-looper callbacks finish before
 * they assert.
 */
package tech.velreto.tpdirect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.samsung.android.sdk.samsungpay.v2.SamsungPay;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import gateway.GatewayStub;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.api.TPDUrls;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

/**
 * Starts the gateway stand-in for each test, points the SDK at it, and resets the singletons that
 * outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {
    protected static final int APP_ID = 12345;
    protected static final String APP_KEY = "stub-app-key";
    protected GatewayStub stub;
    protected Application context;

    @Before
    public void startStub() throws Exception {
        // Each entry is a fully qualified class name plus a static field name, split at the last
        // dot.
        for (String singleton : new String[]{"tech.velreto.tpdirect.api.TPDSetup.instance", "app.device.DeviceStore.instance",
                "tech.velreto.tpdirect.api.TPDSamsungPay.eventObserver",
                "tech.velreto.tpdirect.api.atomepay.AtomePayEventObserver.instance",
                "tech.velreto.tpdirect.api.piwallet.PiWalletEventObserver.instance",
                "tech.velreto.tpdirect.api.pluspay.PlusPayEventObserver.instance"}) {
            // For example, "tech.velreto.tpdirect.api.TPDSetup.instance" splits into the class
            // "tech.velreto.tpdirect.api.TPDSetup" and the field "instance".
            int dot = singleton.lastIndexOf('.');
            setStatic(singleton.substring(0, dot), singleton.substring(dot + 1), null);
        }
        ((List<?>) field(EventBus.class, "observers").get(EventBus.getDefault())).clear();
        SamsungPay.reset();
        stub = new GatewayStub(0, APP_KEY);
        // Sandbox and production both get the same base URL, so requests reach the GatewayStub
        // whichever server type a test picks.
        TPDUrls.SANDBOX_URL = TPDUrls.PRODUCTION_URL = stub.baseUrl();
        TPDUrls.REDIRECT_SANDBOX_URL = TPDUrls.REDIRECT_PRODUCTION_URL = stub.baseUrl();
        setStatic("app.device.Endpoints", "sandboxUrl", stub.baseUrl());
        setStatic("app.device.Endpoints", "productionUrl", stub.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStub() {
        // The next test's @Before starts a new GatewayStub, so each test has its own and the
        // received lists start empty.
        stub.stop();
    }

    /** Sets the SDK up as a merchant app does, and waits for the device registration. */
    protected void initSdk(String appKey) {
        TPDSetup.initInstance(context, APP_ID, appKey, TPDServerType.Sandbox);
        // initSdk returns only after the GatewayStub has recorded a /device request; otherwise
        // await fails after ten seconds.
        await(() -> !stub.received("/device").isEmpty());
        // The last idle runs main-looper work posted after registration, before the test goes on.
        idleFor(100);
    }

    /** Runs the main looper until done holds, for ten seconds at the most. */
    protected static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // fail throws an AssertionError, which ends the loop and the test.
            if (System.currentTimeMillis() > deadline) fail("timed out");
            // The condition is checked before the first sleep, so a condition that already holds
            // returns at once.
            idleFor(10);
        }
    }

    protected static void idleFor(long millis) {
        try {
            // Sleeping first gives background threads time to finish, and idle then runs whatever
            // they posted to the main looper.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError, so the test fails instead of going on
            // half-waited.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void goOffline() {
        // With no active network info, the SDK calls that follow fail with status -3 in these
        // tests and send nothing.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // The shadow package manager then reports the package with that versionCode, which the
        // wallet checks read.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible is needed because the reset fields are private.
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        // A null receiver is what Field.set takes for a static field.
        field(Class.forName(className), name).set(null, value);
    }
}
