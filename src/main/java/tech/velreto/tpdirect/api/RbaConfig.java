package tech.velreto.tpdirect.api;

/**
 * The SDK's own credentials for the device service: placeholders, no real keys.
 */
class RbaConfig {
    /**
     * Fixed strings, in sandbox and production pairs of app id and app key.
     */
    static String getSandboxAppId() {
        return "RBA_SANDBOX_APP_ID_PLACEHOLDER";
    }

    static String getSandboxAppKey() {
        return "RBA_SANDBOX_APP_KEY_PLACEHOLDER";
    }

    static String getProductionAppId() {
        return "RBA_PRODUCTION_APP_ID_PLACEHOLDER";
    }

    static String getProductionAppKey() {
        return "RBA_PRODUCTION_APP_KEY_PLACEHOLDER";
    }
}
