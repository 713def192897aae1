/*
 * Holds a size type's code, its usage type and its list of sizes on the described persistent base.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

import java.util.ArrayList;
import java.util.List;

/**
 * A size type: a named set of sizes (SIZESPERSIZETYPE). The usage type is 1 or 2.
 */
public class SizeType extends PersistentObjectDesc {

	private String code;
	private int usageType;
	/**
	 * Starts as an empty ArrayList, so a new SizeType returns a list, not null; the setter
	 * replaces it with whatever is passed, null included.
	 */
	private List<SizeTypeSizeDefinition> sizeDefinitions = new ArrayList<>();

	public SizeType() {
	}

	public SizeType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getUsageType() {
		return usageType;
	}

	public void setUsageType(int usageType) {
		this.usageType = usageType;
	}

	public List<SizeTypeSizeDefinition> getSizeDefinitions() {
		return sizeDefinitions;
	}

	public void setSizeDefinitions(List<SizeTypeSizeDefinition> sizeDefinitions) {
		this.sizeDefinitions = sizeDefinitions;
	}
}
