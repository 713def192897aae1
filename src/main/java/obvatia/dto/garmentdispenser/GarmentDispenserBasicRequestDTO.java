package obvatia.dto.garmentdispenser;

import java.io.Serializable;

/**
 * What every garment dispenser call of the message broker sends: the plant.
 */
public class GarmentDispenserBasicRequestDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so subclasses such as GarmentDispenserRequestDTO reach it only through
	 * getPlantCode.
	 */
	private String plantCode;

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}
}
