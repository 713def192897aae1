/*
 * Carries the configuration sent back to a UHF concentrator: its own code and description, the
 * plant code, and one ReaderDTO for each workstation reader. Each ReaderDTO holds the network
 * endpoint of its reader and the transaction types that its unattended scans get. The outer object
 * adds these fields to the common REST response fields it inherits, and the nested ReaderDTO is
 * serializable on its own.
 */
package obvatia.dto.uhfconcentrator;

import obvatia.dto.rest.RestBasicResponseDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of a concentrator: its plant and the readers of the workstations it serves.
 */
public class UhfConcentratorConfigurationResponseDTO extends RestBasicResponseDTO {

	private String code;
	private String description;
	private String plantCode;
	/**
	 * The list starts empty, and the getter hands out this same list so callers can add readers in
	 * place; setReaders replaces the whole list with the caller's.
	 */
	private List<ReaderDTO> readers = new ArrayList<>();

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

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public List<ReaderDTO> getReaders() {
		return readers;
	}

	public void setReaders(List<ReaderDTO> readers) {
		this.readers = readers;
	}

	/**
	 * The (first) reader of a workstation and the transaction types its unattended scans get.
	 */
	public static class ReaderDTO implements Serializable {
		private static final long serialVersionUID = 1L;

		private long workstationID;
		private String workstationCode;
		private String workstationDescription;
		/**
		 * A reader carries two transaction types: one for plain unattended scans, and one for the
		 * scans named Knt.
		 */
		private String unattendedScanTransactionType;
		private String unattendedKntScanTransactionType;
		/**
		 * The address and port of the reader itself; portNumber is a primitive, so it reads 0
		 * until it is set.
		 */
		private String ipAddress;
		private int portNumber;

		public long getWorkstationID() {
			return workstationID;
		}

		public void setWorkstationID(long workstationID) {
			this.workstationID = workstationID;
		}

		public String getWorkstationCode() {
			return workstationCode;
		}

		public void setWorkstationCode(String workstationCode) {
			this.workstationCode = workstationCode;
		}

		public String getWorkstationDescription() {
			return workstationDescription;
		}

		public void setWorkstationDescription(String workstationDescription) {
			this.workstationDescription = workstationDescription;
		}

		public String getUnattendedScanTransactionType() {
			return unattendedScanTransactionType;
		}

		public void setUnattendedScanTransactionType(String unattendedScanTransactionType) {
			this.unattendedScanTransactionType = unattendedScanTransactionType;
		}

		public String getUnattendedKntScanTransactionType() {
			return unattendedKntScanTransactionType;
		}

		public void setUnattendedKntScanTransactionType(String unattendedKntScanTransactionType) {
			this.unattendedKntScanTransactionType = unattendedKntScanTransactionType;
		}

		public String getIpAddress() {
			return ipAddress;
		}

		public void setIpAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}

		public int getPortNumber() {
			return portNumber;
		}

		public void setPortNumber(int portNumber) {
			this.portNumber = portNumber;
		}
	}
}
