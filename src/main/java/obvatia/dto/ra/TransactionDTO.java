package obvatia.dto.ra;


/**
 * A transaction uploaded by the route assistant. Its type says what the numbered values are: 1 a
 * stop visited (long1 the stop, long2 and long3 arrival and departure as yyyyMMddHHmmss, int1 its
 * status), 2 a quantity delivered (long1 the packing note line, int1 the quantity), 3 the total
 * tax of an invoice line (long1 the invoice line, double6 the tax), 4 the route control driven
 * (long1 the end mileage).
 */
public class TransactionDTO {

	private int transactionType;
	private long routeControlID;
	private long long1;
	/**
	 * For type 1, a yyyyMMddHHmmss value has 14 digits. That fits a long easily, since
	 * Long.MAX_VALUE has 19 digits.
	 */
	private long long2;
	private long long3;
	private int int1;
	/**
	 * double6 is a boxed Double, so it stays null on every type other than 3.
	 */
	private Double double6;

	/**
	 * Leaves every numeric field 0 and double6 null.
	 */
	public TransactionDTO() {
	}

	public Double getDouble6() {
		return double6;
	}

	public void setDouble6(Double double6) {
		this.double6 = double6;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getLong1() {
		return long1;
	}

	public void setLong1(long long1) {
		this.long1 = long1;
	}

	public long getLong2() {
		return long2;
	}

	public void setLong2(long long2) {
		this.long2 = long2;
	}

	public long getLong3() {
		return long3;
	}

	public void setLong3(long long3) {
		this.long3 = long3;
	}

	public int getInt1() {
		return int1;
	}

	public void setInt1(int int1) {
		this.int1 = int1;
	}
}
