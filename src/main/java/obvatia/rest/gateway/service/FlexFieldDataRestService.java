/*
 * Reads, creates, changes and deletes the flex field values stored for one entity under one
 * dialog, and answers each write with a response whose error code is "OK". Every write follows the
 * same order: check the request codes, resolve the dialog, resolve the characteristic and require
 * it to be active, resolve the entity ID, then load the DialogFlexFields row keyed by entity,
 * dialog and characteristic. Create requires that no row exists; modify and delete require one.
 * Before anything is persisted, incoming text values are turned into a FlexObject according to the
 * characteristic's datatype. Failures surface as exceptions carrying an error code.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FlexObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.dal.applicationaccess.PDDialogFlexFields;
import obvatia.dal.rest.PDFlexFieldDataRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.DeleteFlexFieldDataDTO;
import obvatia.rest.gateway.dtos.FlexFieldDataDTO;
import obvatia.rest.gateway.dtos.FlexFieldDataFieldsDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class FlexFieldDataRestService extends GenericService {

    /**
     * Loads, creates, stores and removes the DialogFlexFields rows that the write methods work on.
     */
    private PDDialogFlexFields pdDialogFlexFields;

    private RestServicesCommonMethods restServicesCommonMethods;

    /**
     * Serves the read path only; the write paths go through pdDialogFlexFields.
     */
    private PDFlexFieldDataRest pdFlexFieldDataRest;

    /**
     * Retrieve flex field data list
     * 
     * @param dialogCode
     * @param entityCode
     * @return
     * @throws RestPreconditionFailedException
     * @throws ServerArchipelException
     */
    public List<FlexFieldDataDTO> getFlexFieldDataList(String dialogCode, String entityCode)
            throws RestPreconditionFailedException, ServerArchipelException {

        Dialogs dialog = restServicesCommonMethods.validateDialog(dialogCode);

        // The dialog's code decides which table the entity code is looked up in.
        long entityID = validateEntity(dialog, entityCode);

        return pdFlexFieldDataRest.getFlexFieldDataList(dialog.getID(), dialogCode, entityID, entityCode);

    }

    /**
     * Creates a new FlexField of an entity
     * 
     * @param flexFieldDataDTO
     * @return
     * @throws RestWebServicesException
     * @throws ServerArchipelException
     */
    public GatewayResponseDTO addFlexFieldData(FlexFieldDataDTO flexFieldDataDTO)
            throws RestWebServicesException, ServerArchipelException {

        // The request codes are checked before any lookup, so a missing code fails with
        // FFD008–FFD010 rather than a lookup error.
        validateFlexFieldDataRequest(flexFieldDataDTO);

        Dialogs dialog = restServicesCommonMethods.validateDialog(flexFieldDataDTO.getDialogCode());

        Characteristic characteristic =
                restServicesCommonMethods.validateCharacteristicOfDialog(flexFieldDataDTO.getFlexFieldCode(), dialog);

        // A characteristic that is not found fails with FFD001, and one that is inactive fails
        // with FFD002.
        validateCharacteristic(characteristic);

        long entityID = validateEntity(dialog, flexFieldDataDTO.getEntityCode());

        DialogFlexFields existingDialogFlexField =
                pdDialogFlexFields.loadDialogFlexField(entityID, dialog.getID(), characteristic.getID());

        // There is at most one value per entity, dialog and characteristic, so adding a value that
        // already exists fails with FFD006 instead of creating a second row.
        if (existingDialogFlexField != null) {
            throw new RestPreconditionFailedException("FFD006");
        }

        // Create new DialogFlexField
        createNewDialogFlexField(characteristic, dialog, entityID, flexFieldDataDTO.getFlexFieldDataValue());

        GatewayResponseDTO response = new GatewayResponseDTO();
        response.setErrorCode("OK");

        return response;

    }

    /**
     * Modifies an existing FlexField value of an entity
     * 
     * @param flexFieldDataDTO
     * @return
     * @throws RestWebServicesException
     * @throws ServerArchipelException
     */
    public GatewayResponseDTO modifyFlexFieldData(FlexFieldDataDTO flexFieldDataDTO)
            throws RestWebServicesException, ServerArchipelException {

        validateFlexFieldDataRequest(flexFieldDataDTO);

        Dialogs dialog = restServicesCommonMethods.validateDialog(flexFieldDataDTO.getDialogCode());

        Characteristic characteristic =
                restServicesCommonMethods.validateCharacteristicOfDialog(flexFieldDataDTO.getFlexFieldCode(), dialog);

        validateCharacteristic(characteristic);

        long entityID = validateEntity(dialog, flexFieldDataDTO.getEntityCode());

        DialogFlexFields existingDialogFlexField =
                pdDialogFlexFields.loadDialogFlexField(entityID, dialog.getID(), characteristic.getID());

        // Modify does not create a missing value; use add for that.
        if (existingDialogFlexField == null) {
            throw new RestPreconditionFailedException("FFD007");
        }
        // Modify existing DialogFlexField
        updateValueOfDialogFlexField(existingDialogFlexField, characteristic, flexFieldDataDTO.getFlexFieldDataValue());

        GatewayResponseDTO response = new GatewayResponseDTO();
        response.setErrorCode("OK");

        return response;

    }

    /**
     * Remove an existing FlexField of an entity
     * 
     * @param deleteFlexFieldDataDTO
     * @return
     * @throws RestWebServicesException
     * @throws ServerArchipelException
     */
    public GatewayResponseDTO removeFlexFieldData(DeleteFlexFieldDataDTO deleteFlexFieldDataDTO)
            throws RestWebServicesException, ServerArchipelException {

        validateFlexFieldDataRequest(deleteFlexFieldDataDTO);

        Dialogs dialog = restServicesCommonMethods.validateDialog(deleteFlexFieldDataDTO.getDialogCode());

        Characteristic characteristic = restServicesCommonMethods
                .validateCharacteristicOfDialog(deleteFlexFieldDataDTO.getFlexFieldCode(), dialog);

        validateCharacteristic(characteristic);

        long entityID = validateEntity(dialog, deleteFlexFieldDataDTO.getEntityCode());

        DialogFlexFields dialogFlexField =
                pdDialogFlexFields.loadDialogFlexField(entityID, dialog.getID(), characteristic.getID());

        // Deleting a value that is not there fails with FFD007, the same code that modify uses.
        if (dialogFlexField == null) {
            throw new RestPreconditionFailedException("FFD007");
        }

        // Delete existing DialogFlexField
        pdDialogFlexFields.removeFlexFieldForDialogAndEntity(dialogFlexField.getEntityID(), dialog.getID(),
                characteristic.getID());

        GatewayResponseDTO response = new GatewayResponseDTO();
        response.setErrorCode("OK");

        return response;
    }

    /**
     * Validate rest FlexFieldData request
     * 
     * @param flexFieldDataDTO
     * @throws RestBadRequestException
     */
    private void validateFlexFieldDataRequest(FlexFieldDataFieldsDTO flexFieldDataDTO) throws RestBadRequestException {

        // The parameter type is FlexFieldDataFieldsDTO, so both the add/modify DTO and the delete
        // DTO can be passed in. The checks run in this order: dialog, entity, flex field. Only the
        // first empty code is reported.
        if (ABSStringUtils.isEmpty(flexFieldDataDTO.getDialogCode())) {
            throw new RestBadRequestException("FFD008");
        }

        if (ABSStringUtils.isEmpty(flexFieldDataDTO.getEntityCode())) {
            throw new RestBadRequestException("FFD009");
        }

        if (ABSStringUtils.isEmpty(flexFieldDataDTO.getFlexFieldCode())) {
            throw new RestBadRequestException("FFD010");
        }
    }

    private void validateCharacteristic(Characteristic characteristic) throws RestPreconditionFailedException {

        if (characteristic == null) {
            throw new RestPreconditionFailedException("FFD001");
        }

        if (!characteristic.isActive()) {
            throw new RestPreconditionFailedException("FFD002");
        }

    }

    /**
     * Default implementation. If entity is not of the type mentioned in the select, then the method will be overridden
     * 
     * @param dialog
     * @param entityCode
     * @return
     * @throws RestPreconditionFailedException
     */
    protected long validateEntity(Dialogs dialog, String entityCode) throws RestPreconditionFailedException {

        // The value passed to the lookup starts as the raw entity code and is replaced only for
        // dialogs whose key is numeric.
        String tableName = null;
        String fieldName = null;
        Object entityCodeValue = entityCode;

        switch (dialog.getCode()) {

            // Customers are keyed by a number. For example, " 42 " is trimmed and becomes 42L,
            // while "A42" fails with FFD004.
            case "Customer": {
                tableName = "Customer";
                fieldName = "customernumber";

                try {
                    entityCodeValue = Long.valueOf(entityCode.trim());
                } catch (NumberFormatException nfe) {
                    throw new RestPreconditionFailedException("FFD004");
                }
                break;
            }
            case "Product": {
                tableName = "Product";
                fieldName = "code";
                break;
            }
            case "ProductGroup": {
                tableName = "ProductGroup";
                fieldName = "code";
                break;
            }
            case "BusinessUnit": {
                tableName = "BusinessUnit";
                fieldName = "code";
                break;
            }

            default: {
                break;
            }

        }

        try {
            // The ID column name is built from the table name, so "Customer" is looked up in its
            // "Customer_ID" column. Any exception from the lookup, including a code that is not
            // found, is reported as FFD003.
            long entityID = HelperService.getIDByCode(tableName, fieldName, tableName + "_ID", entityCodeValue);
            return entityID;
        } catch (Exception e) {

            throw new RestPreconditionFailedException("FFD003");
        }

    }

    /**
     * Creates a new DialogFlexField
     * 
     * @param characteristic
     * @param dialog
     * @param entityID
     * @param value
     * @throws ServerArchipelException
     * @throws RestPreconditionFailedException
     */
    private void createNewDialogFlexField(Characteristic characteristic, Dialogs dialog, long entityID, String value)
            throws ServerArchipelException, RestPreconditionFailedException {

        // The new row links the characteristic, dialog and entity. The value is converted before
        // create is called, so an invalid value throws before anything is persisted.
        DialogFlexFields newDialogFlexField = new DialogFlexFields();

        newDialogFlexField.setCharacteristic(characteristic);
        newDialogFlexField.setDialog(dialog);
        newDialogFlexField.setEntityID(entityID);

        FlexObject flexObject = validateAndRetrieveDialogFlexFieldValue(value, characteristic);

        newDialogFlexField.setFlexObject(flexObject);

        pdDialogFlexFields.create(newDialogFlexField);

    }

    /**
     * Updates value of an existing DialogFlexField
     * 
     * @param existingDialogFlexField
     * @param characteristic
     * @param value
     * @throws ServerArchipelException
     * @throws RestPreconditionFailedException
     */
    private void updateValueOfDialogFlexField(DialogFlexFields existingDialogFlexField, Characteristic characteristic,
            String value) throws ServerArchipelException, RestPreconditionFailedException {

        // The value is converted before the existing row is changed, so an invalid value leaves
        // the row untouched and nothing is stored.
        FlexObject flexObject = validateAndRetrieveDialogFlexFieldValue(value, characteristic);

        existingDialogFlexField.setFlexObject(flexObject);

        pdDialogFlexFields.store(existingDialogFlexField);

    }

    // Datatypes: 1 number, 2 string, 3 date, 5 predefined value
    private FlexObject validateAndRetrieveDialogFlexFieldValue(String value, Characteristic characteristic)
            throws RestPreconditionFailedException {
        // The datatype picks the converter. For any datatype other than 1, 2, 3 or 5, null is
        // returned, and the callers then store a row with a null FlexObject.
        switch (characteristic.getDatatype()) {
            case 1:
                return validateDataTypeNumberAndRestrictions(value, characteristic);
            case 2:
                return validateDataTypeStringAndRestrictions(value, characteristic);
            case 3:
                return validateDataTypeDateAndRestrictions(value, characteristic);
            case 5:
                return validateDataTypePredefinedValueAndRestrictions(value, characteristic);

            default:
                break;
        }
        return null;
    }

    private FlexObject createFlexObject(Characteristic characteristic, Object value) {
        FlexObject flexObject = new FlexObject();

        // The FlexObject carries the characteristic's datatype next to the converted value, and
        // the readers of the FlexObject rely on that pairing.
        flexObject.setDatatype(characteristic.getDatatype());
        flexObject.setValue(value);
        return flexObject;
    }

    private FlexObject validateDataTypeNumberAndRestrictions(String value, Characteristic characteristic)
            throws RestPreconditionFailedException {

        double valueDouble = 0;
        try {
            // The text is trimmed before parsing. Non-numeric text fails with FFD004; a null value
            // would throw a NullPointerException here instead.
            valueDouble = Double.parseDouble(value.trim());
        } catch (NumberFormatException nfe) {
            throw new RestPreconditionFailedException("FFD004");
        }
        // BigDecimal.valueOf goes through Double.toString, and toPlainString removes any exponent,
        // so splitting on the dot yields the integer digits and the fraction digits. For example,
        // 123.45 gives ["123","45"]; 5 parses to 5.0 and gives ["5","0"].
        BigDecimal doubleValue = BigDecimal.valueOf(valueDouble);
        String defNumberValue = doubleValue.toPlainString();
        String[] result = defNumberValue.split("\\.");
        // Min and max are checked only when they are set. The integer part is compared with
        // length, and a leading minus sign counts toward it ("-12.5" gives "-12", three
        // characters). The fraction is limited only when decimals is positive. For example, 123.45
        // with length 3 and decimals 1 fails with FFD005 on the fraction.
        if ((characteristic.getMaxValue() != null && valueDouble > characteristic.getMaxValue())
                || (characteristic.getMinValue() != null && valueDouble < characteristic.getMinValue())
                || (result[0].length() > characteristic.getLength())
                || (characteristic.getDecimals() > 0 && result.length == 2 && result[1].length() > characteristic.getDecimals())) {
            throw new RestPreconditionFailedException("FFD005");
        }

        // The parsed double is stored, not the original text.
        return createFlexObject(characteristic, valueDouble);
    }

    private FlexObject validateDataTypeStringAndRestrictions(String stringValue, Characteristic characteristic)
            throws RestPreconditionFailedException {

        // The length check counts untrimmed characters, so leading or trailing spaces use up the
        // allowed length. A null value fails with FFD005.
        if (stringValue != null && stringValue.length() <= characteristic.getLength()) {
            return createFlexObject(characteristic, stringValue);
        } else {
            throw new RestPreconditionFailedException("FFD005");
        }

    }

    private FlexObject validateDataTypeDateAndRestrictions(String dateValue, Characteristic characteristic)
            throws RestPreconditionFailedException {

        long valueLong = 0;
        try {
            // The date arrives as a whole number in text. It is converted to a LocalDate by
            // ABSDateUtils and then wrapped as java.sql.Date.
            valueLong = Long.parseLong(dateValue.trim());
        } catch (NumberFormatException nfe) {
            throw new RestPreconditionFailedException("FFD004");
        }

        Date date = Date.valueOf(ABSDateUtils.fromLongToLocalDate(valueLong));

        if (date == null) {
            throw new RestPreconditionFailedException("FFD004");
        }

        return createFlexObject(characteristic, date);
    }

    private FlexObject validateDataTypePredefinedValueAndRestrictions(String value, Characteristic characteristic)
            throws RestPreconditionFailedException {
        // A predefined-value characteristic that has no values to choose from rejects every input
        // with FFD005.
        if (characteristic.getCharacteristicsPredefValues() == null
                || characteristic.getCharacteristicsPredefValues().isEmpty()) {
            throw new RestPreconditionFailedException("FFD005");
        }

        FlexObject flexObject = null;

        // Matching is exact and case-sensitive against each predefined string value. The loop does
        // not stop at the first match, so if two values share the same text, the last one is
        // stored.
        for (CharacteristicPredefValue predefValue : characteristic.getCharacteristicsPredefValues()) {
            if (predefValue.getStringValue().equals(value)) {
                flexObject = createFlexObject(characteristic, predefValue);
            }
        }

        if (flexObject == null) {
            throw new RestPreconditionFailedException("FFD005");
        }

        return flexObject;
    }
}
