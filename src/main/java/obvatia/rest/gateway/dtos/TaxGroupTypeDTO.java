/*
 * Pairs a country code with a tax group code.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TaxGroupTypeDTO implements Serializable {
    private String countryCode;
    private String taxGroupCode;
}
