/*
 * Request body for a stock quantity at one stockroom location, with Jakarta Bean Validation
 * constraints that apply when the object is validated.
 */
package obvatia.rest.gateway.dtos;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import lombok.Getter;

@Getter
public class StockQtyRequestDTO {
    @NotEmpty(message = "stockroomCode cannot be null or empty!")
    private String stockroomCode;
    /**
     * stockroomArea is the only field without a constraint, so it may be null.
     */
    private String stockroomArea;
    @NotEmpty(message = "stockroomRow cannot be null or empty!")
    private String stockroomRow;
    @NotEmpty(message = "stockroomLocation cannot be null or empty!")
    private String stockroomLocation;
    @NotEmpty(message = "productCode cannot be null or empty!")
    private String productCode;
    @NotEmpty(message = "sizeCode cannot be null or empty!")
    private String sizeCode;
    @NotEmpty(message = "qualityGradeCode cannot be null or empty!")
    private String qualityGradeCode;
    @NotNull(message = "quantity cannot be null!")
    private Long quantity;
}
