/*
 * Backs the flex-field REST endpoints by validating request DTOs and turning them into persisted
 * templates (flex field groups), characteristics (flex fields), template lines and predefined
 * values, each scoped to a dialog found by its code. Every method that returns GatewayResponseDTO
 * checks required fields first, throwing RestBadRequestException or
 * RestPreconditionFailedException with an FLX code, then resolves the dialog, template and
 * characteristic through restServicesCommonMethods before writing. Success is only ever reported
 * as error code "OK"; every failure leaves as an exception. A characteristic is created before its
 * template line, because the line is built from the characteristic's ID. Descriptions are written
 * for the current session language, and read methods delegate entirely to pdFlexFieldRest.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.garment.PDCharacteristic;
import obvatia.dal.garment.PDCharacteristicPredefValue;
import obvatia.dal.garment.PDCharacteristicsTemplate;
import obvatia.dal.garment.PDCharacteristicsTemplateLine;
import obvatia.dal.rest.PDFlexFieldRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddFlexFieldDTO;
import obvatia.rest.gateway.dtos.AddFlexFieldPredefinedValueDTO;
import obvatia.rest.gateway.dtos.FlexFieldDTO;
import obvatia.rest.gateway.dtos.FlexFieldPredefinedValueDTO;
import obvatia.rest.gateway.dtos.FlexFieldTemplateDTO;
import obvatia.rest.gateway.dtos.FlexFieldValuesDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.ModifyFlexFieldDTO;
import obvatia.rest.gateway.dtos.ModifyFlexFieldPredefinedValueDTO;
import obvatia.rest.gateway.dtos.ModifyFlexFieldTemplateDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSStringUtils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * Spring-managed service; getSession(), inherited from GenericService, supplies the current
 * language for every description this class creates or overwrites.
 */
@Service
public class FlexFieldRestService extends GenericService {

	/**
	 * Upper bound on a default string value that applies on top of the characteristic's own
	 * length: with length 255, a 150-character default still fails with FLX006 because 150 > 99.
	 */
	protected static final int MAX_DEFAULT_STRING_VALUE_LENGTH = 99;
	/**
	 * Group code and description limits are checked only by the two template methods; a
	 * 12-character code passes and a 13-character one fails with FLX013.
	 */
	protected static final int MAX_FLEX_FIELD_GROUP_CODE_LENGTH = 12;
	protected static final int MAX_FLEX_FIELD_GROUP_DESC_LENGTH = 40;
	/**
	 * Also bounds newCode in modifyFlexField, where a breach fails with FLX033 (412) rather than
	 * FLX021 (400).
	 */
	protected static final int MAX_FLEX_FIELD_CODE_LENGTH = 12;
	protected static final int MAX_FLEX_FIELD_DESC_LENGTH = 40;
	/**
	 * A tooltip of exactly 300 characters is accepted; 301 fails with FLX026.
	 */
	protected static final int MAX_TOOLTIP_LENGTH = 300;

	/**
	 * Creates, stores and removes template rows.
	 */
	private PDCharacteristicsTemplate pdCharacteristicsTemplate;
	/**
	 * Creates, stores and removes characteristics, and lists those belonging to a template for
	 * removeFlexFieldTemplate.
	 */
	private PDCharacteristic pdCharacteristic;
	/**
	 * Supplies the highest line sequence per template and deletes lines by characteristic ID.
	 */
	private PDCharacteristicsTemplateLine pdCharacteristicTemplateLine;
	/**
	 * Handles predefined values: the highest sequence per characteristic, lookup by exact string
	 * value, create, store, remove and the default-flag update.
	 */
	private PDCharacteristicPredefValue pdCharacteristicPredefValue;
	/**
	 * Lookups shared with other REST services; this class treats a null template or characteristic
	 * as "not found" and dereferences the returned dialog directly.
	 */
	private RestServicesCommonMethods restServicesCommonMethods;
	/**
	 * Read-side queries that return ready-made DTOs, so the three getters at the end do no mapping
	 * of their own.
	 */
	private PDFlexFieldRest pdFlexFieldRest;

	/**
	 * Adds a flex field group to a dialog, or reuses it when its code already exists there, then
	 * creates each listed flex field and appends it to the group. A second call with the same
	 * group code therefore only adds fields. A field code already used anywhere in the dialog
	 * aborts with FLX009.
	 */
	public GatewayResponseDTO addFlexFieldTemplate(FlexFieldTemplateDTO flexFieldTemplateDTO) throws RestWebServicesException, ServerArchipelException {

		if (ABSStringUtils.isEmpty(flexFieldTemplateDTO.getDialog()))
			throw new RestBadRequestException("FLX016"); // Dialog should not be empty (400)

		if (ABSStringUtils.isEmpty(flexFieldTemplateDTO.getFlexFieldGroupCode()))
			throw new RestBadRequestException("FLX017"); // Flex Field Group code should not be empty (400)

		// Length is tested only after the emptiness check on the same value, so the length check
		// never runs on an empty code.
		if (flexFieldTemplateDTO.getFlexFieldGroupCode().length() > MAX_FLEX_FIELD_GROUP_CODE_LENGTH)
			throw new RestBadRequestException("FLX013"); // Flex Field Group code length is not valid (400)

		if (ABSStringUtils.isEmpty(flexFieldTemplateDTO.getFlexFieldGroupDesc()))
			throw new RestBadRequestException("FLX008"); // Flex Field Group description should not be empty (400)

		if (flexFieldTemplateDTO.getFlexFieldGroupDesc().length() > MAX_FLEX_FIELD_GROUP_DESC_LENGTH)
			throw new RestBadRequestException("FLX018"); // Flex Field Group description length is not valid (400)

		Dialogs dialog = restServicesCommonMethods.validateDialog(flexFieldTemplateDTO.getDialog());
		// A null result means no group with this code exists in the dialog, which is the case that
		// creates one here.
		CharacteristicsTemplate characteristicsTemplate = restServicesCommonMethods.validateCharacteristicTemplate(flexFieldTemplateDTO.getFlexFieldGroupCode(), dialog.getID());

		if (characteristicsTemplate == null)
			characteristicsTemplate = createNewCharacteristicsTemplate(dialog.getID(), flexFieldTemplateDTO);

		// With a null or empty field list the call only ensures the group exists.
		if (flexFieldTemplateDTO.getFlexFieldDTOList() != null && !flexFieldTemplateDTO.getFlexFieldDTOList().isEmpty()) {

			for (FlexFieldDTO flexFieldDTO : flexFieldTemplateDTO.getFlexFieldDTOList()) {

				// isAdd is true, so each field must carry a description.
				validateFlexFieldFields(flexFieldDTO, true);

				// Uniqueness is checked per dialog, not per group, so a code used in another group
				// of the same dialog is also rejected.
				Characteristic characteristic = restServicesCommonMethods.validateCharacteristicOfDialog(flexFieldDTO.getCode(), dialog);

				if (characteristic != null)
					throw new RestPreconditionFailedException("FLX009"); // Flex field for this dialog already exist (412)

				characteristic = createNewCharacteristic(flexFieldDTO, dialog);

				/* Predefined value is sent only for Predefined CharacteristicDataType */
				if (flexFieldDTO.getFlexFieldPredefinedValueDTOList() != null && flexFieldDTO.getDataType().intValue() == 5) {
					createNewCharacteristicPredefValue(characteristic, flexFieldDTO);
				}

				// Must run before createNewCharacteristicTempLine, which builds the line from this
				// characteristic's ID.
				pdCharacteristic.create(characteristic);

				createNewCharacteristicTempLine(characteristicsTemplate, characteristic);
			}
		}

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK"); // If request does not throw any exception (200)

		return response;
	}

