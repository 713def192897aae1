/*
 * Holds the business unit code linked to a user group.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserGroupBusinessUnitDTO implements Serializable {
    private String businessUnitCode;
}
