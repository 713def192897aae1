/*
 * Wraps every matched call in a timer: it reads the clock, lets the call proceed, and logs the
 * elapsed time in a finally block. The call's result or exception passes through unchanged.
 */
package obvatia.bl;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Logs how long each matched call took, also when it ends with an exception.
 */
@Component
public class AbsExecutionTimeLoggerAdvice implements MethodInterceptor {

	private static final Logger logger = LogManager.getLogger();

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		long start = System.currentTimeMillis();
		try {
			return invocation.proceed();
		} finally {
			// The log line gives the declaring class's simple name, the method name and wall-clock
			// milliseconds from currentTimeMillis.
			logger.info("Execution time of {}.{}: {} ms", invocation.getMethod().getDeclaringClass().getSimpleName(),
					invocation.getMethod().getName(), System.currentTimeMillis() - start);
		}
	}
}
