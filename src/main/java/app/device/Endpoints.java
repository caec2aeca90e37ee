/*
 * Holds the sandbox and production base URLs that ApiClient appends request paths to.
 */
package app.device;

public class Endpoints {
    protected static String sandboxUrl = "https://service-uat.example";
    protected static String productionUrl = "https://service.example";
}