	/**
	 * Updates an existing group's active flag and, when given, its description in the current
	 * language; the group code only identifies the group and is never changed. Unlike the add
	 * path, a null description is allowed and means "leave as is".
	 */
	public GatewayResponseDTO modifyFlexFieldTemplate(ModifyFlexFieldTemplateDTO flexFieldTemplateDTO) throws RestWebServicesException, ServerArchipelException, SQLException {

		if (ABSStringUtils.isEmpty(flexFieldTemplateDTO.getDialog()))
			throw new RestBadRequestException("FLX016"); // Dialog should not be empty (400)

		if (ABSStringUtils.isEmpty(flexFieldTemplateDTO.getFlexFieldGroupCode()))
			throw new RestBadRequestException("FLX017"); // Flex Field Group code should not be empty (400)

		if (flexFieldTemplateDTO.getFlexFieldGroupCode().length() > MAX_FLEX_FIELD_GROUP_CODE_LENGTH)
			throw new RestBadRequestException("FLX013"); // Flex Field Group code length is not valid (400)

		// A null description skips the length check here and is skipped again in
		// storeCharacteristicTemplateDesc.
		if ((flexFieldTemplateDTO.getFlexFieldGroupDesc() != null) && flexFieldTemplateDTO.getFlexFieldGroupDesc().length() > MAX_FLEX_FIELD_GROUP_DESC_LENGTH)
			throw new RestBadRequestException("FLX018"); // Flex Field Group description length is not valid (400)

		Dialogs dialog = restServicesCommonMethods.validateDialog(flexFieldTemplateDTO.getDialog());
		CharacteristicsTemplate characteristicsTemplate = restServicesCommonMethods.validateCharacteristicTemplate(flexFieldTemplateDTO.getFlexFieldGroupCode(), dialog.getID());
		DescriptionObjectPDHelper pdDescriptionObjectCharacteristic = Main.getBean(DescriptionObjectPDHelper.class);
		pdDescriptionObjectCharacteristic.initialize("CHARACTERISTIC_DESC");
		// This helper, initialized with "CHARACTERISTICSTEMPLATE_DESC", is the one handed to
		// storeCharacteristicsTemplate for the description rewrite.
		DescriptionObjectPDHelper pdDescriptionObjectCharacteristicTemplate = Main.getBean(DescriptionObjectPDHelper.class);
		pdDescriptionObjectCharacteristicTemplate.initialize("CHARACTERISTICSTEMPLATE_DESC");

		// A missing group is rejected with FLX011 instead of being created, as it would be in
		// addFlexFieldTemplate.
		if (characteristicsTemplate == null)
			throw new RestPreconditionFailedException("FLX011"); // Flex Field Group does not exists (412)

		storeCharacteristicsTemplate(characteristicsTemplate, flexFieldTemplateDTO, pdDescriptionObjectCharacteristicTemplate);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK"); // If request does not throw any exception (200)
		return response;
	}

	/**
	 * Adds one flex field to a group that must already exist (otherwise FLX032). This path never
	 * calls createNewCharacteristicPredefValue; predefined values are added afterwards through
	 * addFlexFieldPredefinedValue.
	 */
	public GatewayResponseDTO addFlexField(AddFlexFieldDTO flexFieldDTO) throws RestWebServicesException, ServerArchipelException, SQLException {

		if (ABSStringUtils.isEmpty(flexFieldDTO.getDialog()))
			throw new RestBadRequestException("FLX016"); // Dialog should not be empty (400)

		if (ABSStringUtils.isEmpty(flexFieldDTO.getFlexFieldGroupCode()))
			throw new RestBadRequestException("FLX017"); // Flex Field Group code should not be empty (400)

		// Field formats are checked before any lookup, so malformed input fails with 400 without
		// touching the dialog.
		validateFlexFieldFields(flexFieldDTO, true);

		Dialogs dialog = restServicesCommonMethods.validateDialog(flexFieldDTO.getDialog());
		CharacteristicsTemplate characteristicsTemplate = restServicesCommonMethods.validateCharacteristicTemplate(flexFieldDTO.getFlexFieldGroupCode(), dialog.getID());

		if (characteristicsTemplate == null)
			throw new RestPreconditionFailedException("FLX032"); // Flex Field Group does not exist (412)

		DescriptionObjectPDHelper pdDescriptionObjectCharacteristic = Main.getBean(DescriptionObjectPDHelper.class);
		pdDescriptionObjectCharacteristic.initialize("CHARACTERISTIC_DESC");

		// As in addFlexFieldTemplate, a code taken anywhere in the dialog is refused, here with
		// FLX030.
		Characteristic characteristic = restServicesCommonMethods.validateCharacteristicOfDialog(flexFieldDTO.getCode(), dialog);

		if (characteristic != null)
			throw new RestPreconditionFailedException("FLX030"); // Flex Field already exist for this dialog (412)

		// createNewCharacteristic does the data-type checks and can still throw 412 codes after
		// this point; nothing is written until pdCharacteristic.create.
		characteristic = createNewCharacteristic(flexFieldDTO, dialog);
		pdCharacteristic.create(characteristic);
		createNewCharacteristicTempLine(characteristicsTemplate, characteristic);

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK"); // If request does not throw any exception (200)
		return response;
	}

