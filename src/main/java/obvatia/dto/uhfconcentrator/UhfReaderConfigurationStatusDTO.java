/*
 * Reports one status code for a batch of reader configuration IDs, so every ID in the list shares
 * the same status value.
 */
package obvatia.dto.uhfconcentrator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The status an unattended concentrator reports for its readers (by reader configuration ID).
 */
public class UhfReaderConfigurationStatusDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The list starts empty, and the getter returns this same list for callers to fill in place.
	 */
	private List<Long> uhfReaderConfigurationList = new ArrayList<>();
	private int status;

	public List<Long> getUhfReaderConfigurationList() {
		return uhfReaderConfigurationList;
	}

	public void setUhfReaderConfigurationList(List<Long> uhfReaderConfigurationList) {
		this.uhfReaderConfigurationList = uhfReaderConfigurationList;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
