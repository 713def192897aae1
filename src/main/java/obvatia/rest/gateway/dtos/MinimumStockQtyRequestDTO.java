/*
 * Requests a new minimum stock quantity for one product size in one stockroom. Unlike most
 * requests here, it does not extend GatewayRequestDTO. Its checks are Jakarta Bean Validation
 * constraints, which run only when a validator processes the object, for example through @Valid.
 */
package obvatia.rest.gateway.dtos;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

/**
 * The minimum Stock Qty Request DTO
 *
 */
public class MinimumStockQtyRequestDTO {

    @NotEmpty(message = "stockroomCode cannot be null or empty!")
    private String stockroomCode;
    @NotEmpty(message = "productCode cannot be null or empty!")
    private String productCode;
    @NotEmpty(message = "sizeCode cannot be null or empty!")
    private String sizeCode;
    @NotNull(message = "minimumStockQuantityNew cannot be null!")
    private Long minimumStockQuantityNew;

    public String getStockroomCode() {
	return stockroomCode;
    }

    public void setStockroomCode(String stockroomCode) {
	this.stockroomCode = stockroomCode;
    }

    public String getProductCode() {
	return productCode;
    }

    public void setProductCode(String productCode) {
	this.productCode = productCode;
    }

    public String getSizeCode() {
	return sizeCode;
    }

    public void setSizeCode(String sizeCode) {
	this.sizeCode = sizeCode;
    }

    public Long getMinimumStockQuantityNew() {
	return minimumStockQuantityNew;
    }

    public void setMinimumStockQuantityNew(Long minimumStockQuantityNew) {
	this.minimumStockQuantityNew = minimumStockQuantityNew;
    }
}