	/**
	 * Shared format checks for add (isAdd true) and modify (isAdd false). Only the description's
	 * presence depends on isAdd; its 40-character limit applies whenever it is sent. For example,
	 * a 13-character code fails with FLX021, and a 41-character description fails with FLX022 in
	 * either mode.
	 */
	private void validateFlexFieldFields(FlexFieldValuesDTO flexFieldDTO, boolean isAdd) throws RestBadRequestException {

		if (ABSStringUtils.isEmpty(flexFieldDTO.getCode()))
			throw new RestBadRequestException("FLX019"); // Flex Field Code should not be empty (400)

		if (flexFieldDTO.getCode().length() > MAX_FLEX_FIELD_CODE_LENGTH)
			throw new RestBadRequestException("FLX021"); // Flex Field Code length is not valid (400)

		if (isAdd && ABSStringUtils.isEmpty(flexFieldDTO.getDescription()))
			throw new RestBadRequestException("FLX014"); // Flex field description should not be empty (400)

		if (flexFieldDTO.getDescription() != null && flexFieldDTO.getDescription().length() > MAX_FLEX_FIELD_DESC_LENGTH)
			throw new RestBadRequestException("FLX022"); // Flex field description length is not valid (400)

		if (flexFieldDTO.getToolTip() != null && flexFieldDTO.getToolTip().length() > MAX_TOOLTIP_LENGTH)
			throw new RestBadRequestException("FLX026"); //Flex Field tooltip length is not valid (400)

	}

	/**
	 * Finds a flex field by its current code within the dialog and applies a partial update
	 * through modifyCharacteristic. It may be renamed to newCode if no other field of the dialog
	 * already has it (FLX036), but its data type may not change (FLX031). The group code is not
	 * used here.
	 */
	public GatewayResponseDTO modifyFlexField(ModifyFlexFieldDTO flexFieldDTO) throws RestWebServicesException, ServerArchipelException, SQLException {

		if (ABSStringUtils.isEmpty(flexFieldDTO.getDialog()))
			throw new RestBadRequestException("FLX016"); // Dialog should not be empty (400)

		validateFlexFieldFields(flexFieldDTO, false);

		Dialogs dialog = restServicesCommonMethods.validateDialog(flexFieldDTO.getDialog());
		DescriptionObjectPDHelper pdDescriptionObjectCharacteristic = Main.getBean(DescriptionObjectPDHelper.class);
		pdDescriptionObjectCharacteristic.initialize("CHARACTERISTIC_DESC");
		Characteristic characteristic = restServicesCommonMethods.validateCharacteristicOfDialog(flexFieldDTO.getCode(), dialog);

		if (characteristic == null)
			throw new RestPreconditionFailedException("FLX010"); // Characteristic does not exists for dialog
		else
			characteristic.setComingFromFlexFields(true); // Mark that this operation is created from Flex Fields REST API

		// Renaming is checked with a 412 code, unlike the 400 that validateFlexFieldFields uses
		// for the current code.
		if (flexFieldDTO.getNewCode() != null && flexFieldDTO.getNewCode().length() > MAX_FLEX_FIELD_CODE_LENGTH)
			throw new RestPreconditionFailedException("FLX033"); // Flex Field Code length is not valid (412)

		if (flexFieldDTO.getNewCode() != null) {
			Characteristic newCharacteristic = restServicesCommonMethods.validateCharacteristicOfDialog(flexFieldDTO.getNewCode(), dialog);
			if (newCharacteristic != null)
				throw new RestPreconditionFailedException("FLX036"); // Characteristic with new code already exist for that dialog (412)
		}

		// A null dataType means "keep"; a value equal to the stored one passes, so
		// modifyCharacteristic's type range check only ever sees the existing type.
		if (flexFieldDTO.getDataType() != null && characteristic.getDatatype() != flexFieldDTO.getDataType().intValue())
			throw new RestPreconditionFailedException("FLX031"); // It is not allowed for existing Flex Field to change data type (412)

		modifyCharacteristic(characteristic, flexFieldDTO, pdDescriptionObjectCharacteristic);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK"); // If request does not throw any exception (200)
		return response;
	}

	/**
	 * Builds a group with type 2 and one description in the session language, and hands it to
	 * pdCharacteristicsTemplate.create. The description is added before create so it is part of
	 * the object passed there.
	 */
	public CharacteristicsTemplate createNewCharacteristicsTemplate(long dialogID, FlexFieldTemplateDTO flexFieldDTO) throws ServerArchipelException {
		CharacteristicsTemplate characteristicsTemplate = new CharacteristicsTemplate();
		characteristicsTemplate.setDialog(new Dialogs(dialogID));
		characteristicsTemplate.setCode(flexFieldDTO.getFlexFieldGroupCode());
		// A missing active flag defaults to true; only an explicit false creates an inactive
		// group.
		characteristicsTemplate.setActive(flexFieldDTO.getActive() == null || flexFieldDTO.getActive());
		characteristicsTemplate.setType(2);
		createNewCharacteristicTemplateDesc(characteristicsTemplate, flexFieldDTO);
		pdCharacteristicsTemplate.create(characteristicsTemplate);

		return characteristicsTemplate;
	}

	/**
	 * Stores the group row only when the requested active flag differs from the current one, e.g.
	 * true sent for an active group causes no write. Descriptions are handled separately in either
	 * case.
	 */
	public void storeCharacteristicsTemplate(CharacteristicsTemplate characteristicsTemplate, ModifyFlexFieldTemplateDTO flexFieldTemplateDTO, DescriptionObjectPDHelper pdDescriptionObjectCharacteristicTemplate) throws ServerArchipelException, SQLException {
		if (flexFieldTemplateDTO.getActive() != null && flexFieldTemplateDTO.getActive().booleanValue() != characteristicsTemplate.isActive()) {
			characteristicsTemplate.setActive(flexFieldTemplateDTO.getActive());
			pdCharacteristicsTemplate.store(characteristicsTemplate);
		}
		storeCharacteristicTemplateDesc(characteristicsTemplate, flexFieldTemplateDTO, pdDescriptionObjectCharacteristicTemplate);

	}

	/**
	 * Adds a single description for the session language; other languages get none on creation.
	 */
	public void createNewCharacteristicTemplateDesc(CharacteristicsTemplate characteristicsTemplate, FlexFieldTemplateDTO flexFieldDTO) {
		DescriptionObject description = new DescriptionObject();
		description.setDescription(flexFieldDTO.getFlexFieldGroupDesc());
		description.setLanguage(getSession().getCurrentLanguage());

		characteristicsTemplate.addDescription(description);
	}

