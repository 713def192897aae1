package obvatia.bl.customer;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;

/**
 * This class is DTO object used to keep source Business Unit and destination of Business Unit.
 *
 */
public class DTOTransfer {

	/**
	 * Plain holder with no validation; references may be null until set and are shared, not
	 * copied.
	 */
	private BusinessUnit sourceBU;
	private BusinessUnit destinationBU;
	private PlantDepartment plantDep;
	/**
	 * Flag whose meaning is left to the caller of the transfer; defaults to false.
	 */
	private boolean isProcessBU;
	/**
	 * Defaults to false, so a transfer is a real run unless the caller sets this explicitly.
	 */
	private boolean testRun;

	/**
	 * @return the sourceBU
	 */
	public BusinessUnit getSourceBU() {
		return sourceBU;
	}

	/**
	 * @param sourceBU the sourceBU to set
	 */
	public void setSourceBU(BusinessUnit sourceBU) {
		this.sourceBU = sourceBU;
	}

	/**
	 * @return the destinationBU
	 */
	public BusinessUnit getDestinationBU() {
		return destinationBU;
	}

	/**
	 * @param destinationBU the destinationBU to set
	 */
	public void setDestinationBU(BusinessUnit destinationBU) {
		this.destinationBU = destinationBU;
	}

	/**
	 * @return the plantDep
	 */
	public PlantDepartment getPlantDep() {
		return plantDep;
	}

	/**
	 * @param plantDep the plantDep to set
	 */
	public void setPlantDep(PlantDepartment plantDep) {
		this.plantDep = plantDep;
	}
	
	
    /**
     * @return true if it is test run, false otherwise
     */
    public boolean isTestRun() {
        return testRun;
    }
	
    /**
     * @param testRun the testRun to set
     */
    public void setTestRun(boolean testRun) {
        this.testRun = testRun;
    }

	/**
	 * @return the isProcessBU
	 */
	public boolean isProcessBU() {
		return isProcessBU;
	}

	/**
	 * @param isProcessBU the isProcessBU to set
	 */
	public void setProcessBU(boolean isProcessBU) {
		this.isProcessBU = isProcessBU;
	}
	
}
