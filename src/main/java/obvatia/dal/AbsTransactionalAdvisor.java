/*
 * A Spring advisor whose pointcut selects methods for which find returns an annotation and whose
 * interceptor looks that annotation up again and dispatches on its propagation. The thread's
 * transaction lives in Transaction; a null from beginOutermost is treated as joining a running
 * one, so only the boundary that got a Transaction back finishes it. Annotation lookups are cached
 * per method and per user class, and both the pointcut and the interceptor use them.
 */
package obvatia.dal;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.aopalliance.aop.Advice;
import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;
import org.springframework.aop.support.AopUtils;
import org.springframework.aop.support.StaticMethodMatcherPointcut;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Makes @AbsTransactional work on Spring beans (through their proxies): REQUIRED joins the
 * thread's transaction or starts one, REQUIRES_NEW suspends it and runs its own, SUPPORTS joins
 * it or runs without one. The boundary that started a transaction ends it: commit with doCommit,
 * rollback otherwise and on any exception, then the connection is closed.
 */
@Component
public class AbsTransactionalAdvisor extends AbstractPointcutAdvisor {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Keyed by method, then by class, because one interface method can be annotated differently in
	 * each implementing class; Optional stores misses too, since ConcurrentHashMap cannot hold
	 * null values.
	 */
	private final transient Map<Method, Map<Class<?>, Optional<AbsTransactional>>> cache = new ConcurrentHashMap<>();

	private final transient Pointcut pointcut = new StaticMethodMatcherPointcut() {
		@Override
		public boolean matches(Method method, Class<?> targetClass) {
			return find(method, targetClass) != null;
		}
	};

	private final transient MethodInterceptor interceptor = this::invoke;

	@Override
	public Pointcut getPointcut() {
		return pointcut;
	}

	@Override
	public Advice getAdvice() {
		return interceptor;
	}

	/**
	 * The annotation of the method in the target class, else of the target class (or a
	 * superclass); methods of Object are never boundaries.
	 */
	AbsTransactional find(Method method, Class<?> targetClass) {
		if (method.getDeclaringClass() == Object.class) {
			return null;
		}
		// getUserClass strips a proxy subclass so the lookup reaches the class the bean was
		// written as; without a target class the declaring class is used.
		Class<?> userClass = targetClass == null ? method.getDeclaringClass() : ClassUtils.getUserClass(targetClass);
		return cache.computeIfAbsent(method, m -> new ConcurrentHashMap<>()).computeIfAbsent(userClass, c -> {
			// Lookup order: the implementing method, then the method as called (for example on an
			// interface), then the class, so a method annotation wins over a class one.
			Method specific = AopUtils.getMostSpecificMethod(method, c);
			AbsTransactional found = AnnotatedElementUtils.findMergedAnnotation(specific, AbsTransactional.class);
			if (found == null && specific != method) {
				found = AnnotatedElementUtils.findMergedAnnotation(method, AbsTransactional.class);
			}
			if (found == null) {
				found = AnnotatedElementUtils.findMergedAnnotation(c, AbsTransactional.class);
			}
			return Optional.ofNullable(found);
		}).orElse(null);
	}

	private Object invoke(MethodInvocation invocation) throws Throwable {
		Object target = invocation.getThis();
		AbsTransactional tx = find(invocation.getMethod(), target == null ? null : target.getClass());
		if (tx == null) {
			return invocation.proceed();
		}
		switch (tx.propagation()) {
		case SUPPORTS:
			if (Transaction.current() != null) {
				return proceed(invocation, tx);
			}
			try {
				return proceed(invocation, tx);
			} finally {
				// a connection opened during the call without a boundary ends with it
				Transaction.release();
			}
		case REQUIRES_NEW:
			// Resumed in the finally block even when runOwn throws, so the caller's transaction is
			// back on the thread.
			Transaction suspended = Transaction.suspend();
			try {
				return runOwn(Transaction.beginOutermost(), invocation, tx);
			} finally {
				Transaction.resume(suspended);
			}
		case REQUIRED:
		default:
			// When this joins a running transaction, proceed runs without finish, so this method's
			// doCommit is ignored and the outer boundary decides.
			Transaction own = Transaction.beginOutermost();
			if (own == null) {
				return proceed(invocation, tx);
			}
			return runOwn(own, invocation, tx);
		}
	}

	private Object runOwn(Transaction own, MethodInvocation invocation, AbsTransactional tx) throws Throwable {
		Object result;
		try {
			result = proceed(invocation, tx);
		} catch (Throwable t) {
			try {
				own.finish(false);
			} catch (SQLException e) {
				logger.warn("Rollback failed after " + t, e);
			}
			throw t;
		}
		try {
			// Reached only after a normal return; a failing commit or rollback here goes to
			// ExceptionHandlerServer.handle.
			own.finish(tx.doCommit());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}

	private Object proceed(MethodInvocation invocation, AbsTransactional tx) throws Throwable {
		try {
			return invocation.proceed();
		} catch (Exception e) {
			// Example: a method declaring IOException that throws FileNotFoundException rethrows
			// it unchanged, while an undeclared SQLException not listed in throwToCaller is
			// handled and wrapped; an Error is not an Exception and passes untouched.
			if (e instanceof RuntimeException || e instanceof ServerArchipelException || isDeclared(invocation.getMethod(), e)
					|| isThrownToCaller(tx, e)) {
				throw e;
			}
			ExceptionHandlerServer.handle(e);
			throw new ServerArchipelException(e.getMessage(), e);
		}
	}

	private static boolean isDeclared(Method method, Throwable t) {
		for (Class<?> declared : method.getExceptionTypes()) {
			// isInstance also matches subclasses of the declared type.
			if (declared.isInstance(t)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isThrownToCaller(AbsTransactional tx, Throwable t) {
		for (Class<? extends Throwable> type : tx.throwToCaller()) {
			if (type.isInstance(t)) {
				return true;
			}
		}
		return false;
	}
}
