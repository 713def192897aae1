package obvatia.dal;

import obvatia.spring.IABSInjectable;

/**
 * A data access bean that is no PersistenceDelegate but is injected like one.
 */
public interface IPersistenceDelegateBasic extends IABSInjectable {
}
