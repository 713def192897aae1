/*
 * Extends ModifyFlexFieldTemplateDTO with a list of FlexFieldDTO entries. The setter keeps the
 * list it is given, not a copy.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

public class FlexFieldTemplateDTO extends ModifyFlexFieldTemplateDTO {

	private List<FlexFieldDTO> flexFieldDTOList;

	public List<FlexFieldDTO> getFlexFieldDTOList() {
		return flexFieldDTOList;
	}

	public void setFlexFieldDTOList(List<FlexFieldDTO> flexFieldDTOList) {
		this.flexFieldDTOList = flexFieldDTOList;
	}
}
