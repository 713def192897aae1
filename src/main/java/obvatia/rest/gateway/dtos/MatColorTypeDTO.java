/*
 * Holds one mat color entry as a sequence number, a numeric color and a color code. The wrapper
 * types keep each unset field null rather than zero.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * The Mat Color Type
 *
 */

public class MatColorTypeDTO  implements Serializable {
	private Integer sequenceNumber;
	private Integer matColor;
	private String colorCode;
	public Integer getSequenceNumber() {
		return sequenceNumber;
	}
	public void setSequenceNumber(Integer sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	public Integer getMatColor() {
		return matColor;
	}
	public void setMatColor(Integer matColor) {
		this.matColor = matColor;
	}
	public String getColorCode() {
		return colorCode;
	}
	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}
	
	
	
	

}
