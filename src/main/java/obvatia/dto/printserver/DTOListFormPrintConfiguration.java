package obvatia.dto.printserver;


import java.util.ArrayList;
import java.util.List;

/**
 * The form print configurations a local print server or workstation prints directly.
 */
public class DTOListFormPrintConfiguration {

	/**
	 * Starts empty, so the getter returns null only after the setter was given null. The getter
	 * hands out the stored list itself, not a copy.
	 */
	private List<DTOFormPrintConfiguration> listFormPrintConfiguration = new ArrayList<>();

	public DTOListFormPrintConfiguration() {
	}

	public List<DTOFormPrintConfiguration> getListFormPrintConfiguration() {
		return listFormPrintConfiguration;
	}

	public void setListFormPrintConfiguration(List<DTOFormPrintConfiguration> listFormPrintConfiguration) {
		this.listFormPrintConfiguration = listFormPrintConfiguration;
	}
}
