/*
 * Keeps a record that points to its Stop and holds the GPS readings as raw strings, the signer's
 * identification and the signature as an InternalImage; it has only a no-argument constructor, so
 * its ID is not given at construction.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.util.InternalImage;

/**
 * The signature taken at a stop (STOPSIGNATURE): the GPS time and position, who signed and the
 * signature bitmap.
 */
public class DeliverySignature extends PersistentObject {
	private Stop stop;
	/**
	 * The GPS time, width and length are stored as text exactly as given; nothing here parses or
	 * checks them, so any format conversion happens in the code that fills or reads them.
	 */
	private String gpsTime;
	private String gpsWidth;
	private String gpsLength;
	private String personIdentification;
	private InternalImage signature;

	public DeliverySignature() {
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}

	public String getGpsWidth() {
		return gpsWidth;
	}

	public void setGpsWidth(String gpsWidth) {
		this.gpsWidth = gpsWidth;
	}

	public String getGpsLength() {
		return gpsLength;
	}

	public void setGpsLength(String gpsLength) {
		this.gpsLength = gpsLength;
	}

	public String getPersonIdentification() {
		return personIdentification;
	}

	public void setPersonIdentification(String personIdentification) {
		this.personIdentification = personIdentification;
	}

	public InternalImage getSignature() {
		return signature;
	}

	public void setSignature(InternalImage signature) {
		this.signature = signature;
	}
}
