package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;

import java.sql.Date;

/**
 * What a unique item keeps for its life: issue dates, end of full rent, quality grade
 * (UNIQUEITEMFIXEDINFO, by the unique item's ID).
 */
public class UniqueItemFixedInfo extends PersistentObject {
	private Date firstIssueDate;
	private Date lastIssueDate;
	/**
	 * createUniqueItemFixedInfo sets only the issue dates, so this field and the quality grade
	 * stay null on a new item.
	 */
	private Date endDateFullRent;
	private QualityGrade qualityGrade;

	public UniqueItemFixedInfo() {
	}

	/**
	 * The ID passed here is the unique item's ID, as createUniqueItemFixedInfo shows.
	 */
	public UniqueItemFixedInfo(long id) {
		super(id);
	}

	public Date getFirstIssueDate() {
		return firstIssueDate;
	}

	public void setFirstIssueDate(Date firstIssueDate) {
		this.firstIssueDate = firstIssueDate;
	}

	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public void setLastIssueDate(Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public Date getEndDateFullRent() {
		return endDateFullRent;
	}

	public void setEndDateFullRent(Date endDateFullRent) {
		this.endDateFullRent = endDateFullRent;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}
}