	/**
	 * Reloads every language's description from storage, overwrites only the entry whose language
	 * ID matches the session's, and writes the whole set back. If no entry for the session
	 * language exists, nothing is changed before the store.
	 */
	public void storeCharacteristicTemplateDesc(CharacteristicsTemplate characteristicsTemplate, ModifyFlexFieldTemplateDTO flexFieldTemplateDTO, DescriptionObjectPDHelper pdDescriptionObjectCharacteristicTemplate) throws SQLException {
		/* only if flexFieldGroupDesc is set in request body */
		if (flexFieldTemplateDTO.getFlexFieldGroupDesc() != null) {

			// Reloading replaces the in-memory descriptions, so entries for other languages come
			// from storage and are written back unchanged.
			characteristicsTemplate.setAllDescriptions(pdDescriptionObjectCharacteristicTemplate.loadDescriptions(characteristicsTemplate.getID()));

			for (DescriptionObject descObject : characteristicsTemplate.getAllDescriptions()) {
				if (descObject.getLanguage().getID() == getSession().getCurrentLanguage().getID()) {
					descObject.setDescription(flexFieldTemplateDTO.getFlexFieldGroupDesc());
					// Only the overwritten entry is flagged 'U'; entries for other languages keep
					// the flag they were loaded with.
					descObject.setDbFlag('U');
				}
			}
			pdDescriptionObjectCharacteristicTemplate.storeDescriptions(characteristicsTemplate.getID(), characteristicsTemplate.getAllDescriptions());
		}
	}

	/**
	 * Builds an unsaved characteristic from the DTO and validates it by data type. Allowed types
	 * are 1, 2, 3 and 5, for example 0, 4 and 6 all fail with FLX002. Types 1 and 2 need a length;
	 * type 1 also needs decimals, a minimum and a maximum. The caller persists the result.
	 */
	public Characteristic createNewCharacteristic(FlexFieldValuesDTO flexFieldDTO, Dialogs dialog) throws RestPreconditionFailedException {
		Characteristic characteristic = new Characteristic();
		characteristic.setDialog(dialog);
		characteristic.setCode(flexFieldDTO.getCode());
		characteristic.setActive(flexFieldDTO.getActive() == null || flexFieldDTO.getActive());
		characteristic.setMandatory(flexFieldDTO.getMandatory() != null && flexFieldDTO.getMandatory());
		// Every field created through this API keeps its value, whatever the request says.
		characteristic.setKeepValue(true);
		characteristic.setComingFromFlexFields(true);

		if (flexFieldDTO.getDataType() == null)
			throw new RestPreconditionFailedException("FLX012"); // Data type should not be empty (412)
		if (flexFieldDTO.getDataType().intValue() == 4 || flexFieldDTO.getDataType().intValue() < 1
		      || flexFieldDTO.getDataType().intValue() > 5) {
			throw new RestPreconditionFailedException("FLX002"); // Value for data type is not valid (412)
		}
		characteristic.setDatatype(flexFieldDTO.getDataType());

		// Length is required only for types 1 and 2, with ranges 1..10 and 1..255: type 1 with
		// length 11 fails with FLX003, type 2 with length 255 passes. Types 3 and 5 leave length
		// unset.
		if (flexFieldDTO.getDataType().intValue() == 2 || flexFieldDTO.getDataType().intValue() == 1) {
			/*
			 * length not set and if data type is Number, length is not between 1 and 10,
			 * if data type is String, length is not between 1 and 255
			 */
			if ((flexFieldDTO.getDataType().intValue() == 1)
			      && (flexFieldDTO.getLength() == null || flexFieldDTO.getLength() < 1 || flexFieldDTO.getLength() > 10)
			      || (flexFieldDTO.getDataType().intValue() == 2)
			            && (flexFieldDTO.getLength() == null || flexFieldDTO.getLength() < 1 || flexFieldDTO.getLength() > 255)) {
				throw new RestPreconditionFailedException("FLX003"); // Value for length of field is not valid (412)
			}
			characteristic.setLength(flexFieldDTO.getLength());
		}

		// Decimals must be 0..9 and leave at least one integer digit: length 5 with decimals 4
		// passes, decimals 5 fails with FLX034 since 5 > 5 - 1. Length 1 forces decimals 0.
		if (flexFieldDTO.getDataType().intValue() == 1) {
			/* Decimals not set or is not between 0 and 9 */
			if (flexFieldDTO.getDecimals() == null || flexFieldDTO.getDecimals() < 0 || flexFieldDTO.getDecimals() > 9)
				throw new RestPreconditionFailedException("FLX004"); // Value for decimals is not valid (412)
			// getLength() is non-null here because the check above already required it for type 1.
			if (flexFieldDTO.getDecimals() > flexFieldDTO.getLength() - 1)
				throw new RestPreconditionFailedException("FLX034"); // Value for Decimals is bigger than field length (412)
			characteristic.setDecimals(flexFieldDTO.getDecimals());

			if (flexFieldDTO.getMinValue() == null)
				throw new RestPreconditionFailedException("FLX023"); // Minimum value should not be empty (412)
			// The digit check reads the length and decimals set just above, so those setters must
			// run first.
			checkIfMinOrMaxNumberValueMatches(flexFieldDTO.getMinValue(), characteristic);
			characteristic.setMinValue(flexFieldDTO.getMinValue());

			if (flexFieldDTO.getMaxValue() == null)
				throw new RestPreconditionFailedException("FLX024"); // Maximum value should not be empty (412)
			checkIfMinOrMaxNumberValueMatches(flexFieldDTO.getMaxValue(), characteristic);
			characteristic.setMaxValue(flexFieldDTO.getMaxValue());

			// Equal minimum and maximum are allowed; only min > max fails.
			if (flexFieldDTO.getMinValue() > flexFieldDTO.getMaxValue())
				throw new RestPreconditionFailedException("FLX025"); // Minimum value is bigger than maximum value (412)
		}

		// Runs after min and max are set because checkIfNumberValueMatches compares the default
		// against them.
		if (flexFieldDTO.getDataType().intValue() == 1 && flexFieldDTO.getDefaultNumberValue() != null) {
			checkIfNumberValueMatches(flexFieldDTO.getDefaultNumberValue(), characteristic);
			characteristic.setDefNumberValue(flexFieldDTO.getDefaultNumberValue());
		}

		if (flexFieldDTO.getDataType().intValue() == 2 && flexFieldDTO.getDefaultStringValue() != null) {
			// No setter follows because checkIfDefaultStringValueMatches stores the value itself
			// once it passes; the limit used is the length set above.
			checkIfDefaultStringValueMatches(flexFieldDTO.getDefaultStringValue(), characteristic);
		}

		if (flexFieldDTO.getDataType().intValue() == 3 && flexFieldDTO.getDefaultDateValue() != null) {
			// For type 3 the default is a boolean value, stored only when sent.
			characteristic.setDefDateValue(flexFieldDTO.getDefaultDateValue() != null && flexFieldDTO.getDefaultDateValue());
		}

		if (flexFieldDTO.getToolTip() != null)
			characteristic.setTooltip(flexFieldDTO.getToolTip());

		// The description goes in last, after every check that could still throw.
		createNewCharacteristicDesc(characteristic, flexFieldDTO);

		return characteristic;
	}

