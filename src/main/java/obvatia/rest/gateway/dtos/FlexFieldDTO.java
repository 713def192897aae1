/*
 * Carries a list of predefined values on top of the inherited flex-field values; the list is null
 * until it is set.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

/**
 * A DTO extending the FlexFieldValuesDTO containing a list of FlexFieldPredefinedValueDTO objects
 * 
 *
 */
public class FlexFieldDTO extends FlexFieldValuesDTO
{
	/**
	 * The setter stores the caller's list itself, so changing that list afterwards changes what
	 * this object returns.
	 */
	private List<FlexFieldPredefinedValueDTO> flexFieldPredefinedValueDTOList;

	public List<FlexFieldPredefinedValueDTO> getFlexFieldPredefinedValueDTOList()
	{
		return flexFieldPredefinedValueDTOList;
	}

	public void setFlexFieldPredefinedValueDTOList(List<FlexFieldPredefinedValueDTO> flexFieldPredefinedValueDTOList)
	{
		this.flexFieldPredefinedValueDTOList = flexFieldPredefinedValueDTOList;
	}
}
