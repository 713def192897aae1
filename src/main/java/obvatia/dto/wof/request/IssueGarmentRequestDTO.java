package obvatia.dto.wof.request;

/**
 * A garment taken for a line of the work order at the workstation and coded with the ID code label
 * scanned.
 */
public class IssueGarmentRequestDTO extends ProcessRequestDTO {
}