	/**
	 * Applies only the fields the request sends, then re-checks the numeric and string constraints
	 * against the merged state, because a new length or decimals can invalidate stored values. The
	 * characteristic is stored first, then its descriptions. The DTO is modified: a missing data
	 * type is filled in from the characteristic.
	 */
	public void modifyCharacteristic(Characteristic characteristic, ModifyFlexFieldDTO flexFieldDTO, DescriptionObjectPDHelper pdDescriptionObjectCharacteristic)
	      throws ServerArchipelException, SQLException, RestPreconditionFailedException {

		if (flexFieldDTO.getNewCode() != null) {
			characteristic.setCode(flexFieldDTO.getNewCode());
		}

		if (flexFieldDTO.getActive() != null) {
			characteristic.setActive(flexFieldDTO.getActive());
		}

		if (flexFieldDTO.getMandatory() != null) {
			characteristic.setMandatory(flexFieldDTO.getMandatory());
		}

		if (flexFieldDTO.getDataType() != null) {

			if (flexFieldDTO.getDataType().intValue() == 4 || flexFieldDTO.getDataType().intValue() < 1
			      || flexFieldDTO.getDataType().intValue() > 5) {
				throw new RestPreconditionFailedException("FLX002"); // Value for data type is not valid (412)
			}
			characteristic.setDatatype(flexFieldDTO.getDataType());
		} else {
			// This write-back lets every type branch below call getDataType() without a null
			// check.
			flexFieldDTO.setDataType(characteristic.getDatatype());
		}

		// A length is applied only when sent and the type is 1 or 2; the inner range test needs no
		// null check because of this outer guard.
		if (flexFieldDTO.getLength() != null
		      && (flexFieldDTO.getDataType().intValue() == 1 || flexFieldDTO.getDataType().intValue() == 2)) {
			/*
			 * if data type is Number, length is not between 1 and 10,
			 * if data type is String, length is not between 1 and 255
			 */
			if ((flexFieldDTO.getDataType().intValue() == 1)
			      && (flexFieldDTO.getLength() < 1 || flexFieldDTO.getLength() > 10)
			      || (flexFieldDTO.getDataType().intValue() == 2)
			            && (flexFieldDTO.getLength() < 1 || flexFieldDTO.getLength() > 255)) {
				throw new RestPreconditionFailedException("FLX003"); // Value for length of field is not valid (412)
			}

			characteristic.setLength(flexFieldDTO.getLength());
		}

		if (flexFieldDTO.getDataType().intValue() == 1) {

			if (flexFieldDTO.getDecimals() != null && flexFieldDTO.getDataType().intValue() == 1) {
				/* Decimals is not between 0 and 9 */
				if (flexFieldDTO.getDecimals() < 0 || flexFieldDTO.getDecimals() > 9)
					throw new RestPreconditionFailedException("FLX004"); // Value for decimals is not valid (412)
				// Decimals are checked against the merged length (new if sent, else stored): with
				// a stored length of 6, requesting decimals 6 fails with FLX034.
				if (flexFieldDTO.getDecimals() > characteristic.getLength() - 1)
					throw new RestPreconditionFailedException("FLX034"); // Value for Decimals is bigger than field length (412)
				characteristic.setDecimals(flexFieldDTO.getDecimals());
			}

			// A sent minimum is checked and applied; otherwise the stored one is re-checked
			// against the new length and decimals. For example, shrinking the length from 6 to 3
			// with a stored minimum of 1000 gives "1000", 4 digits > 3, and fails with FLX015.
			if (flexFieldDTO.getMinValue() != null) {
				checkIfMinOrMaxNumberValueMatches(flexFieldDTO.getMinValue(), characteristic);
				characteristic.setMinValue(flexFieldDTO.getMinValue());
			} else if (characteristic.getMinValue() != null) {
				checkIfMinOrMaxNumberValueMatches(characteristic.getMinValue(), characteristic);
			}

			if (flexFieldDTO.getMaxValue() != null) {
				checkIfMinOrMaxNumberValueMatches(flexFieldDTO.getMaxValue(), characteristic);
				characteristic.setMaxValue(flexFieldDTO.getMaxValue());
			} else if (characteristic.getMaxValue() != null) {
				checkIfMinOrMaxNumberValueMatches(characteristic.getMaxValue(), characteristic);
			}

			// Compares the merged bounds, so sending only a new minimum above the stored maximum
			// still fails with FLX025.
			if (characteristic.getMinValue() > characteristic.getMaxValue())
				throw new RestPreconditionFailedException("FLX025"); // Minimum value is bigger than maximum value (412)

			// A sent default is checked against the merged min, max, length and decimals before it
			// is applied.
			if (flexFieldDTO.getDefaultNumberValue() != null) {
				checkIfNumberValueMatches(flexFieldDTO.getDefaultNumberValue(), characteristic);
				characteristic.setDefNumberValue(flexFieldDTO.getDefaultNumberValue());
			} else
				characteristic.setDefNumberValue(characteristic.getDefNumberValue());
		}

		// For type 2 a sent default is validated and stored; otherwise the stored default is
		// re-checked against a possibly shortened length, e.g. length cut to 5 with a 7-character
		// stored default fails with FLX006.
		if (flexFieldDTO.getDataType().intValue() == 2) {
			if (flexFieldDTO.getDefaultStringValue() != null) {
				checkIfDefaultStringValueMatches(flexFieldDTO.getDefaultStringValue(), characteristic);
			} else if (characteristic.getDefStringValue() != null) {
				checkIfDefaultStringValueMatches(characteristic.getDefStringValue(), characteristic);
			}
		}

		// A date default is applied only for type 3.
		if (flexFieldDTO.getDefaultDateValue() != null && flexFieldDTO.getDataType().intValue() == 3)
			characteristic.setDefDateValue(flexFieldDTO.getDefaultDateValue());

		if (flexFieldDTO.getToolTip() != null)
			characteristic.setTooltip(flexFieldDTO.getToolTip());

		// The characteristic row is written before its descriptions.
		pdCharacteristic.store(characteristic);
		storeCharacteristicDesc(characteristic, flexFieldDTO, pdDescriptionObjectCharacteristic);
	}

	/**
	 * Mirrors createNewCharacteristicTemplateDesc: one description in the session language,
	 * attached before the caller creates the characteristic.
	 */
	public void createNewCharacteristicDesc(Characteristic characteristic, FlexFieldValuesDTO flexFieldDTO) {
		DescriptionObject description = new DescriptionObject();
		description.setDescription(flexFieldDTO.getDescription());
		description.setLanguage(getSession().getCurrentLanguage());

		characteristic.addDescription(description);
	}

