package app.device;

/**
 * Selects sandbox or production hosts; DeviceStore persists it as a boolean.
 */
public enum ServerType {
    Sandbox,
    Production
}
