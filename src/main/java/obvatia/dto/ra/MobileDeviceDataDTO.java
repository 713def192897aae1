/*
 * Download for the route assistant, held as flat lists, one for each kind of record and joined
 * only through the IDs the records carry. Stops and packing notes name their routeControlID,
 * packing notes also name a stopID and a customerID, packing note lines name their packingNoteID,
 * and statements name a customerID. Statement lines are the exception: they sit inside each
 * StatementDTO rather than in a list here.
 */
package obvatia.dto.ra;

import java.util.ArrayList;
import java.util.List;

/**
 * All the route assistant downloads: the route controls ready for it with their stops, packing
 * notes and lines, and for their customers the product sizes, template headers and statements; the
 * statuses of the plant and the seasons of the driving weeks.
 */
public class MobileDeviceDataDTO {

	/**
	 * Null until set; the lists carry no error state of their own.
	 */
	private String errorCode;
	/**
	 * Every list starts empty, and its getter returns the live list, so a builder can add to it
	 * without a setter. A setter replaces the whole list, and passing null makes the getter return
	 * null.
	 */
	private List<RARouteControlDTO> routeControls = new ArrayList<>();
	private List<RAStopDTO> stops = new ArrayList<>();
	private List<RAPackingNoteDTO> packingNotes = new ArrayList<>();
	private List<RAPackingNoteLineDTO> packingNoteLines = new ArrayList<>();
	private List<StatusDTO> statuses = new ArrayList<>();
	private List<SeasonDTO> seasons = new ArrayList<>();
	/**
	 * Each row pairs a product_id with a size_id; nothing here checks them against the packing
	 * note lines.
	 */
	private List<ProductSizeDTO> productSizes = new ArrayList<>();
	private List<MAATHeaderDTO> templateHeaders = new ArrayList<>();
	private List<StatementDTO> statements = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<RARouteControlDTO> getRouteControls() {
		return routeControls;
	}

	public void setRouteControls(List<RARouteControlDTO> routeControls) {
		this.routeControls = routeControls;
	}

	public List<RAStopDTO> getStops() {
		return stops;
	}

	public void setStops(List<RAStopDTO> stops) {
		this.stops = stops;
	}

	public List<RAPackingNoteDTO> getPackingNotes() {
		return packingNotes;
	}

	public void setPackingNotes(List<RAPackingNoteDTO> packingNotes) {
		this.packingNotes = packingNotes;
	}

	public List<RAPackingNoteLineDTO> getPackingNoteLines() {
		return packingNoteLines;
	}

	public void setPackingNoteLines(List<RAPackingNoteLineDTO> packingNoteLines) {
		this.packingNoteLines = packingNoteLines;
	}

	public List<StatusDTO> getStatuses() {
		return statuses;
	}

	public void setStatuses(List<StatusDTO> statuses) {
		this.statuses = statuses;
	}

	public List<SeasonDTO> getSeasons() {
		return seasons;
	}

	public void setSeasons(List<SeasonDTO> seasons) {
		this.seasons = seasons;
	}

	public List<ProductSizeDTO> getProductSizes() {
		return productSizes;
	}

	public void setProductSizes(List<ProductSizeDTO> productSizes) {
		this.productSizes = productSizes;
	}

	public List<MAATHeaderDTO> getTemplateHeaders() {
		return templateHeaders;
	}

	public void setTemplateHeaders(List<MAATHeaderDTO> templateHeaders) {
		this.templateHeaders = templateHeaders;
	}

	public List<StatementDTO> getStatements() {
		return statements;
	}

	public void setStatements(List<StatementDTO> statements) {
		this.statements = statements;
	}
}
