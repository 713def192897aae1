/*
 * Carries two sound payloads as strings, one for an error scan and one for a good scan. Each is
 * stored and returned unchanged and is null until set.
 */
package obvatia.rest.client.dtos;

import java.io.Serializable;

public class ScanningSoundDTO implements Serializable
{
	private String internalSoundDataErrorScan;
	private String internalSoundDataGoodScan;
	
	public String getInternalSoundDataErrorScan() {
		return internalSoundDataErrorScan;
	}
	public void setInternalSoundDataErrorScan(String internalSoundDataErrorScan) {
		this.internalSoundDataErrorScan = internalSoundDataErrorScan;
	}

	public String getInternalSoundDataGoodScan() {
		return internalSoundDataGoodScan;
	}
	public void setInternalSoundDataGoodScan(String internalSoundDataGoodScan) {
		this.internalSoundDataGoodScan = internalSoundDataGoodScan;
	}
	
	
	
	
		
}
