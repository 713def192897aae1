package obvatia.bl;

import java.util.Locale;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.AbsTransactionalAdvisor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.DatabaseSettingsCache;
import obvatia.server.SystemSettingsAndModulesMgr;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;

/**
 * A processing bean: shortcuts to the current session, the system settings and other beans.
 */
public interface MethodObject {

	default <T> T getBean(Class<T> clazz) {
		return Main.getBean(clazz);
	}

	/**
	 * The Spring bean (proxy) of the given object's class, so calls on it pass the AbsTransactional
	 * boundary. A prototype bean keeps its state in its own instance, so it gets a proxy around that
	 * same instance instead of a new bean.
	 */
	@SuppressWarnings("unchecked")
	default <T extends MethodObject> T runThroughProxy(T instance) {
		// Already a proxy: it is returned as is, so it is not wrapped twice.
		if (AopUtils.isAopProxy(instance)) {
			return instance;
		}
		// The user class, not a CGLIB subclass, so bean names are looked up by the declared type.
		Class<T> type = (Class<T>) ClassUtils.getUserClass(instance);
		ApplicationContext ctx = Main.getApplicationContext();
		if (ctx != null) {
			for (String name : ctx.getBeanNamesForType(type)) {
				if (ctx.isPrototype(name)) {
					// Only AbsTransactionalAdvisor is added, so other advice on the bean, such as
					// the execution time logging, does not apply to this proxy.
					ProxyFactory proxyFactory = new ProxyFactory(instance);
					// Class-based, so the proxy can be cast to T even when T is a class.
					proxyFactory.setProxyTargetClass(true);
					proxyFactory.addAdvisor(ctx.getBean(AbsTransactionalAdvisor.class));
					return (T) proxyFactory.getProxy(type.getClassLoader());
				}
			}
		}
		// Singleton case: the bean is another instance, so state set on the argument is not seen
		// there. Null without a context or bean.
		return Main.getBean(type);
	}

	/**
	 * Hands a processing bean that runs as a scheduled process its plant process before it runs;
	 * beans that need it keep what they need of it.
	 */
	default void initialize(PlantProcess plantProcess) {
	}

	/**
	 * The value of selectColumn in the row of tableName whose whereColumn is value (see
	 * HelperService.getIDByCode).
	 */
	default long getIDByCode(String tableName, String whereColumn, String selectColumn, Object value) throws ServerArchipelException {
		return HelperService.getIDByCode(tableName, whereColumn, selectColumn, value);
	}

	/**
	 * No check for a missing session here, unlike GenericService.getResourceBundle.
	 */
	default BusinessUnit getCurrentBusinessUnit() {
		return ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit();
	}

	default Plant getCurrentPlant() {
		return getCurrentBusinessUnit().getPlant();
	}

	default SysUserProfile getCurrentSystemUser() {
		return ServerSessionMgr.getCurrentSession().getSysUserProfile();
	}

	default Language getCurrentLanguage() {
		return ServerSessionMgr.getCurrentSession().getCurrentLanguage();
	}

	default Locale getCurrentLocale() {
		return ServerSessionMgr.getCurrentSession().getLocale();
	}

	default String getStringSettingValue(String settingName) throws ServerArchipelException {
		return Main.getBean(SystemSettingsAndModulesMgr.class).getStringSettingValue(settingName);
	}

	default boolean getBooleanSettingValue(String settingName) throws ServerArchipelException {
		return Main.getBean(SystemSettingsAndModulesMgr.class).getBooleanSettingValue(settingName);
	}

	default int getIntSettingValue(String settingName) throws ServerArchipelException {
		return Main.getBean(SystemSettingsAndModulesMgr.class).getIntSettingValue(settingName);
	}

	default int getIntSettingValue(Plant plant, String settingName) throws ServerArchipelException {
		return Main.getBean(SystemSettingsAndModulesMgr.class).getIntSettingValue(plant, settingName);
	}

	default boolean hasModule(ABSModules module) {
		return Main.getBean(SystemSettingsAndModulesMgr.class).hasModule(module);
	}

	default String getCompanyShortName() {
		return Main.getBean(DatabaseSettingsCache.class).getCompanyShortName();
	}
}
