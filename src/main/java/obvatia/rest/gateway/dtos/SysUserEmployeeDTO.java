/*
 * Employee reference for a system user: employee number and plant code.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysUserEmployeeDTO implements Serializable {

    private Long employeeNumber;
    private String plantCode;
}