	/**
	 * Same reload-overwrite-store pattern as storeCharacteristicTemplateDesc, using the
	 * "CHARACTERISTIC_DESC" helper prepared in modifyFlexField; a null description leaves stored
	 * descriptions alone.
	 */
	public void storeCharacteristicDesc(Characteristic characteristic, ModifyFlexFieldDTO flexFieldDTO, DescriptionObjectPDHelper pdDescriptionObjectCharacteristic)
	      throws SQLException {
		if (flexFieldDTO.getDescription() != null) {

			characteristic.setAllDescriptions(pdDescriptionObjectCharacteristic.loadDescriptions(characteristic.getID()));

			for (DescriptionObject descObject : characteristic.getAllDescriptions()) {
				if (descObject.getLanguage().getID() == getSession().getCurrentLanguage().getID()) {
					descObject.setDescription(flexFieldDTO.getDescription());
					descObject.setDbFlag('U');
				}
			}
			pdDescriptionObjectCharacteristic.storeDescriptions(characteristic.getID(), characteristic.getAllDescriptions());
		}
	}

	/**
	 * Replaces the characteristic's predefined-value list with the request's values, numbered from
	 * 1 in request order, and allows at most one default. For example, values A, B (default), C
	 * get sequences 1, 2, 3 with the flag only on B; if C were also marked default, FLX027 is
	 * thrown before C is added. An empty list leaves an empty list attached.
	 */
	public void createNewCharacteristicPredefValue(Characteristic characteristic, FlexFieldDTO flexFieldDTO) throws RestPreconditionFailedException {
		int sequence = 1;
		boolean isDefaultDefined = false;
		characteristic.setCharacteristicsPredefValues(new ArrayList<CharacteristicPredefValue>());

		for (FlexFieldPredefinedValueDTO flexFieldPredefinedValueDTO : flexFieldDTO.getFlexFieldPredefinedValueDTOList()) {

			/* Predefined value should not be empty */
			if (ABSStringUtils.isEmpty(flexFieldPredefinedValueDTO.getValue()))
				throw new RestPreconditionFailedException("FLX020"); // Flex Field Predefined value should not be empty (412)

			CharacteristicPredefValue characteristicPredefValue = new CharacteristicPredefValue();
			characteristicPredefValue.setCharacteristic(characteristic);
			characteristicPredefValue.setStringValue(flexFieldPredefinedValueDTO.getValue());
			characteristicPredefValue.setDefaultValue(flexFieldPredefinedValueDTO.getUseAsDefault() != null && flexFieldPredefinedValueDTO.getUseAsDefault());
			// Post-increment: the first value gets 1 and the counter moves to 2.
			characteristicPredefValue.setSequenceNumber(sequence++);
			// Values are string-based; the number value is always cleared.
			characteristicPredefValue.setNumberValue(null);

			/*
			 * There can be only one default value among predefined values for one
			 * characteristic
			 */
			if (flexFieldPredefinedValueDTO.getUseAsDefault() != null && flexFieldPredefinedValueDTO.getUseAsDefault()) {
				// The second default fails even though its flag was already set on the new object
				// above, because the object is dropped before it is added.
				if (isDefaultDefined) {
					throw new RestPreconditionFailedException("FLX027"); // Only one default value is allowed (412)
				} else {
					isDefaultDefined = true;
				}
			}
			characteristic.getCharacteristicsPredefValues().add(characteristicPredefValue);
		}
	}

	/**
	 * Appends one predefined value to an existing type 5 field, numbered one past the highest
	 * existing sequence, e.g. 4 after 3. Empty inputs fail with 412 here, where the flex field
	 * methods use 400. When the new value is the default,
	 * updateDefaultValuesForCharacteristicIDAndNotId is called with the characteristic ID and the
	 * new value's ID.
	 */
	public GatewayResponseDTO addFlexFieldPredefinedValue(AddFlexFieldPredefinedValueDTO flexFieldPredefinedValueDTO) throws ServerArchipelException, RestPreconditionFailedException {

		if (ABSStringUtils.isEmpty(flexFieldPredefinedValueDTO.getDialogCode()))
			throw new RestPreconditionFailedException("FLX016"); // Dialog should not be empty (412)

		if (ABSStringUtils.isEmpty(flexFieldPredefinedValueDTO.getFlexFieldCode()))
			throw new RestPreconditionFailedException("FLX019"); // Flex Field Code should not be empty (412)

		if (ABSStringUtils.isEmpty(flexFieldPredefinedValueDTO.getValue()))
			throw new RestPreconditionFailedException("FLX020"); // Flex Field Predefined Value should not be empty (412)

		Dialogs dialog = restServicesCommonMethods.validateDialog(flexFieldPredefinedValueDTO.getDialogCode());
		Characteristic characteristic = restServicesCommonMethods.validateCharacteristicOfDialog(flexFieldPredefinedValueDTO.getFlexFieldCode(), dialog);

		// A missing field fails with FLX010; a field of any type other than 5 fails with FLX028.
		if (characteristic == null)
			throw new RestPreconditionFailedException("FLX010"); // Characteristic does not exists for dialog
		else if (characteristic.getDatatype() != 5)
			throw new RestPreconditionFailedException("FLX028"); // Predefined values needs predefined data type (412)
		else
			characteristic.setComingFromFlexFields(true); // Mark that this operation is created from Flex Fields REST API

		// The characteristic is stored with its flag set before the value is created.
		pdCharacteristic.store(characteristic);
		CharacteristicPredefValue characteristicPredefValue = new CharacteristicPredefValue();
		characteristicPredefValue.setCharacteristic(characteristic);
		characteristicPredefValue.setStringValue(flexFieldPredefinedValueDTO.getValue());
		characteristicPredefValue.setDefaultValue(flexFieldPredefinedValueDTO.getUseAsDefault() != null && flexFieldPredefinedValueDTO.getUseAsDefault());
		characteristicPredefValue.setSequenceNumber(pdCharacteristicPredefValue.getMaxSequenceNumberForCharacteristicID(characteristic.getID()) + 1);
		characteristicPredefValue.setNumberValue(null);
		// Must run before the default update below, which uses this value's ID.
		pdCharacteristicPredefValue.create(characteristicPredefValue);

		if (characteristicPredefValue.isDefaultValue()) {
			pdCharacteristicPredefValue.updateDefaultValuesForCharacteristicIDAndNotId(characteristic.getID(), characteristicPredefValue.getID());
		}
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK"); // If request does not throw any exception (200)
		return response;
	}

