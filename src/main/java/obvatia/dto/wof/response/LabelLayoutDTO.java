/*
 * Describes a label layout: its ID, code, description, label type and whether it is the default.
 * The one-argument constructor sets only the ID, which leaves code and description null, the type
 * 0 and the default flag false.
 */
package obvatia.dto.wof.response;

public class LabelLayoutDTO {
	private long id;
	private String code;
	private String description;
	private int labelType;
	private boolean defaultLayout;

	public LabelLayoutDTO() {
	}

	public LabelLayoutDTO(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public boolean isDefaultLayout() {
		return defaultLayout;
	}

	public void setDefaultLayout(boolean defaultLayout) {
		this.defaultLayout = defaultLayout;
	}
}
