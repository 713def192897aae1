/*
 * Holds one logged request as a mutable bean. It records when the request came in, the transaction
 * type and function, the full URL, the HTTP status and the result body, plus an optional customer
 * number and error code. Values go in through the constructor or setters and come back through
 * matching getters; nothing is validated or derived.
 */
package obvatia.rest.exception;

import java.sql.Timestamp;

public class LogRequestDTO {

    /**
     * java.sql.Timestamp keeps sub-millisecond precision and maps directly onto a SQL TIMESTAMP
     * column.
     */
    private Timestamp requestTimestamp;
    private String transactionType;
    private String fullUrl;
    private String function;
    /**
     * Primitive int, so it is never null; the constructor always requires a status.
     */
    private int httpStatus;
    private String resultBody;
    /**
     * The constructor sets neither this field nor errorCode; both stay null until their setters
     * are called.
     */
    private String customerNumber;
    private String errorCode;

    public LogRequestDTO(Timestamp requestTimestamp, String transactionType, String fullUrl, String function,
            int httpStatus, String resultBody) {
        this.requestTimestamp = requestTimestamp;
        this.transactionType = transactionType;
        this.fullUrl = fullUrl;
        this.function = function;
        this.httpStatus = httpStatus;
        this.resultBody = resultBody;
    }

    public Timestamp getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(Timestamp requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public String getResultBody() {
        return resultBody;
    }

    public void setResultBody(String resultBody) {
        this.resultBody = resultBody;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
