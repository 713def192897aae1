/*
 * Turnover group data: the inherited modify fields plus a tax group code.
 */
package obvatia.rest.gateway.dtos;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TurnoverGroupDTO extends ModifyTurnoverGroupDTO {
    private String taxGroupCode;
}
