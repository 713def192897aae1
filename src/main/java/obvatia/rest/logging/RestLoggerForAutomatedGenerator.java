/*
 * Runtime-retained method marker that makes RestLoggerForAutomatedGeneratorAspect wrap the method
 * with request/response database logging.
 */
package obvatia.rest.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface RestLoggerForAutomatedGenerator
{
}