	/**
	 * Finds a predefined value by its exact current string, optionally renames it to newValue, and
	 * rewrites its default flag. Omitting useAsDefault sets the flag to false, so a caller must
	 * resend true to keep a value as default. An unknown value fails with FLX029.
	 */
	public GatewayResponseDTO modifyFlexFieldPredefinedValue(ModifyFlexFieldPredefinedValueDTO flexFieldPredefinedValueDTO) throws ServerArchipelException, RestPreconditionFailedException {

		if (ABSStringUtils.isEmpty(flexFieldPredefinedValueDTO.getDialogCode()))
			throw new RestPreconditionFailedException("FLX016"); // Dialog should not be empty (412)

		if (ABSStringUtils.isEmpty(flexFieldPredefinedValueDTO.getFlexFieldCode()))
			throw new RestPreconditionFailedException("FLX019"); // Flex Field Code should not be empty (412)

		if (ABSStringUtils.isEmpty(flexFieldPredefinedValueDTO.getValue()))
			throw new RestPreconditionFailedException("FLX020"); // Flex Field Predefined Value should not be empty (412)

		Dialogs dialog = restServicesCommonMethods.validateDialog(flexFieldPredefinedValueDTO.getDialogCode());
		Characteristic characteristic = restServicesCommonMethods.validateCharacteristicOfDialog(flexFieldPredefinedValueDTO.getFlexFieldCode(), dialog);

		if (characteristic == null)
			throw new RestPreconditionFailedException("FLX010"); // Characteristic does not exists for dialog
		else if (characteristic.getDatatype() != 5)
			throw new RestPreconditionFailedException("FLX028"); // Predefined values needs predefined data type (412)
		else
			characteristic.setComingFromFlexFields(true); // Mark that this operation is created from Flex Fields REST API

		pdCharacteristic.store(characteristic);
		// The match is on the old value from getValue(), not on newValue.
		CharacteristicPredefValue characteristicPredefValue = pdCharacteristicPredefValue.getPredefinedValueForCharacteristicIdAndStringValue(characteristic.getID(), flexFieldPredefinedValueDTO.getValue());

		if (characteristicPredefValue != null) {

			if (flexFieldPredefinedValueDTO.getNewValue() != null)
				characteristicPredefValue.setStringValue(flexFieldPredefinedValueDTO.getNewValue());

			// The flag is set before store, and the default update below runs only after this
			// value is stored.
			characteristicPredefValue.setDefaultValue(flexFieldPredefinedValueDTO.getUseAsDefault() != null && flexFieldPredefinedValueDTO.getUseAsDefault());
			pdCharacteristicPredefValue.store(characteristicPredefValue);

			if (characteristicPredefValue.isDefaultValue()) {
				pdCharacteristicPredefValue.updateDefaultValuesForCharacteristicIDAndNotId(characteristic.getID(), characteristicPredefValue.getID());
			}

		} else
			throw new RestPreconditionFailedException("FLX029"); // Predefined values for dialog does not exists (412)

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK"); // If request does not throw any exception (200)
		return response;
	}

	/**
	 * Appends a line linking the characteristic to the group, one past the highest sequence in
	 * that group: a highest sequence of 7 gives 8. Both callers run it after
	 * pdCharacteristic.create, since it reads the characteristic's ID.
	 */
	private void createNewCharacteristicTempLine(CharacteristicsTemplate characteristicsTemplate, Characteristic characteristic) throws ServerArchipelException {
		CharacteristicsTemplateLine characteristicsTemplateLine = new CharacteristicsTemplateLine(characteristic.getID());
		characteristicsTemplateLine.setCharacteristicsTemplate(characteristicsTemplate);
		short maxSeqNumber = pdCharacteristicTemplateLine.getMaxSequenceNumberForCharacteristicTemplateID(characteristicsTemplate.getID());
		maxSeqNumber++;
		characteristicsTemplateLine.setSequenceNumber(maxSeqNumber);
		pdCharacteristicTemplateLine.create(characteristicsTemplateLine);
	}

	/**
	 * Checks a default number against the characteristic's bounds and digit limits. The value goes
	 * through BigDecimal.valueOf and stripTrailingZeros, then toPlainString, and is split at the
	 * dot. For example 12.50 gives "12.5", which splits into "12" and "5" and passes with length 2
	 * and decimals 1. 100.0 gives "100" with no fraction part. A minus sign counts as an integer
	 * digit, so -12.5 needs length 3.
	 */
	public void checkIfNumberValueMatches(Double defaultNumberValue, Characteristic characteristic) throws RestPreconditionFailedException {

		BigDecimal doubleValue = BigDecimal.valueOf(defaultNumberValue.doubleValue()).stripTrailingZeros();
		String defNumberValue = doubleValue.toPlainString();
		String[] result = defNumberValue.split("\\.");

		if (defaultNumberValue > characteristic.getMaxValue() || defaultNumberValue < characteristic.getMinValue()
		      || result[0].length() > characteristic.getLength() || (result.length == 2 && result[1].length() > characteristic.getDecimals()))
			throw new RestPreconditionFailedException("FLX005"); // Default value must be between minimum and maximum  value, Default value length is not valid, Default value decimals length is not valid (412)

	}

	/**
	 * Applies the same digit checks as checkIfNumberValueMatches to a minimum or maximum, without
	 * any range test. With length 3 and decimals 2, 123.45 passes, while 1234 and 1.234 fail with
	 * FLX015.
	 */
	public void checkIfMinOrMaxNumberValueMatches(double flexFieldValue, Characteristic characteristic) throws RestPreconditionFailedException {
		BigDecimal doubleValue = BigDecimal.valueOf(flexFieldValue).stripTrailingZeros();
		String defNumberValue = doubleValue.toPlainString();
		String[] result = defNumberValue.split("\\.");
		if ((result.length > 0 && result[0].length() > characteristic.getLength()) || (result.length == 2 && result[1].length() > characteristic.getDecimals()))
			throw new RestPreconditionFailedException("FLX015"); //Minimum or maximum length is not valid (412)
	}

	/**
	 * Validates a default string against the characteristic's length and
	 * MAX_DEFAULT_STRING_VALUE_LENGTH and, only if both pass, stores it on the characteristic; it
	 * is the only place in this class that sets the default string. Null returns without changing
	 * anything.
	 */
	public void checkIfDefaultStringValueMatches(String defStringValue, Characteristic characteristic)
	      throws RestPreconditionFailedException {
		if (defStringValue == null) {
			return;
		}

		if (defStringValue.length() > characteristic.getLength() || defStringValue.length() > MAX_DEFAULT_STRING_VALUE_LENGTH)
			throw new RestPreconditionFailedException("FLX006"); // Default string value is not valid (412)

		characteristic.setDefStringValue(defStringValue);
	}

