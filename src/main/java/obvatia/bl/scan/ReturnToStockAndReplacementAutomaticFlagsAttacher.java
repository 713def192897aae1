/*
 * Attaches automatic flags to a unique item and updates its wearer inventory for an outscan, in
 * two cases. For a replacement, it builds two unique item flags from automatic flags fetched
 * through ScanProceduresHelper, stores them, links the item to the work order line found for the
 * old wearer inventory, updates the inventory and commits. For a return to stock with decreased
 * max inventory, it stores one new flag, updates the inventory the same way and commits, or rolls
 * back and logs a warning when storing hits a unique constraint. Replacement flags are marked 'U'
 * when the item already has that flag and 'I' otherwise, while the decrease-max flag is always
 * 'I'.
 */
package obvatia.bl.scan;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.Transaction;
import obvatia.dal.garment.PDWearerInventory;
import obvatia.dal.garment.PDWorkOrderLine;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dal.scan.PDUniqueItemFlag;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ReturnToStockAndReplacementAutomaticFlagsAttacher implements MethodObject {

	private PDUniqueItemFlag	pdUniqueItemFlag;

	private PDWearerInventory pdWearerInventory;

	private PDWorkOrderLine pdWorkOrderLine;

	private PDUniqueItem pdUniqueItem;

	public void attachAutomaticReplacementFlag( final UniqueItemNonPool uniqueItemNonPool,
			final WearerInventory uiWearerInventory ) throws ServerArchipelException {

		// Flags are stored before the work order link and inventory update, and all of these
		// writes are committed together at the end.
		final List<UniqueItemFlag> flags = this.getReplacementUniqueItemFlagListForUI( uniqueItemNonPool );

		this.pdUniqueItemFlag.storeAll( uniqueItemNonPool.getID(), flags );

		// The line is looked up by the old wearer inventory's ID, not by the unique item.
		final WorkOrderLine replacementWorkOrderLine = this.pdWorkOrderLine.getWorkOrderLineBasedOnOldWearerInventory( uiWearerInventory.getID() );

		this.linkUniqueItemToReplacementWO( uniqueItemNonPool, replacementWorkOrderLine );

		this.pdWearerInventory.updateWearerInventoryForOutscan( uiWearerInventory.getID(), false, uniqueItemNonPool.isFreeExtraGarment() );
		Transaction.commit();
	}

	/**
	 * @param uniqueItem the unique item
	 * @param uiWearerInventory the wearer inventory
	 * @param log the LogFile for info msg
	 * @throws ServerArchipelException ScanException
	 */
	public void attachAutomaticFlagReturnToStockDecreaseMaxInv( final UniqueItem uniqueItem,
			final WearerInventory uiWearerInventory, final ScheduledProcessLogFile log ) throws ServerArchipelException, ScanException {

		final Flag flagDecreaseMax = Main.getBean( ScanProceduresHelper.class ).getAutomaticFlag( 7 );

		// Without this automatic flag nothing is written; the call fails with the localized server
		// message instead.
		if ( flagDecreaseMax == null ) {
			throw new ScanException( ABSResourceBundle.getBundle( "ServerMessages_Res" ).getString( "msgAutomaticFlagDecreaseMaxInv" ) );
		}

		// build flags
		final UniqueItemFlag uiFlag = this.buildUniqueItemFlagForDecreaseMaxInv( flagDecreaseMax );

		final List<UniqueItemFlag> flags = new ArrayList<>();
		flags.add( uiFlag );

		// A unique-constraint failure from storing the flag skips the inventory update; the
		// rollback discards the work so far and the warning goes to the scheduled process log
		// instead of an exception reaching the caller.
		try {
			// store flags
			this.pdUniqueItemFlag.storeAll( uniqueItem.getID(), flags );

			// decrease max inv - return to stock

			final boolean uinpFreeExtraItem = ( uniqueItem instanceof UniqueItemNonPool ) && ( ( UniqueItemNonPool ) uniqueItem ).isFreeExtraGarment();
			// A plain UniqueItem is never treated as a free extra garment; only a
			// UniqueItemNonPool can pass true here.
			this.pdWearerInventory.updateWearerInventoryForOutscan( uiWearerInventory.getID(), false, uinpFreeExtraItem );
			Transaction.commit();

		}
		catch ( final UniqueConstrainedException e ) {
			// Flag already exists - info msg
			Main.getBean( ScanProceduresHelper.class ).writeWarningMessage( uniqueItem.getPrimaryID(), 0, log );
			Transaction.rollback();
		}
	}

	/**
	 * Builds a new (to be inserted) UniqueItemFlag for the decrease max inventory flag.
	 *
	 * @param flagDecreaseMax the decrease max inventory flag
	 * @return the uniqueItemFlag object
	 */
	private UniqueItemFlag buildUniqueItemFlagForDecreaseMaxInv( final Flag flagDecreaseMax ) {
		// The flag type is fixed at 1 rather than copied from the Flag, unlike the replacement
		// flags, and the start date is today.
		final UniqueItemFlag uiflag = new UniqueItemFlag( flagDecreaseMax.getID() );

		uiflag.setFlagType( (short) 1 );
		uiflag.setStartDate( Date.valueOf( LocalDate.now() ) );
		uiflag.setDbFlag( 'I' );

		return uiflag;
	}

	/**
	 * This method sets the replacementWorkOrderLine to the current unique item
	 *
	 * @param uniqueItemNonPool
	 * @param replacementWorkOrderLine
	 * @throws ServerArchipelException
	 */
	private void linkUniqueItemToReplacementWO( final UniqueItemNonPool uniqueItemNonPool,
			final WorkOrderLine replacementWorkOrderLine ) throws ServerArchipelException {

		// replacementWorkOrderLine and its work order must be non-null. The database rows are
		// updated first and the in-memory item second, so the object matches what is stored.
		this.pdUniqueItem.updateReplacementWoForUI( replacementWorkOrderLine.getWorkOrder().getID(), uniqueItemNonPool.getID() );
		// The arguments name the UNIQUEITEMNONPOOL table, its UNIQUEITEM_ID key with this item's
		// ID, and the REPLACEMENTWORKORDERLINE_ID column with the line's ID.
		this.pdUniqueItemFlag.updateColumn( "UNIQUEITEMNONPOOL", "UNIQUEITEM_ID", uniqueItemNonPool.getID(), "REPLACEMENTWORKORDERLINE_ID", replacementWorkOrderLine.getID(), 2 );
		uniqueItemNonPool.setReplacementWorkOrderLine( replacementWorkOrderLine );
		uniqueItemNonPool.setReplacementWorkOrder( replacementWorkOrderLine.getWorkOrder() );
	}

	/**
	 * @param uniqueItemNonPool
	 * @return the flags shown on and used for the replacement
	 * @throws ServerArchipelException
	 */
	private List<UniqueItemFlag> getReplacementUniqueItemFlagListForUI( final UniqueItemNonPool uniqueItemNonPool ) throws ServerArchipelException {
		final Flag flagShowOnReplacement = Main.getBean( ScanProceduresHelper.class ).getAutomaticFlag( 20 );

		final Flag flagForReplacement = Main.getBean( ScanProceduresHelper.class ).getAutomaticFlag( 4 );

		final UniqueItemFlag uniqueItemFlagBeforeReplacement = this.getUniqueItemFlagBeforeReplacement( uniqueItemNonPool.getID(), flagShowOnReplacement );

		final UniqueItemFlag uniqueItemFlagForReplacement = this.getUniqueItemFlagForReplacement( uniqueItemNonPool.getID(), flagForReplacement );

		// The list always has exactly two entries, the show-on-replacement flag first and the
		// replacement flag second, and storeAll receives it with the item's ID.
		final List<UniqueItemFlag> flags = new ArrayList<>();
		flags.add( uniqueItemFlagBeforeReplacement );
		flags.add( uniqueItemFlagForReplacement );
		return flags;
	}

	/**
	 * This method sets the UniqueItemFlag for replacement
	 *
	 * @param uniqueItemId
	 * @param flagForReplacement
	 * @return the uniqueItemFlag object
	 * @throws ServerArchipelException
	 */
	private UniqueItemFlag getUniqueItemFlagForReplacement( final long uniqueItemId,
			final Flag flagForReplacement ) throws ServerArchipelException {
		// Only ID, type and start date are set; the start date is the maximum date from
		// ABSDateUtils rather than today.
		final UniqueItemFlag uniqueItemFlagForReplacement = new UniqueItemFlag( flagForReplacement.getID() );
		uniqueItemFlagForReplacement.setFlagType( flagForReplacement.getFlagType() );
		uniqueItemFlagForReplacement.setStartDate( ABSDateUtils.getABSMaxDate() );

		// For example, if the item already carries this flag, existsFlagForUniqueItem returns true
		// and the flag is marked 'U'; for an item without it, 'I'.
		if ( this.pdUniqueItemFlag.existsFlagForUniqueItem( flagForReplacement.getID(), uniqueItemId ) ) {
			uniqueItemFlagForReplacement.setDbFlag( 'U' );
		}
		else {
			uniqueItemFlagForReplacement.setDbFlag( 'I' );
		}
		return uniqueItemFlagForReplacement;
	}

	/**
	 * This method sets the uniqueItemFlag before replacement
	 *
	 * @param uniqueItemId
	 * @param flagShowOnReplacement
	 * @return the uniqueItemFlag object
	 * @throws ServerArchipelException
	 */
	private UniqueItemFlag getUniqueItemFlagBeforeReplacement( final long uniqueItemId,
			final Flag flagShowOnReplacement ) throws ServerArchipelException {
		// Unlike the replacement flag, this one copies the Flag's code and descriptions and
		// records today's date, the current session user, the current time and the item ID.
		final UniqueItemFlag uniqueItemFlagBeforeReplacement = new UniqueItemFlag( flagShowOnReplacement.getID() );
		uniqueItemFlagBeforeReplacement.setCode( flagShowOnReplacement.getCode() );
		uniqueItemFlagBeforeReplacement.setAllDescriptions( flagShowOnReplacement.getAllDescriptions() );
		uniqueItemFlagBeforeReplacement.setStartDate( Date.valueOf( LocalDate.now() ) );
		// Requires a current server session with a user profile, since the user ID is read from
		// it.
		uniqueItemFlagBeforeReplacement.setSystemUserID( ServerSessionMgr.getCurrentSession().getSysUserProfile().getID() );
		uniqueItemFlagBeforeReplacement.setTimestamp( Timestamp.valueOf( LocalDateTime.now() ) );
		uniqueItemFlagBeforeReplacement.setUniqueItemID( uniqueItemId );
		uniqueItemFlagBeforeReplacement.setFlagType( flagShowOnReplacement.getFlagType() );

		if ( this.pdUniqueItemFlag.existsFlagForUniqueItem( flagShowOnReplacement.getID(), uniqueItemId ) ) {
			uniqueItemFlagBeforeReplacement.setDbFlag( 'U' );
		}
		else {
			uniqueItemFlagBeforeReplacement.setDbFlag( 'I' );
		}
		return uniqueItemFlagBeforeReplacement;
	}

}
