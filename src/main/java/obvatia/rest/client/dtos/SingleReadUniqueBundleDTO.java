package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.scan.UniqueBundleResource;

import java.io.Serializable;

/**
 * Represents a DTO entity which holds a unique bundle read
 * for a single garment, together with whether a PLPC exists
 * and whether it comes from the buffer zone.
 */


public class SingleReadUniqueBundleDTO implements Serializable
{
	/**
	 * Null until set; the two flags default to false, so an unset DTO reads as no PLPC and not
	 * from the buffer zone.
	 */
	private UniqueBundleResource uniqueBundle;
	private boolean existsPLPC;
	private boolean fromBufferZone;
	
	
	public UniqueBundleResource getUniqueBundle() {
		return uniqueBundle;
	}
	public void setUniqueBundle(UniqueBundleResource uniqueBundle) {
		this.uniqueBundle = uniqueBundle;
	}
	public boolean isExistsPLPC() {
		return existsPLPC;
	}
	public void setExistsPLPC(boolean existsPLPC) {
		this.existsPLPC = existsPLPC;
	}
	public boolean isFromBufferZone() {
		return fromBufferZone;
	}
	public void setFromBufferZone(boolean fromBufferZone) {
		this.fromBufferZone = fromBufferZone;
	}
	
	
	
	
		
}
