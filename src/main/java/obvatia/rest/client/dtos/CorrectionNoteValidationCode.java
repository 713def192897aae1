/*
 * Three outcomes of a correction-note check on a delivery note: an error, a warning, or OK.
 */
package obvatia.rest.client.dtos;

public enum CorrectionNoteValidationCode {
	ERROR_DELIVERY_NOTE_ALREADY_INVOICED,
	WARNING_DELIVERY_NOTE_ALREADY_CORRECTED,
	OK;
}
