/*
 * Maps Cluster objects to CUSTOMERCLUSTER rows for the PersistenceDelegate base. The constructor
 * sets the CREATE, LOAD, STORE and REMOVE SQL, and create, store and loadInfo bind or read them by
 * position, writing the active and financial flags as 'Y' or 'N'. getCollection and
 * getClustersForPlant join invoicefrequency and a language-specific description sub-select,
 * binding the session language at position 1. Invoice-frequency descriptions come through the
 * injected DescriptionObjectPDHelper, which postConstruct initializes. Further queries find a
 * plant's clusters, and a customer's cluster or financial year start for a given invoice
 * frequency.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import jakarta.annotation.PostConstruct;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDCluster extends PersistenceDelegate<Cluster> {

	/**
	 * Helper that getCollection calls for each row whose description column is non-null; it is
	 * initialized in postConstruct.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;
	
    @Autowired
	public PDCluster(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		// Nine placeholders; create binds positions 1 to 9 in this column order.
		CREATE = "insert into CUSTOMERCLUSTER (cluster_id, code, description, invoicefrequency_id, active, financialcluster, financialyearstart, systemuser_id, timestamp) "
		       + "values (" + getParams(9) + ") ";
		LOAD = "select cluster_id, code, description, invoicefrequency_id, active, financialcluster, financialyearstart, systemuser_id, timestamp"
		     + " from CUSTOMERCLUSTER"
		     + " where cluster_id = ? ";
		STORE = "update CUSTOMERCLUSTER set code = ?, description = ?, invoicefrequency_id = ?, active = ?, financialcluster = ?, financialyearstart = ?, systemuser_id = ?, timestamp = ?"
				+ " where cluster_id = ?";
		REMOVE = "delete from CUSTOMERCLUSTER where cluster_id = ?";
	}
	
	@PostConstruct
	public void postConstruct() {
		// Spring calls this after construction, once the injected helper is present, to initialize
		// it with INVOICEFREQUENCY_DESC.
		pdDescriptionObject.initialize("INVOICEFREQUENCY_DESC");
	}
	
	@Override
	public void store(PreparedStatement stmt, Cluster obj, long sysUserID) throws Exception {
		Cluster d = obj;
		int index = 1;
		stmt.setString(index++, d.getCode());
		stmt.setString(index++, d.getDescription());	
		// The cluster must carry an invoice frequency, since its id is read without a null check.
		stmt.setLong(index++, d.getInvoiceFrequency().getID());		
		stmt.setString(index++, d.isActive() ? "Y" : "N");
		stmt.setString(index++, d.isFinancialCluster() ? "Y" : "N");
		stmt.setInt(index++, d.getFinancialYearStart());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// cluster_id is the ninth and last STORE parameter; zero updated rows below means the id
		// does not exist.
		stmt.setLong(index++, obj.getID());

		int rows = stmt.executeUpdate();
		if (rows == 0)
			throw new SQLException("", "", 1403);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			
			// The description sub-select is column 8, between TIMESTAMP and
			// invoicefrequencynumber, and the index reads below depend on that position; its
			// language placeholder is the statement's first parameter.
			String sqlStatement = " select CUSTOMERCLUSTER.CLUSTER_ID, CUSTOMERCLUSTER.CODE, CUSTOMERCLUSTER.DESCRIPTION, CUSTOMERCLUSTER.INVOICEFREQUENCY_ID, CUSTOMERCLUSTER.ACTIVE, CUSTOMERCLUSTER.SYSTEMUSER_ID, CUSTOMERCLUSTER.TIMESTAMP, " +
					PersistenceDelegate.getCFsDescriptionSubSelect("CUSTOMERCLUSTER.INVOICEFREQUENCY_ID", "invoicefrequency") + ", " +
					" invoicefrequency.invoicefrequencynumber, invoicefrequency.FACTORYDESCRIPTION, " + 
					" CUSTOMERCLUSTER.financialcluster, CUSTOMERCLUSTER.financialyearstart " + 
					"from CUSTOMERCLUSTER , invoicefrequency " + 
					"WHERE CUSTOMERCLUSTER.INVOICEFREQUENCY_ID= invoicefrequency.INVOICEFREQUENCY_ID ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			// parameter 1 is the language of the description sub-select
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			if (sqlWhere != null) {
				// Criteria variables start at position 2 because the description sub-select owns
				// position 1.
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());

			while ( rs.next() ) {
				Cluster cluster = new Cluster(rs.getLong(1));
				cluster.setCode(rs.getString(2));
				cluster.setDescription(rs.getString(3));
				long invoiceFrequency_ID = rs.getLong(4);
				cluster.setInvoiceFrequency(new InvoiceFrequency(invoiceFrequency_ID));
				cluster.setActive( "Y".equals(rs.getString(5)) );
				cluster.setSystemUserID(rs.getLong(6));
				cluster.setTimestamp(rs.getTimestamp(7));
				// Columns 9 and 10 fill the InvoiceFrequency that was created just above with only
				// its id.
				cluster.getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(9));
				cluster.getInvoiceFrequency().setFactoryDescription(rs.getString(10));
				
				// A non-null current-language description triggers loading all descriptions of
				// that frequency through the helper, one helper call per such row.
				if (rs.getString(8) != null){
					cluster.getInvoiceFrequency().setAllDescriptions(
							pdDescriptionObject.loadDescriptions(invoiceFrequency_ID));
				}

				cluster.setFinancialCluster("Y".equals(rs.getString(11)));
				cluster.setFinancialYearStart(rs.getInt(12));
				
				al.add(cluster);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Cluster obj) throws Exception {
		ResultSet rs = null;
		try {
			Cluster cluster = obj;
			stmt.setLong(1, cluster.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", 1403);
			}
			cluster.setCode(rs.getString(2));
			cluster.setDescription(rs.getString(3));
			// Unlike getCollection, the frequency is passed to genericLoad before it is attached,
			// instead of being filled from joined columns.
			InvoiceFrequency invoiceFreq=new InvoiceFrequency(rs.getLong(4));
			genericLoad(invoiceFreq);
			cluster.setInvoiceFrequency(invoiceFreq);
			cluster.setActive( "Y".equals(rs.getString(5)) );
			// LOAD places financialcluster and financialyearstart before systemuser_id, so indexes
			// 6 to 9 differ from the getCollection query.
			cluster.setFinancialCluster("Y".equals(rs.getString(6)));
			cluster.setFinancialYearStart(rs.getInt(7));
			cluster.setSystemUserID(rs.getLong(8));
			cluster.setTimestamp(rs.getTimestamp(9));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(Cluster obj) throws ServerArchipelException{
		Cluster cluster = obj;
	}

	@Override
	public long create(PreparedStatement stmt, Cluster obj, long sysUserID) throws Exception {
		Cluster cluster = obj;
		long id = 0;
		id = getTableNextID(Transaction.getConnection(), "CUSTOMERCLUSTER");
		stmt.setLong(1, id);
		obj.setID(id);
		stmt.setString(2, cluster.getCode());
		stmt.setString(3, cluster.getDescription());
		stmt.setLong(4, cluster.getInvoiceFrequency().getID());
		stmt.setString(5, cluster.isActive() ? "Y" : "N");
		stmt.setString(6, cluster.isFinancialCluster() ? "Y" : "N");
		stmt.setInt(7, cluster.getFinancialYearStart());
		stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, Timestamp.valueOf(LocalDateTime.now()));
		stmt.execute();
		return id;
	}
	
	@Override
	public String getDBColumnByProperty(String propertyName) {
		
		// Only invoiceFrequency and active map to columns; any other property name throws
		// IllegalArgumentException.
		if (propertyName.equals("invoiceFrequency"))
			return "CUSTOMERCLUSTER.INVOICEFREQUENCY_ID";
		if (propertyName.equals("active"))
			return "CUSTOMERCLUSTER.ACTIVE";

		throw new IllegalArgumentException("Wrong property : " + propertyName);
	}

	public ArrayList getClustersForPlant(long plantID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {

			// Only active clusters whose frequency is linked to the plant through
			// plantinvoicefrequency with documenttype 1 are returned, and distinct removes
			// duplicates from that join. Column 12 adds pricefrequencynumber, which getCollection
			// does not read.
			String sqlStatement = " select distinct C.CLUSTER_ID, C.CODE, C.DESCRIPTION, C.INVOICEFREQUENCY_ID, C.ACTIVE, C.SYSTEMUSER_ID, C.TIMESTAMP, " +
					PersistenceDelegate.getCFsDescriptionSubSelect("C.INVOICEFREQUENCY_ID", "invoicefrequency") + 
					", i.invoicefrequencynumber, c.financialcluster, c.financialyearstart " + 
					" , i.pricefrequencynumber "+
					"from CUSTOMERCLUSTER C, invoicefrequency i, plantinvoicefrequency p " +
					"WHERE C.INVOICEFREQUENCY_ID= i.INVOICEFREQUENCY_ID " +
					"and c.invoicefrequency_id = p.invoicefrequency_id " +
					"and p.documenttype = 1 " +
					"and p.plant_id = ? " +
					"and c.active = 'Y'";
			
			stmt = con.prepareStatement(sqlStatement);

			// Language at position 1 for the sub-select, plant at position 2.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, plantID);
			
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());

			while ( rs.next() ) {

				Cluster cluster = new Cluster(rs.getLong(1));
				cluster.setCode(rs.getString(2));
				cluster.setDescription(rs.getString(3));
				cluster.setInvoiceFrequency(new InvoiceFrequency(rs.getLong(4)));
				cluster.setActive( "Y".equals(rs.getString(5)) );
				cluster.setSystemUserID(rs.getLong(6));
				cluster.setTimestamp(rs.getTimestamp(7));
				cluster.getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(9));

				if (rs.getString(8) != null){
					// Only the current-language text from column 8 is stored here, without the
					// helper lookup that getCollection performs.
					cluster.getInvoiceFrequency().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(8));
				}

				cluster.setFinancialCluster("Y".equals(rs.getString(10)));
				cluster.setFinancialYearStart(rs.getInt(11));

				cluster.getInvoiceFrequency().setPriceFrequencyNumber(rs.getInt(12));
			
				
				al.add(cluster);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	public int getClusterFinancialYearStart(long custID, long freqID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			
			// If several of the customer's clusters share the frequency, only the first row's
			// value is returned.
			String sqlStatement = 
				"select cc.financialyearstart \n" + 
				"from customercluster cc, customerspercluster cuc \n" +
				"where cc.invoicefrequency_id = ? \n" +
				"and cuc.customer_id = ? \n" +
				"and cuc.cluster_id = cc.cluster_id ";
					
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, freqID);

			stmt.setLong(2, custID);

			rs = stmt.executeQuery();
			// without a matching cluster the financial year starts in month 1
			if(!rs.next()){
				return 1;
			}

			return (rs.getInt(1));
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// A handled exception falls back to the same default of 1.
			return 1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	public Cluster getClusterPerCustomerAndInvoiceFrequency(long custID, long freqID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			
			// The frequency filter sits in the join condition, so only the customer's clusters
			// with that frequency match.
			String sqlStatement = "select CPC.CLUSTER_ID\n" + 
				"  from CUSTOMERSPERCLUSTER CPC\n" + 
				"  join CUSTOMERCLUSTER CC\n" + 
				"    on CPC.CLUSTER_ID = CC.CLUSTER_ID\n" + 
				"   and CC.INVOICEFREQUENCY_ID = ?\n" + 
				" where CPC.CUSTOMER_ID = ?";
					
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, freqID);

			stmt.setLong(2, custID);

			rs = stmt.executeQuery();
			if(!rs.next()){
				return null;
			}
			
			// Returns a Cluster holding only the first match's id; null means no match or a
			// handled exception.
			return new Cluster(rs.getLong(1));
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
