/*
 * Gives other kinds of document stored in INVOICEHEADER the same persistence as invoices by
 * passing every read, write and removal to a PDInvoiceHeader. Only create adds behaviour: it
 * numbers a document that has no number from a sequence per business unit, then marks the new row
 * with the subclass's document type. Subclasses choose the sequence prefix and the type through
 * the constructor.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.util.ArrayList;

/**
 * Base of the delegates of documents kept as invoice headers (INVOICEHEADER) besides invoices,
 * such as statements: the rows are read and written as invoice headers (by PDInvoiceHeader); a new
 * document gets its number from the sequence of its kind per business unit (prefix + business
 * unit ID) and its document type.
 */
public abstract class PDGenericInvoiceHeader extends PersistenceDelegate<InvoiceHeader> {

	/**
	 * Joined with the current business unit's ID to name the sequence; e.g. prefix P and business
	 * unit 12 give sequence P12.
	 */
	private final String sequenceNamePrefix;
	private final int documentType;
	/**
	 * Every override hands its work to this delegate.
	 */
	private PDInvoiceHeader pdInvoiceHeader;

	protected PDGenericInvoiceHeader(String sequenceNamePrefix, int documentType) {
		this.sequenceNamePrefix = sequenceNamePrefix;
		this.documentType = documentType;
	}

	@Override
	public long create(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// A number of 0 or less means none was given; a number that is already set is kept.
		if (invoiceHeader.getInvoiceNumber() <= 0) {
			try {
				invoiceHeader.setInvoiceNumber(getSequenceNextVal(Transaction.getConnection(),
						sequenceNamePrefix + getSession().getCurrentBusinessUnit().getID()));
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		long id = pdInvoiceHeader.create(invoiceHeader);
		// The document type is written by a second update of the new row, using the ID the
		// delegate returned.
		updateColumn("INVOICEHEADER", "DOCUMENTTYPE", id, Integer.valueOf(documentType));
		return id;
	}

	@Override
	public void store(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		pdInvoiceHeader.store(invoiceHeader);
	}

	@Override
	public void loadInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		pdInvoiceHeader.loadInfo(invoiceHeader);
	}

	@Override
	public void remove(long id) throws ServerArchipelException {
		pdInvoiceHeader.remove(id);
	}

	@Override
	public ArrayList<InvoiceHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return pdInvoiceHeader.getCollection(sc);
	}

	@Override
	protected long create(PreparedStatement stmt, InvoiceHeader invoiceHeader, long sysUserID) throws Exception {
		return pdInvoiceHeader.create(stmt, invoiceHeader, sysUserID);
	}

	@Override
	protected void store(PreparedStatement stmt, InvoiceHeader invoiceHeader, long sysUserID) throws Exception {
		pdInvoiceHeader.store(stmt, invoiceHeader, sysUserID);
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, InvoiceHeader invoiceHeader) throws Exception {
		pdInvoiceHeader.loadInfo(stmt, invoiceHeader);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		return pdInvoiceHeader.getDBColumnByProperty(property);
	}
}
