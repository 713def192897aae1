/*
 * Carries one product group's settings for a customer type as a mutable bean: codes and
 * descriptions, an active flag, a soil-ticket count and stockroom choices. It adds these to
 * whatever GatewayRequestDTO holds, and each field is set and read through its own plain accessor
 * pair with no checks or derived values.
 */
package obvatia.rest.gateway.dtos;

public class ProductGroupPerCustomerTypeDTO extends GatewayRequestDTO {

  private String productGroupCode;
  private String productGroupDesc;
  private String invoiceGroupingCode;
  /**
   * Wrapper types here and below leave each flag and count null until set, so callers must handle
   * null before unboxing or a NullPointerException follows.
   */
  private Boolean active;
  private String customCode;
  private String customDescription;
  private Integer numberSoilTickets;
  private Boolean defaultStockroomDefined;
  private String stockroomCode;
  private Boolean fixedStockroom;

  /**
   * Calls the superclass constructor explicitly, and every field of this class starts null.
   */
  public ProductGroupPerCustomerTypeDTO() {
    super();
  }

  public String getProductGroupDesc() {
    return productGroupDesc;
  }

  public void setProductGroupDesc(String productGroupDesc) {
    this.productGroupDesc = productGroupDesc;
  }

  public String getProductGroupCode() {
    return productGroupCode;
  }

  public void setProductGroupCode(String productGroupCode) {
    this.productGroupCode = productGroupCode;
  }

  public String getInvoiceGroupingCode() {
    return invoiceGroupingCode;
  }

  public void setInvoiceGroupingCode(String invoiceGroupingCode) {
    this.invoiceGroupingCode = invoiceGroupingCode;
  }

  /**
   * Returns the Boolean itself, which may be null, rather than coercing it to false.
   */
  public Boolean isActive() {
    return active;
  }

  public void setActive(Boolean active) {
    this.active = active;
  }

  public String getCustomCode() {
    return customCode;
  }

  public void setCustomCode(String customCode) {
    this.customCode = customCode;
  }

  public String getCustomDescription() {
    return customDescription;
  }

  public void setCustomDescription(String customDescription) {
    this.customDescription = customDescription;
  }

  public Integer getNumberSoilTickets() {
    return numberSoilTickets;
  }

  public void setNumberSoilTickets(Integer numberSoilTickets) {
    this.numberSoilTickets = numberSoilTickets;
  }

  public Boolean isDefaultStockroomDefined() {
    return defaultStockroomDefined;
  }

  public void setDefaultStockroomDefined(Boolean defaultStockroomDefined) {
    this.defaultStockroomDefined = defaultStockroomDefined;
  }

  public String getStockroomCode() {
    return stockroomCode;
  }

  public void setStockroomCode(String stockroomCode) {
    this.stockroomCode = stockroomCode;
  }

  public Boolean isFixedStockroom() {
    return fixedStockroom;
  }

  public void setFixedStockroom(Boolean fixedStockroom) {
    this.fixedStockroom = fixedStockroom;
  }

}
