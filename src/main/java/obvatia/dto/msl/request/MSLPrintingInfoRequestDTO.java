package obvatia.dto.msl.request;

/**
 * Asks how the workstation prints the mat shipment list.
 */
public class MSLPrintingInfoRequestDTO extends MSLBasicRequestDTO {
}
