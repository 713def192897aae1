/*
 * Turns a scanned smart barcode into a stored unique item and records a scan for it.
 * getAndValidateSmartBarcodeForScan checks configuration and wraps a new UniqueItemNonPool keyed
 * by the barcode in a RouteReturnsPO, together with the customer and route number read from the
 * barcode; validateAndBuildUI then resolves the wearer employment through the inherited
 * selectWearerEmployment. processUniqueItemForScan creates the item through
 * processNewSmartBarcodeForScan when its ID is negative, then writes the scan. Creation fills the
 * item, sets status and stay, consumes a matching non-unique item or adjusts wearer inventory, and
 * swaps the barcode for a generated ID code. The inherited session supplies workstation, business
 * unit and language.
 */
package obvatia.bl.scan;

import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.garment.PDWearerInventory;
import obvatia.dal.scan.PDNonUniqueItem;
import obvatia.dal.scan.PDScan;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dal.scan.PDUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.SmartBarcodeUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ReplaceSmartBarcodeProcedures extends SmartBarcodesProcedures {

	private ScanService	scanService;
	private PDUniqueItem	pdUniqueItem;
	private PDWearerInventory	pdWearerInventory;
	private PDUniqueItemNonPool	pdUniqueItemNonPool;
	private PDScan	pdScan;
	private PDNonUniqueItem	pdNonUniqueItem;
	private PDWorkstation pdWorkstation;
	private AppServerCache appServerCache;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * Default constructor for ReplaceSmartBarcodeProcedures.
	 */
	public ReplaceSmartBarcodeProcedures() throws ServerArchipelException{
	}

	/**
	 * @param idCode
	 *            input value of the smart barcode
	 * @return A new RouteReturnsPO object holding a new UniqueItemNonPool with the smart barcode as primary id,
	 *         together with the customer and route number taken from the smart barcode.
	 * @throws ServerArchipelException
	 */
	public RouteReturnsPO getAndValidateSmartBarcodeForScan( final String idCode ) throws ServerArchipelException {
		this.checkUniqueIdConfiguration( idCode );
		return this.validateNonExistingSmartBarcode( idCode );
	}

	/**
	 * @param idCode
	 *            the smart barcode to validate
	 * @return object of RouteReturnPO with smart barcode info
	 * @throws ServerArchipelException
	 */
	private RouteReturnsPO validateNonExistingSmartBarcode( final String idCode ) throws ServerArchipelException {
		final UniqueItemNonPool ui = new UniqueItemNonPool();
		ui.setPrimaryID( idCode );
		final RouteReturnsPO routeReturnsPO = new RouteReturnsPO( ui );
		// The barcode is kept on the PO separately because the item's primary ID is replaced by a
		// generated code when the item is stored.
		routeReturnsPO.setSmartBarcode( idCode );
		routeReturnsPO.setCustomerIdForSmartBarcode( this.getCustomerForSmartBarcode( idCode ) );
		routeReturnsPO.setRouteNumberFromSmartBarcode( SmartBarcodeUtils.getRouteNumber( idCode ) );
		return routeReturnsPO;
	}

	public RouteReturnsPO validateAndBuildUI( final RouteReturnsPO routeReturnsPO,
			final long routeControlId, final java.sql.Date routeDate ) throws ServerArchipelException {
		// The customer must already have been set by getAndValidateSmartBarcodeForScan; it is read
		// back from the PO rather than passed in.
		return this.selectWearerEmployment( routeReturnsPO, routeReturnsPO.getCustomerIdForSmartBarcode(), routeControlId,
				routeDate );
	}

	@Override
	public void processNewSmartBarcodeForScan( final RouteReturnsPO routeReturnsPO, final long routeControlId )
			throws ServerArchipelException {

		// The printer check runs before any data is touched, so a workstation without a label
		// printer gets a localized error and nothing is written.
		final boolean hasLabelPrinter = this.pdWorkstation.hasLabelPrinterInWorkstation( this.session.getWorkstationID() );
		if ( !hasLabelPrinter ) {
			final ABSResourceBundle res = ABSResourceBundle.getBundle( "WebClient_ReplaceSmartBarcode_Res", ABSStringUtils.getLocale( this.session.getCurrentLanguage().getCode() ) );
			throw new ServerArchipelException( res.getString( "msgNoPrinterAvailable1" ) );
		}

		final UniqueItemNonPool uinp = routeReturnsPO.getUniqueItemNonPool();

		this.fillUniqueItemNonPool( uinp );

		this.setStatusAndStayForSmartBarcode( uinp );

		final UniqueItemFixedInfo uifi = this.createUniqueItemFixedInfo( uinp );

		// The item's wearer inventory must be set by now, since processingForNonUniqueItem and the
		// modification copy at the end both read its ID.
		this.processingForNonUniqueItem( uinp, uifi );

		// The generated code replaces the smart barcode as primary ID; the business unit's ID and
		// code come from the current session.
		final String newIDCode = this.scanService.generateIdCodeBU( 1, this.session.getCurrentBusinessUnit().getID(), this.session.getCurrentBusinessUnit().getCode() );
		uinp.setPrimaryID( newIDCode );
		uinp.setUniqueItemFixedInfo( uifi );

		// create returns the new row ID, which must be on the object before both loads and the
		// modification copy, all of which work by that ID.
		uinp.setID( this.pdUniqueItem.create( uinp ) );

		this.pdUniqueItem.load( uinp );

		this.pdUniqueItemNonPool.load( uinp );

		this.pdUniqueItem.insertModificationsFromNonUniqueItemForSmartBarcode( uinp.getID(), uinp.getWearerInventory().getID() );

	}

	/**
	 * @param uinp
	 *            the uniqueItemNonPool object
	 * @param uifi
	 *            the uniqueItemFixedInfo object
	 * @throws ServerArchipelException
	 */
	private void processingForNonUniqueItem( final UniqueItemNonPool uinp,
			final UniqueItemFixedInfo uifi ) throws ServerArchipelException {
		final NonUniqueItem nonUniqueItem = this.pdNonUniqueItem.selectOneNonUniqueItemForWearerInventory( uinp.getWearerInventory().getID() );
		// When the wearer inventory already holds a non-unique item, that item becomes this one:
		// its issue date is used as both first and last issue date, its flag is carried over as a
		// new flag starting today, the non-unique row is removed, and no inventory column is
		// changed.
		if ( nonUniqueItem != null ) {
			uifi.setFirstIssueDate( nonUniqueItem.getIssueDate() );
			uifi.setLastIssueDate( nonUniqueItem.getIssueDate() );

			if ( nonUniqueItem.getFlag() != null ) {
				final UniqueItemFlag uniqueItemFlag = new UniqueItemFlag( nonUniqueItem.getFlag().getID() );
				uniqueItemFlag.setStartDate( Date.valueOf( LocalDate.now() ) );
				uniqueItemFlag.setDbFlag( 'I' );
				// The flag list is replaced by a one-element list, so any flags set earlier on the
				// item are dropped.
				uinp.setAllUniqueItemFlags( Arrays.asList( uniqueItemFlag ) );
			}
			this.pdNonUniqueItem.remove( nonUniqueItem.getID() );
		}
		else {
			// 0: add to circulating inventory, 1: add to circulating and max inventory, 2: operation not allowed
			final int ssReplaceSmartSarcodeOption = this.systemSettingsAndModulesMgr.getIntSettingValue("REPLACESMARTBARCODEOPTION");
			// For example, with option 1 and circulating and max inventory both at 3, both become
			// 4; with option 2 the item is refused; any other value changes nothing and processing
			// continues.
			switch(ssReplaceSmartSarcodeOption) {
			    case 0:
				    this.pdWearerInventory.updateByAddingToColumn("WEARERINVENTORY", "WEARERINVENTORY_ID", uinp.getWearerInventory().getID(), "CIRCINVENTORY", 1);
				break;
			    case 1:
				    this.pdWearerInventory.updateByAddingToColumn("WEARERINVENTORY", "WEARERINVENTORY_ID", uinp.getWearerInventory().getID(), "CIRCINVENTORY", 1);
				    this.pdWearerInventory.updateByAddingToColumn("WEARERINVENTORY", "WEARERINVENTORY_ID", uinp.getWearerInventory().getID(), "MAXINVENTORY", 1);
				break;
			    case 2:
			    	final ABSResourceBundle res = ABSResourceBundle.getBundle( "WebClient_ReplaceSmartBarcode_Res", ABSStringUtils.getLocale( this.session.getCurrentLanguage().getCode() ) );
				throw new ServerArchipelException(res.getString( "msgWearerAlreadyHasAFullIssueOfThisProduct" ));
			default:
				break;
			}
		}
	}

	/**
	 * @param uinp
	 *            the uniqueItemNonPool object
	 * @throws ServerArchipelException
	 */
	private void setStatusAndStayForSmartBarcode( final UniqueItemNonPool uinp ) throws ServerArchipelException {
		uinp.setStatus( new Status( this.appServerCache.getStatusID( "UI", "20", this.session.getLocale() ) ) );
		uinp.setStay( new Stay( this.appServerCache.getStayID( 1, 33, this.session.getLocale() ) ) );

	}

	public RouteReturnsPO processUniqueItemForScan( final RouteReturnsPO routeReturnsPO ) throws ServerArchipelException {

		final UniqueItemNonPool ui = routeReturnsPO.getUniqueItemNonPool();
		// Only an item with a negative ID is created here; one with an ID of zero or more goes
		// straight to the scan.
		if ( ui.getID() < 0 ) {
			this.processNewSmartBarcodeForScan( routeReturnsPO, -1l );
		}
		// A scan record is written on every call, and it is built after any creation, so it uses
		// the item's new ID and generated primary ID.
		Scan scan = ui.makeScan( this.session.toUserSession(), 92L );
		this.pdScan.create( scan );

		return routeReturnsPO;
	}
}
