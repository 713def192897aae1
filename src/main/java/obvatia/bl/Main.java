package obvatia.bl;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * The server program. The application context is kept from the moment it is created (by
 * {@link ContextHolder}, registered in META-INF/spring.factories, so tests get it too), so the
 * static getBean works while the first beans are being built.
 */
@SpringBootApplication(scanBasePackages = "obvatia")
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class Main {
	/**
	 * Volatile: set by the initializer and read by any thread.
	 */
	private static volatile ApplicationContext context;

	public static void main(String[] args) {
		SpringApplication.run(Main.class, args);
	}

	/**
	 * The bean of the given type, or null when the context has none (or is not there yet).
	 */
	public static <T> T getBean(Class<T> clazz) {
		ApplicationContext ctx = context;
		if (ctx == null) {
			return null;
		}
		try {
			return ctx.getBean(clazz);
		} catch (NoUniqueBeanDefinitionException e) {
			// NoUniqueBeanDefinitionException is a NoSuchBeanDefinitionException, so it is caught
			// first and rethrown. Two candidates are an error, not null.
			throw e;
		} catch (NoSuchBeanDefinitionException | IllegalStateException e) {
			// A context not yet refreshed or already closed can throw IllegalStateException.
			return null;
		}
	}

	/**
	 * The application context (null before it is created).
	 */
	public static ApplicationContext getApplicationContext() {
		return context;
	}

	public static class ContextHolder implements ApplicationContextInitializer<ConfigurableApplicationContext> {
		@Override
		public void initialize(ConfigurableApplicationContext applicationContext) {
			// Runs before the context is refreshed, so before any bean is built.
			context = applicationContext;
		}
	}
}
