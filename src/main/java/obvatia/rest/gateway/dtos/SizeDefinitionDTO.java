/*
 * Describes one size by its code and text, width and length, two flags, the code of an unfinished
 * size and a legacy code, each set without checks.
 */
package obvatia.rest.gateway.dtos;

public class SizeDefinitionDTO {

	private String code;
	private String description;
	/**
	 * Width and length are held as text, so a caller needing numbers has to parse them and handle
	 * text that is not numeric.
	 */
	private String width;
	private String length;
	/**
	 * Boolean wrappers, so each flag can be null besides true or false; unboxing a null one into a
	 * boolean throws NullPointerException.
	 */
	private Boolean usedForEmblem;
	private Boolean unfinishedLength;
	private String unfinishedSizeCode;
	private String legacyCode;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public Boolean getUsedForEmblem() {
		return usedForEmblem;
	}

	public void setUsedForEmblem(Boolean usedForEmblem) {
		this.usedForEmblem = usedForEmblem;
	}

	public Boolean getUnfinishedLength() {
		return unfinishedLength;
	}

	public void setUnfinishedLength(Boolean unfinishedLength) {
		this.unfinishedLength = unfinishedLength;
	}

	public String getUnfinishedSizeCode() {
		return unfinishedSizeCode;
	}

	public void setUnfinishedSizeCode(String unfinishedSizeCode) {
		this.unfinishedSizeCode = unfinishedSizeCode;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}
}
