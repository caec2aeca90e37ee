package tech.velreto.tpdirect.api;

/**
 * Gateway and redirect hosts, with no trailing slash; callers append paths that begin with "/".
 * Not final, so a setting can point the SDK at another host.
 */
public class TPDUrls {
    /**
     * Each pair is sandbox then production; the redirect hosts are separate from the gateway
     * hosts.
     */
    public static String SANDBOX_URL = "https://sandbox.gateway.example";
    public static String PRODUCTION_URL = "https://prod.gateway.example";
    public static String REDIRECT_SANDBOX_URL = "https://sandbox.redirect.example";
    public static String REDIRECT_PRODUCTION_URL = "https://prod.redirect.example";
}
