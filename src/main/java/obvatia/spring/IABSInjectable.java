package obvatia.spring;

/**
 * Marker for beans that DependencyInjector injects into fields of this type (or a subtype) of
 * other beans, without @Autowired.
 */
public interface IABSInjectable {
}
