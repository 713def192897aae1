package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;

/**
 * This object holds minimal employee information
 */
public class EmployeeMinInfoDTO extends ABSRestReponseEntity
{
	/**
	 * Extends ABSRestReponseEntity, so it is returned as a REST response itself.
	 */
	private String plantCode;
	/**
	 * Boxed Long; null means no employee number is known.
	 */
	private Long	employeeNumber;

	/**
	 * The plant code
	 */
	public String getPlantCode()
	{
		return plantCode;
	}

	/**
	 * The plant code
	 */
	public void setPlantCode(String plantCode)
	{
		this.plantCode = plantCode;
	}

	/**
	 * The employee number
	 */
	public Long getEmployeeNumber()
	{
		return employeeNumber;
	}

	/**
	 * The employee number
	 */
	public void setEmployeeNumber(Long employeeNumber)
	{
		this.employeeNumber = employeeNumber;
	}
}
