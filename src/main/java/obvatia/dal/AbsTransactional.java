package obvatia.dal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a transaction boundary on a Spring bean method (or on all methods of a bean class; a
 * method annotation wins over the class annotation). It works only for calls through the Spring
 * proxy (see runThroughProxy). The transaction that starts at the outermost boundary commits at its
 * end only with doCommit = true and is rolled back otherwise, and always on an exception.
 * Exceptions reach the caller unchanged; only a checked exception the method does not declare and
 * that is none of throwToCaller goes through ExceptionHandlerServer.handle (logged, and thrown as
 * ServerArchipelException).
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface AbsTransactional {
	// Off by default: a boundary that does not set it rolls back even when the call succeeds.
	boolean doCommit() default false;

	AbsPropagation propagation() default AbsPropagation.REQUIRED;

	// Checked exceptions listed here reach the caller unchanged, even when the method does not
	// declare them.
	Class<? extends Throwable>[] throwToCaller() default {};
}
