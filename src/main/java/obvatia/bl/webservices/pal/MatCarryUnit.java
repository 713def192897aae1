package obvatia.bl.webservices.pal;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * A carry unit (pallet) of clean mats, known by its ID code, placed on a position of the clean mat
 * sort and sent to other business units on mat shipment lists.
 */
public class MatCarryUnit extends PersistentObject {

	/**
	 * Usage none means no mat has set it yet. A carry unit takes the usage of its first mat. It
	 * goes back to none only when all its mats are removed or it is merged into another one.
	 */
	public static final int USAGE_NONE = 0;
	public static final int USAGE_CUSTOMER_MATS = 1;
	public static final int USAGE_STOCK_MATS = 2;

	/**
	 * The service itself only ever sets open and ready for shipment. Any change of mats or
	 * position sets open again.
	 */
	public static final int STATUS_OPEN = 0;
	public static final int STATUS_READY_FOR_SHIPMENT = 1;
	public static final int STATUS_ON_SHIPMENT_LIST = 2;
	public static final int STATUS_SHIPPED = 3;
	public static final int STATUS_RECEIVED = 4;

	private String idCode;
	private BusinessUnit businessUnit;
	private int matUsage;
	private int status;
	/**
	 * 0 means the carry unit stands on no position. It is set to 0 when the carry unit is ready
	 * for shipment or merged away.
	 */
	private long cleanMatSortPositionID;
	private int numberOfMats;

	public MatCarryUnit() {
	}

	public MatCarryUnit(long id) {
		super(id);
	}

	/**
	 * Whether mats may be put on or taken off: not while it is on a shipment list or shipped.
	 */
	public boolean isChangeable() {
		// Every other status, including ready for shipment, received and any unknown value, counts
		// as changeable.
		return status != STATUS_ON_SHIPMENT_LIST && status != STATUS_SHIPPED;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getMatUsage() {
		return matUsage;
	}

	public void setMatUsage(int matUsage) {
		this.matUsage = matUsage;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCleanMatSortPositionID() {
		return cleanMatSortPositionID;
	}

	public void setCleanMatSortPositionID(long cleanMatSortPositionID) {
		this.cleanMatSortPositionID = cleanMatSortPositionID;
	}

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}
}
