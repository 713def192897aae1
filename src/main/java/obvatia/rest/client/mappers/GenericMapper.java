/*
 * Defines two-way conversion between a persistent business object and its REST resource: each
 * implementation supplies the two update methods, and the default methods create the target
 * instance, copy the ID, optionally load the business object through its PersistenceDelegate, then
 * call the matching update. The list versions apply the single conversions element by element, and
 * GenericSmartSearchMapper builds on them.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.PersistentResource;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSStringUtils;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @param <R> The entity that implements PersistentResource
 * @param <P> The bean that implements PersistentObject
 */
public interface GenericMapper<R extends PersistentResource<P>, P extends PersistentObject> extends IABSInjectable {

	/**
	 * Shared by every implementation, since fields declared in an interface are static.
	 */
	static final Logger logger = LogManager.getLogger();

	default P getPOFromResource(R resource) throws ServerArchipelException {
		return getPOFromResource(resource, LoadActions.NO_ACTION);
	}

	/**
	 * The business object class comes from the resource's getGenericClass and needs a no-argument
	 * constructor.
	 */
	default P getPOFromResource(R resource, LoadActions load) throws ServerArchipelException {
		if (resource == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			P persistentObj = resource.getGenericClass().getDeclaredConstructor().newInstance();
			persistentObj.setID(resource.getId());
			@SuppressWarnings({"rawtypes", "unchecked"})
			PersistenceDelegate<P> pd = PersistenceDelegate.getPersistenceDelegateByPO(persistentObj.getClass());
			// Loading runs before updatePOFromResource, so every field the resource copies
			// overwrites the loaded value, while fields it does not copy keep what was loaded.
			if(load == LoadActions.LOAD) {
				pd.load(persistentObj);
			} else if(load == LoadActions.LOAD_INFO) {
				pd.loadInfo(persistentObj);
			}
			updatePOFromResource(persistentObj, resource);
			return persistentObj;
		} catch (Exception e) {
			ExceptionHandlerServer.addToLog(e + "\n" + ABSStringUtils.getPrintStackTrace(e));
			throw new ServerArchipelException(e.getMessage(), e);
		}
	}

	default R getResourceFromPO(P persistentObj) throws ServerArchipelException {
		return getResourceFromPO(persistentObj, LoadActions.NO_ACTION);
	}

	
	default R getResourceFromPO(P persistentObj, LoadActions load) throws ServerArchipelException {
		if (persistentObj == null) {
			return null;
		}
		try {
			// The resource class is read from the first generic interface the implementing class
			// itself declares, so the mapper interface must be listed first on that class with the
			// resource type as its first argument; CustomerMapper, for example, yields
			// CustomerResource from GenericSmartSearchMapper<CustomerResource, Customer>.
			@SuppressWarnings("unchecked")
			Class<R> resourceClass = (Class<R>) ((ParameterizedType) this.getClass().getGenericInterfaces()[0])
			.getActualTypeArguments()[0];

			R resource = resourceClass.getDeclaredConstructor().newInstance();
			resource.setId(persistentObj.getID());
			
			@SuppressWarnings({"rawtypes", "unchecked"})
			PersistenceDelegate<P> pd = PersistenceDelegate.getPersistenceDelegateByPO(persistentObj.getClass());
			// Here loading fills the business object before its fields are copied, so the resource
			// reflects stored data; the load acts on the object passed in.
			if(load == LoadActions.LOAD) {
				pd.load(persistentObj);
			} else if(load == LoadActions.LOAD_INFO) {
				pd.loadInfo(persistentObj);
			}
			updateResourceFromPO(resource, persistentObj);
			return resource;
		} catch (Exception e) {
			ExceptionHandlerServer.addToLog(e + "\n" + ABSStringUtils.getPrintStackTrace(e));
			throw new ServerArchipelException(e.getMessage(), e);
		}
	}

	void updateResourceFromPO(R resource, P persistentObj) throws ServerArchipelException;

	void updatePOFromResource(P persistentObj, R resource) throws ServerArchipelException;

	/**
	 * Function invoked for the automatic conversion Using the POJO mappers
	 * 
	 * @param persistentObjs
	 */
	default List<R> getResourcesFromPersistentObjects(Collection<P> persistentObjs, LoadActions action) {
		// Null or empty input gives a new empty, modifiable list rather than null.
		if(persistentObjs == null || persistentObjs.isEmpty()) {
			return new ArrayList<>();
		}
		// A failed element is logged and stays in the result as null, so the output has one entry
		// per input element.
		return persistentObjs.stream().map(t -> {
			try {
				return getResourceFromPO(t, action);
			} catch (ServerArchipelException e) {
				logger.error("An exception has occured while trying to map from list of persistent objects to persistent resources: {} {}", e, ABSStringUtils.getPrintStackTrace(0, -1));
			}
			return null;
		}).collect(Collectors.toList());
	}
	
	default List<R> getResourcesFromPersistentObjects(Collection<P> persistentObjs) {
		return getResourcesFromPersistentObjects(persistentObjs, LoadActions.NO_ACTION);
	}	
	
	default List<P> getPersistentObjectsFromResources(Collection<R> resources, LoadActions action) {
		if(resources == null || resources.isEmpty()) {
			return new ArrayList<>();
		}
		return resources.stream().map(r -> {
			try {
				return getPOFromResource(r, action);
			} catch (ServerArchipelException e) {
				logger.error("An exception has occured while trying to map from list of persistent resources to persistent objects: {} {}", e, ABSStringUtils.getPrintStackTrace(0, -1));
			}
			return null;
		}).collect(Collectors.toList());	
	}

}
