package obvatia.rest.client.controllers.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a controller method whose request body must still match the stored timestamp;
 * CheckPOTimestampAspect reads it at runtime.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckPOTimestamp {

    /*Custom annotation to control checking if the timestamp for a persistent object has been modified by another user.
    * To be applied on any HTTP method in a @Controller class.
    * */
}