	/**
	 * Removes a group and every characteristic it lists. The characteristics are fetched before
	 * the group is removed, since the lookup is by the group's ID.
	 */
	public GatewayResponseDTO removeFlexFieldTemplate(String dialogCode, String flexFieldGroupCode) throws RestPreconditionFailedException, ServerArchipelException {
		if (ABSStringUtils.isEmpty(dialogCode))
			throw new RestPreconditionFailedException("FLX016"); // Dialog should not be empty (412)

		if (ABSStringUtils.isEmpty(flexFieldGroupCode))
			throw new RestPreconditionFailedException("FLX017"); // Flex Field Group Code should not be empty (412)

		Dialogs dialog = restServicesCommonMethods.validateDialog(dialogCode);

		CharacteristicsTemplate characteristicsTemplate = restServicesCommonMethods.validateCharacteristicTemplate(flexFieldGroupCode, dialog.getID());

		if (characteristicsTemplate == null)
			throw new RestPreconditionFailedException("FLX011"); // Flex Field Group does not exists (412)

		ArrayList<Characteristic> characteristics = pdCharacteristic.selectAllCharacteristicsFromCharacteristicTemplate(characteristicsTemplate.getID());
		pdCharacteristicsTemplate.remove(characteristicsTemplate.getID());

		for (Characteristic characteristic : characteristics)
			pdCharacteristic.remove(characteristic.getID());

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK"); // If request does not throw any exception (200)
		return response;
	}

	/**
	 * Removes one flex field. The group must exist (FLX011), but the field is found by dialog and
	 * code only. Template lines are deleted by characteristic ID, not by group, before the
	 * characteristic itself is removed.
	 */
	public GatewayResponseDTO removeFlexField(String dialogCode, String flexFieldGroupCode, String flexFieldCode) throws RestPreconditionFailedException, ServerArchipelException {
		if (ABSStringUtils.isEmpty(dialogCode))
			throw new RestPreconditionFailedException("FLX016"); // Dialog should not be empty (412)

		if (ABSStringUtils.isEmpty(flexFieldGroupCode))
			throw new RestPreconditionFailedException("FLX017"); // Flex Field Group Code should not be empty (412)

		if (ABSStringUtils.isEmpty(flexFieldCode))
			throw new RestPreconditionFailedException("FLX019"); // Flex Field Code should not be empty (412)

		Dialogs dialog = restServicesCommonMethods.validateDialog(dialogCode);

		CharacteristicsTemplate characteristicsTemplate = restServicesCommonMethods.validateCharacteristicTemplate(flexFieldGroupCode, dialog.getID());

		if (characteristicsTemplate == null)
			throw new RestPreconditionFailedException("FLX011"); // Flex Field Group does not exists (412)

		Characteristic characteristic = restServicesCommonMethods.validateCharacteristicOfDialog(flexFieldCode, dialog);

		if (characteristic == null)
			throw new RestPreconditionFailedException("FLX010"); // Characteristic does not exists for dialog

		pdCharacteristicTemplateLine.deleteAllTempLinesForCharacteristicID(characteristic.getID());
		pdCharacteristic.remove(characteristic.getID());
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK"); // If request does not throw any exception (200)
		return response;
	}

	/**
	 * Removes one predefined value, matched by exact string, after the dialog, group and field are
	 * found; each empty or unknown input has its own FLX code. No data-type check is made here.
	 */
	public GatewayResponseDTO removeFlexFieldPredefinedValue(String dialogCode, String flexFieldGroupCode, String flexFieldCode, String predefinedValue)
	      throws RestPreconditionFailedException, ServerArchipelException {

		if (ABSStringUtils.isEmpty(dialogCode))
			throw new RestPreconditionFailedException("FLX016"); // Dialog should not be empty (412)

		if (ABSStringUtils.isEmpty(flexFieldGroupCode))
			throw new RestPreconditionFailedException("FLX017"); // Flex Field Group Code should not be empty (412)

		if (ABSStringUtils.isEmpty(flexFieldCode))
			throw new RestPreconditionFailedException("FLX019"); // Flex Field Code should not be empty (412)

		if (ABSStringUtils.isEmpty(predefinedValue))
			throw new RestPreconditionFailedException("FLX035"); // Predefined Value Code should not be empty (412)

		Dialogs dialog = restServicesCommonMethods.validateDialog(dialogCode);

		CharacteristicsTemplate characteristicsTemplate = restServicesCommonMethods.validateCharacteristicTemplate(flexFieldGroupCode, dialog.getID());

		if (characteristicsTemplate == null)
			throw new RestPreconditionFailedException("FLX011"); // Flex Field Group does not exists (412)

		Characteristic characteristic = restServicesCommonMethods.validateCharacteristicOfDialog(flexFieldCode, dialog);

		if (characteristic == null)
			throw new RestPreconditionFailedException("FLX010"); // Characteristic does not exists for dialog

		CharacteristicPredefValue characteristicPredefValue = pdCharacteristicPredefValue.getPredefinedValueForCharacteristicIdAndStringValue(characteristic.getID(), predefinedValue);

		if (characteristicPredefValue != null) {
			pdCharacteristicPredefValue.remove(characteristicPredefValue);
		} else
			throw new RestPreconditionFailedException("FLX029"); // Predefined values for dialog does not exists (412)

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK"); // If request does not throw any exception (200)
		return response;
	}

	/**
	 * Paging, the dialog filter and the activeOnly filter are all applied by pdFlexFieldRest; no
	 * validation happens here.
	 */
	public PaginableList<FlexFieldTemplateDTO> getFlexFieldTemplates(PaginationRequestParamDTO paginationRequestParam, String dialogCode, boolean activeOnly) throws ServerArchipelException {
		return pdFlexFieldRest.getFlexFieldTemplateList(paginationRequestParam, dialogCode, activeOnly);
	}

	/**
	 * Returns whatever pdFlexFieldRest finds for the dialog and group codes, with no checks here.
	 */
	public FlexFieldTemplateDTO getFlexFieldTemplate(String dialogCode, String flexFieldGroupCode) throws ServerArchipelException {
		return pdFlexFieldRest.getFlexFieldTemplate(dialogCode, flexFieldGroupCode);
	}

	/**
	 * Returns one flex field as found by pdFlexFieldRest for the dialog, group and field codes.
	 */
	public FlexFieldDTO getFlexField(String dialogCode, String flexFieldGroupCode, String flexFieldCode) throws ServerArchipelException {
		return pdFlexFieldRest.getFlexField(dialogCode, flexFieldGroupCode, flexFieldCode);
	}

}
