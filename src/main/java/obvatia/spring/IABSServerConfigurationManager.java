package obvatia.spring;

/**
 * Marks the managers that hold the server configuration (system settings and modules); being
 * injectable, their fields are filled by DependencyInjector.
 */
public interface IABSServerConfigurationManager extends IABSInjectable {
}
