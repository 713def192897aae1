package obvatia.bl;

import obvatia.dal.AbsTransactional;

import java.lang.reflect.Method;

import org.springframework.aop.support.DynamicMethodMatcherPointcut;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;

/**
 * Matches the transactional business calls (classes or methods carrying AbsTransactional), which
 * are proxied for their transactions anyway. The match is re-checked on every call, so the switch
 * set by ApplicationPropertiesMonitoringThread takes effect at once.
 */
@Component
public class AbsExecutionTimeLoggerPointcut extends DynamicMethodMatcherPointcut {

	private volatile boolean shouldLogExecutionTime;

	public void setShouldLogExecutionTime(boolean shouldLogExecutionTime) {
		this.shouldLogExecutionTime = shouldLogExecutionTime;
	}

	@Override
	public boolean matches(Method method, Class<?> targetClass) {
		// Static part, decided once per method. hasAnnotation also finds the annotation on
		// superclasses, interfaces and as a meta-annotation.
		return AnnotatedElementUtils.hasAnnotation(targetClass, AbsTransactional.class)
				|| AnnotatedElementUtils.hasAnnotation(method, AbsTransactional.class);
	}

	@Override
	public boolean matches(Method method, Class<?> targetClass, Object... args) {
		// Checked on each call of a matching method. When off, the call still passes the proxy but
		// the advice is skipped.
		return shouldLogExecutionTime;
	}
}
