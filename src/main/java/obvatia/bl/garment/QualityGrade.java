/*
 * A quality grade with a code and a priority.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

public class QualityGrade extends PersistentObjectDesc {
	private String code;
	/**
	 * Ranks the grades; GarmentService gives new garments the grade of the best priority.
	 */
	private int priority;

	public QualityGrade() {
	}

	public QualityGrade(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
