/*
 * Bundles the cursor, the last timestamp and the number of records that drive one paged query; all
 * three are set at once through the constructor.
 */
package obvatia.rest.gateway.dtos;

import java.sql.Timestamp;

/**
 * Utility class used as a wrapper for cursor, lastTimestamp and number of records pagination parameters
 */
public class PaginationRequestParamDTO {

	private long cursor;
	/**
	 * This mutable java.sql.Timestamp is stored by reference in both the constructor and the
	 * setter, so changing the passed object later changes this value.
	 */
	private Timestamp lastTimestamp;
	private int nrRecords;

	public PaginationRequestParamDTO(long cursor, Timestamp lastTimestamp, int nrRecords) {
		super();
		this.cursor = cursor;
		this.lastTimestamp = lastTimestamp;
		this.nrRecords = nrRecords;
	}
	
	public long getCursor() {
		return cursor;
	}

	public void setCursor(long cursor) {
		this.cursor = cursor;
	}

	public Timestamp getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(Timestamp lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public int getNrRecords() {
		return nrRecords;
	}

	public void setNrRecords(int nrRecords) {
		this.nrRecords = nrRecords;
	}

}
