/*
 * Wraps one page of resources of type T as an ABSRestReponseEntity, together with the cursor and
 * last timestamp the client sends back to fetch the next page. The caller builds it through the
 * constructor after querying, and the setters allow later changes.
 */
package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Generic class for GET request with pagination
 *
 * @param <T> the resource
 */
public class PaginableList<T> extends ABSRestReponseEntity {

	/**
	 * The three defaults are strings, not numbers or timestamps, so numeric or date use needs
	 * parsing first.
	 */
	public static final String DEFAULT_LIMIT = "500";
	public static final String DEFAULT_CURSOR = "0";
	public static final String DEFAULT_TIMESTAMP = "1970-01-01T01:00:00.000";

	private List<T> resourceList;

	@Schema(description = "Cursor used for pagination (param <limit> is the number of records per call)."
			+ "When the returned cursor is > 0, then another service call is needed starting from the returned cursor, for getting the next records."
			+ " When the cursor = 0, no more calls are needed.")
	private long cursor;

	@Schema(description = "Timestamp used for pagination. The returned Timestamp must be sent to the next call.")
	private String lastTimestamp;

	/**
	 * Stores the list by reference, so later edits to the caller's list show up in the response.
	 * Here lastTimestamp is a string, while PaginationRequestParamDTO holds a java.sql.Timestamp.
	 */
	public PaginableList(List<T> resourceList, long cursor, String lastTimestamp) {
		super();
		this.resourceList = resourceList;
		this.cursor = cursor;
		this.lastTimestamp = lastTimestamp;
	}

	public long getCursor() {
		return cursor;
	}

	public void setCursor(long cursor) {
		this.cursor = cursor;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public List<T> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<T> resourceList) {
		this.resourceList = resourceList;
	}

}
