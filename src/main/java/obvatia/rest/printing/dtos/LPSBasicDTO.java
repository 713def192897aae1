package obvatia.rest.printing.dtos;

import java.io.Serializable;

/**
 * What every print request of the local print server carries: the document's ID (for documents
 * without a request type of their own, such as work orders), the business unit and workstation
 * codes and whether it is a reprint.
 */
public class LPSBasicDTO implements Serializable {
	/**
	 * Subclasses declare no serialVersionUID of their own, so a change to one of them changes its
	 * serialized form independently of this value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A primitive, so a request that never sets it carries 0, not null.
	 */
	private long id;
	private String buCode;
	private String wsCode;
	/**
	 * Stays false unless set, so an unset flag means a first print.
	 */
	private boolean reprint;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBuCode() {
		return buCode;
	}

	public void setBuCode(String buCode) {
		this.buCode = buCode;
	}

	public String getWsCode() {
		return wsCode;
	}

	public void setWsCode(String wsCode) {
		this.wsCode = wsCode;
	}

	public boolean isReprint() {
		return reprint;
	}

	public void setReprint(boolean reprint) {
		this.reprint = reprint;
	}
}
