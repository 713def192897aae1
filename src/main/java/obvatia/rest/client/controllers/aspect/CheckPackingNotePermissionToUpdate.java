/*
 * Marks controller methods whose packing note must pass the aspect's update checks first.
 */
package obvatia.rest.client.controllers.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckPackingNotePermissionToUpdate {

}
