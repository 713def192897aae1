/*
 * Runtime-retained method marker; RestLogger's pointcut leaves every method carrying it out of
 * gateway database logging.
 */
package obvatia.rest.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcludeFromRestDBLogging{
}
