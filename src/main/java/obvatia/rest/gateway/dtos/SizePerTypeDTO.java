/*
 * Links a size code to a size type code; it extends ABSRestReponseEntity and so inherits whatever
 * that base class declares.
 */
package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;

public class SizePerTypeDTO extends ABSRestReponseEntity {
	private String sizeCode;
    private String sizeTypeCode;
	public String getSizeCode() {
		return sizeCode;
	}
	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}
	public String getSizeTypeCode() {
		return sizeTypeCode;
	}
	public void setSizeTypeCode(String sizeTypeCode) {
		this.sizeTypeCode = sizeTypeCode;
	}
	
	

}
