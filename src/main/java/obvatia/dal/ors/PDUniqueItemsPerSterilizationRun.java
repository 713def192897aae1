/*
 * Data access for the link table between sterilization runs and unique items, where each row also
 * carries the item's product, size and finishing method. The constructor registers the insert,
 * update, delete and single-row select statements with the base delegate, and createOrStore binds
 * the insert and update parameters for them. storeIDCodePerSterilizationRun resolves a scanned
 * code to a unique item, checks it, inserts the link, raises the per-workstation label counter and
 * writes a scan record. disconnectUniqueItem undoes this: it deletes the link, lowers the label
 * count and writes another scan record. Both methods run their statements on the connection from
 * Transaction.getConnection().
 */
package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.ors.UniqueItemsPerSterilizationRun;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.scan.PDScan;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDUniqueItemsPerSterilizationRun extends PersistenceDelegate<UniqueItemsPerSterilizationRun>
{
	/**
	 * Used by both connect and disconnect to write the scan record that documents each link
	 * change.
	 */
	private PDScan pdScan;
	/**
	 * Loads unique item details before a scan is built, and supplies the pool type when
	 * disconnecting.
	 */
	private PDUniqueItem pdUniqueItem;
	/**
	 * Loads the full sterilization run on disconnect, so the scan gets its charge number and
	 * treatment type.
	 */
	private PDSterilizationRun pdSterilizationRun;
	
	/*============================================================*/
  /* Constructors
  /*============================================================*/

  public PDUniqueItemsPerSterilizationRun()
  {
    // The base delegate's generic create, store, remove and load use these statements, so the
    // parameter order in createOrStore must match the column order written here.
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
  }  
  
	/*============================================================*/
	/* Methods from Persistent Delegate
	/*============================================================*/

  @Override
  public ArrayList<UniqueItemsPerSterilizationRun> getCollection(SelectionCriteria sc) throws ServerArchipelException
  {    
    // Each row becomes an object whose run, product, size and finishing method hold only their
    // IDs; only the unique item is loaded further.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<UniqueItemsPerSterilizationRun> al = null;
 
    try
    {
      String sqlStatement = " select US.STERILIZATIONRUN_ID, US.PRODUCT_ID, US.SIZEDEFINITION_ID, US.FINISHINGMETHOD_ID, US.UNIQUEITEM_ID, US.TIMESTAMP,  US.SYSTEMUSER_ID from UNIQUEITEMSPERSTERILIZATIONRUN US ";
      String sqlWhere = getSQLWhere(sc);
      int idx = 1;

      // With no criteria the whole table is read, and no parameters are bound.
      if (sqlWhere != null)
      {
        sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
      }

      stmt = con.prepareStatement(sqlStatement);

      if (sqlWhere != null)
      {
        doBindVariables(stmt, sc);
      }

      rs = stmt.executeQuery();
      al = new ArrayList<UniqueItemsPerSterilizationRun>(rs.getFetchSize());

      while (rs.next())
      {
        // The index is reset per row and must follow the select list order: run, product, size,
        // finishing method, unique item, timestamp, user.
        idx = 1;
        UniqueItemsPerSterilizationRun uniqueItemsPerSterilizationRun = new UniqueItemsPerSterilizationRun();
        uniqueItemsPerSterilizationRun.setSterilizationRun(new SterilizationRun(rs.getLong(idx++)));
        uniqueItemsPerSterilizationRun.setProduct(new Product(rs.getLong(idx++)));
        uniqueItemsPerSterilizationRun.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        uniqueItemsPerSterilizationRun.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        // Every row's unique item is built as a pool item, whatever its stored pool type, and then
        // filled through genericLoadInfo against UniqueItem.
        UniqueItemPool uniqueitem = new UniqueItemPool(rs.getLong(idx++));
        genericLoadInfo (uniqueitem, UniqueItem.class);
        uniqueItemsPerSterilizationRun.setUniqueItem(uniqueitem);
        uniqueItemsPerSterilizationRun.setTimestamp(rs.getTimestamp(idx++));
        uniqueItemsPerSterilizationRun.setSystemUserID(rs.getLong(idx++));
        al.add(uniqueItemsPerSterilizationRun);
      }
    }
    catch (SQLException e)
    {
      // If the handler returns instead of throwing, the caller gets null when the failure happened
      // before the list was made, or the rows read so far.
      ExceptionHandlerServer.handle(e);
      return al;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return al;
  }
	
  @Override
	public long create(PreparedStatement stmt, UniqueItemsPerSterilizationRun po, long sysUserID) throws Exception
	{
	  return createOrStore(stmt, po, sysUserID, true);
	}

  @Override
	public void store(PreparedStatement stmt, UniqueItemsPerSterilizationRun po, long sysUserID) throws Exception
	{
	  createOrStore(stmt, po, sysUserID, false);
	}
     
	@Override
	@Deprecated
	public void loadInfo(PreparedStatement stmt, UniqueItemsPerSterilizationRun obj) throws Exception 
	{		
	}

	/*============================================================*/
	/* SQL statements
	/*============================================================*/
	
  private static String getSQLSelectOneRecord()
  {
    // The select lists the unique item key second, unlike the insert and getCollection, so code
    // reading this result must use this order.
    return "select sterilizationrun_id, uniqueitem_id, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,  timestamp, systemuser_id " +
           " from uniqueitemspersterilizationrun " +
           "where sterilizationrun_id = ? " +
           "  and uniqueitem_id = ?";
  }
  
  /**
   * Returns the SQL insert statement.
   * 
   * @return  a String containing the SQL code.
   */
  private static String getSQLInsert()
  {
    return "INSERT INTO UNIQUEITEMSPERSTERILIZATIONRUN (STERILIZATIONRUN_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,  UNIQUEITEM_ID, TIMESTAMP, SYSTEMUSER_ID) values ( " + getParams(7) + " )";
  }
  
  /**
   * Returns the SQL update ststement.
   * 
   * @return  a String containing the SQL code.
   */
  private static String getSQLUpdate()
  {
    // Nine placeholders: seven new values, followed by the run and unique item keys in the where
    // clause. The key columns are set to the same values they are matched on.
    return "update uniqueitemspersterilizationrun " + "  set sterilizationrun_id = ?," 
    																										+ "       uniqueitem_id       = ?," 
    																										+ " PRODUCT_ID = ?," 
    																										+ " SIZEDEFINITION_ID = ?, " 
    																										+ " FINISHINGMETHOD_ID = ?, "
    																										+ "       timestamp           = ?," 
    																										+ "       systemuser_id       = ?"
    																										+ " where sterilizationrun_id = ? and uniqueitem_id = ?";
  }

  /**
   * Returns the SQL delete statement.
   * 
   * @return  a String containing the SQL code.
   */
  private static String getSQLDelete()
  {
    return "delete from uniqueitemspersterilizationrun where sterilizationrun_id = ? and uniqueitem_id = ?";
  }

  /**
   * Returns the column name by the given class property.
   * 
   * @param   property  a class property.
   * @return  a String containing a column name.
   */
  @Override
  public String getDBColumnByProperty(String property)
  {
    // Matching is exact and case-sensitive. Only these four properties can be used in selection
    // criteria; any other name, including unique item or timestamp, throws
    // IllegalArgumentException.
    if (property.equals("sterilizationrun"))
    {
      return "STERILIZATIONRUN_ID";
    }
    else if (property.equals("product"))
    {
    	return "PRODUCT_ID";
    }
    else if (property.equals("sizedefinition"))
    {
    	return "SIZEDEFINITION_ID";
    }
    else if (property.equals("finishingmethod"))
    {
    	return "FINISHINGMETHOD_ID";
    }
    throw new IllegalArgumentException("Wrong property : " + property);
  }

  /**
   * Binds the parameters of the insert or update statement and executes it.
   * 
   * @param   stmt             the Prepared Statement for the sql statement.
   * @param   po               the PersistentObject to be created or stored.
   * @param   sysUserID        the id of the system user.
   * @param   createOperation  true for an insert, false for an update.
   * @return  always 0
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, 
  		long sysUserID, boolean createOperation) throws Exception
  {
    long id = 0;
    int index = 1;
    
    UniqueItemsPerSterilizationRun uniqueItemsPerSterilizationRun = (UniqueItemsPerSterilizationRun) po;

  	// Insert binds all seven columns in the order of getSQLInsert; update binds the seven columns
  	// in the order of getSQLUpdate followed by the run and unique item keys of its where clause.
  	if (createOperation)
  	{
  		index = 1;
  		stmt.setLong(index++, uniqueItemsPerSterilizationRun.getSterilizationRun().getID());
  		stmt.setLong(index++, uniqueItemsPerSterilizationRun.getProduct().getID());
  		stmt.setLong(index++, uniqueItemsPerSterilizationRun.getSizeDefinition().getID());
  		stmt.setLong(index++, uniqueItemsPerSterilizationRun.getFinishingMethod().getID());
  		stmt.setLong(index++, uniqueItemsPerSterilizationRun.getUniqueItem().getID());
  		// The stored timestamp is always the current time on insert and on update; any timestamp
  		// held on the object is never written.
  		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
  		stmt.setLong(index++, sysUserID);
  	}
  	else
  	{
  		stmt.setLong(index++, uniqueItemsPerSterilizationRun.getSterilizationRun().getID());
  		stmt.setLong(index++, uniqueItemsPerSterilizationRun.getUniqueItem().getID());
  		stmt.setLong(index++, uniqueItemsPerSterilizationRun.getProduct().getID());
  		stmt.setLong(index++, uniqueItemsPerSterilizationRun.getSizeDefinition().getID());
  		stmt.setLong(index++, uniqueItemsPerSterilizationRun.getFinishingMethod().getID());
  		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
  		stmt.setLong(index++, sysUserID);
  		stmt.setLong(index++, uniqueItemsPerSterilizationRun.getSterilizationRun().getID());
  		stmt.setLong(index++, uniqueItemsPerSterilizationRun.getUniqueItem().getID());
  	}

    // An update that matches no row, because the run and unique item pair does not exist, is
    // reported as an SQLException with vendor code 1403. A create returns normally even when it
    // affected no rows.
    int rows = stmt.executeUpdate();
		
    if (!createOperation && rows == 0)
    {
      throw new SQLException("", "", 1403);
    }
    return id;
  }
  
  /**
   * Counts the linked items for one run and one product, size and finishing method combination. A
   * count query yields one row even when nothing matches, so the result is 0 rather than -1 in
   * that case. -1 comes back only when the handler returns after an exception.
   */
  public int getQtyIDCodesPerSterilizationRun(SterilizationRun sr, long productID, long sizeID, long fmID) throws ServerArchipelException
  {   
    Connection con = Transaction.getConnection();
  	PreparedStatement stmt = null;
  	ResultSet rs = null;
    
    String sqlUnique = "select count(1) from uniqueitemspersterilizationrun ur where ur.sterilizationrun_id = ? and ur.product_id = ? and ur.sizedefinition_id = ? and ur.finishingmethod_id = ?";
 
    try
    {     
      stmt = con.prepareStatement(sqlUnique);
    	stmt.setLong(1, sr.getID());
    	stmt.setLong(2, productID);
    	stmt.setLong(3, sizeID);
    	stmt.setLong(4, fmID);
      rs = stmt.executeQuery();

    	if (!rs.next())
      {
        return -1;
      }
      return rs.getInt(1);
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e, false);
      return -1;
    }
    finally
    {
    	DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * Every check failure below is thrown inside the try block, so it reaches
   * ExceptionHandlerServer. If the handler returns, the caller receives an object that is empty or
   * only partly filled. The order of steps matters: the label counter and the scan record are
   * written only after the link row has been created.
   */
  public UniqueItemsPerSterilizationRun storeIDCodePerSterilizationRun(String IDCode, SterilizationRun sr, Workstation ws) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
  	PreparedStatement stmt = null;
  	ResultSet rs = null;
    UniqueItemsPerSterilizationRun uniqueItemsPerSterilizationRun = null;
    UniqueItem uniqueItem = null;
    
    String sqlUnique = "select u.uniqueitem_id, u.poolitem, p.product_id, u.sizedefinition_id, u.finishingmethod_id, p.packtype from uniqueitem u, product p where u.primaryid = ? and p.product_id = u.product_id";
    uniqueItemsPerSterilizationRun = new UniqueItemsPerSterilizationRun();
    
    try
    { 
    	// Closing the statement before each new prepare also closes its current result set, so one
    	// pair of variables can serve the whole sequence of queries.
    	DbUtils.close(stmt);
    	stmt = con.prepareStatement(sqlUnique);
    	stmt.setString(1, IDCode);
    	rs = stmt.executeQuery();
    	
    	// A code is first looked up as a primary ID. Only when that finds nothing is it tried as a
    	// secondary ID. Both queries return the same six columns, so the reads below work for
    	// either match.
    	if (!rs.next())
    	{
    		//search also secondaryid
    		sqlUnique = "select u.uniqueitem_id,\r\n" + 
    				"       u.poolitem,\r\n" + 
    				"       p.product_id,\r\n" + 
    				"       u.sizedefinition_id,\r\n" + 
    				"       u.finishingmethod_id,\r\n" + 
    				"       p.packtype\r\n" + 
    				"  from uniqueitem u, secondaryuniqueitem su, product p\r\n" + 
    				" where su.secondaryid = ? \r\n" + 
    				"   and u.uniqueitem_id = su.uniqueitem_id\r\n" + 
    				"   and p.product_id = u.product_id";
    		
    		DbUtils.close(stmt);
        stmt = con.prepareStatement(sqlUnique);
        stmt.setString(1, IDCode);
        rs = stmt.executeQuery();
        
        if (!rs.next())
        {
          throw new ServerArchipelException("IDDoesNotExist");
        }
    	}
    	
    	//first check if product is clean room product
    	long id = rs.getLong(1);
    	int type = rs.getInt(2);
    	long productID = rs.getLong(3);
    	long sizeID = rs.getLong(4);
    	long fmID = rs.getLong(5);
    	int packType = rs.getInt(6);
    	
    	// Only products whose pack type is 3 may be linked.
    	if (packType != 3)
    	{
    		throw new ServerArchipelException("noCleanRoomProduct");
    	}
    	
    	//check if sterile product
    	sqlUnique = "SELECT p.sterile FROM productorpack p WHERE p.product_id = ?";
    	DbUtils.close(stmt);
    	stmt = con.prepareStatement(sqlUnique);
    	stmt.setLong(1, productID);
    	rs = stmt.executeQuery();
    	
    	// The sterile check is applied only when a productorpack row exists for the product;
    	// without such a row the item is accepted.
    	if ( rs.next() )
    	{
	    	int sterile = rs.getInt(1);
	    	
	    	if (sterile != 1)
	    	{
	    		throw new ServerArchipelException("noSterileProduct");
	    	}
    	}
    	
    	// pool item types 1 and 3 are pool items, all others non-pool
    	if (type == 1 || type == 3)
    	{
    		uniqueItem = new UniqueItemPool(id);
    	}
    	else
    	{
    		uniqueItem = new UniqueItemNonPool(id);
    	}
    	
    	// The sequence number and pool type are set on the item before it is stored, and the item
    	// is later reloaded through pdUniqueItem.
    	uniqueItem.setIdCodeSequenceNumber(1);
    	uniqueItem.setPoolItem(type);
    	
    	Product product = new Product(productID);
    	SizeDefinition size = new SizeDefinition(sizeID);
    	FinishingMethod fm = new FinishingMethod(fmID);
    	
    	// Duplicate check through the primary ID. A second check through the secondary ID follows,
    	// so an item already linked to this run is rejected whichever of its codes was scanned.
    	sqlUnique = "select usr.uniqueitem_id from uniqueitemspersterilizationrun usr, uniqueitem u where u.primaryid = ? and u.uniqueitem_id = usr.uniqueitem_id and usr.sterilizationrun_id = ?";
    	DbUtils.close(stmt);
    	stmt = con.prepareStatement(sqlUnique);
    	stmt.setString(1, IDCode);
    	stmt.setLong(2, sr.getID());
    	rs = stmt.executeQuery();
    	
    	if (rs.next())
      {
        throw new ServerArchipelException("IDAlreadyConnected");
      }
 
    	sqlUnique = "select usr.uniqueitem_id from uniqueitemspersterilizationrun usr, secondaryuniqueitem su\r\n" + 
    			" where su.secondaryid = ? and su.uniqueitem_id = usr.uniqueitem_id and usr.sterilizationrun_id = ?";
    	DbUtils.close(stmt);
    	stmt = con.prepareStatement(sqlUnique);
    	stmt.setString(1, IDCode);
    	stmt.setLong(2, sr.getID());
    	rs = stmt.executeQuery();
    	
    	if (rs.next())
      {
        throw new ServerArchipelException("IDAlreadyConnected");
      }
    	
    	uniqueItemsPerSterilizationRun.setUniqueItem(uniqueItem);
    	uniqueItemsPerSterilizationRun.setSterilizationRun(sr);
    	uniqueItemsPerSterilizationRun.setProduct(product);
    	uniqueItemsPerSterilizationRun.setSizeDefinition(size);
    	uniqueItemsPerSterilizationRun.setFinishingMethod(fm);
      // Inserts the link row; createOrStore binds the run, product, size, finishing method and
      // unique item IDs set just above.
      createInfo(uniqueItemsPerSterilizationRun);
    	
      //labels per workstation
      sqlUnique = "select ows.quantity" + 
          " from orlabelsperworkstation ows" +
      		" where ows.sterilizationrun_id = ?" + 
          " and ows.workstation_id = ?" +
      		" and ows.product_id = ?" + 
      		" and ows.sizedefinition_id = ?" + 
      		" and ows.finishingmethod_id = ?" + "\r\n";
      
      DbUtils.close(stmt);
      stmt = con.prepareStatement(sqlUnique);
      stmt.setLong(1, sr.getID());
      stmt.setLong(2, ws.getID());
      stmt.setLong(3, productID);
      stmt.setLong(4, sizeID);
      stmt.setLong(5, fmID);
      rs = stmt.executeQuery();
      
      OrLabelsPerWorkstation orLabelsPerWorkstation = new OrLabelsPerWorkstation();
      orLabelsPerWorkstation.setSterilizationRun(sr);
      orLabelsPerWorkstation.setWorkstation(ws);
      orLabelsPerWorkstation.setProduct(product);
      orLabelsPerWorkstation.setSize(size);
      orLabelsPerWorkstation.setFinishingMethod(fm);
      
      // Upserts the label count for this workstation. For example, an existing quantity of 4 is
      // loaded and stored back as 5; if no row exists, a new one is created with quantity 1.
      if (rs.next())
      {
        genericLoadInfo(orLabelsPerWorkstation);
        int qty = orLabelsPerWorkstation.getQuantity();
        qty++;
        orLabelsPerWorkstation.setQuantity(qty);
        genericStore(orLabelsPerWorkstation);
      }
      else
      {
        orLabelsPerWorkstation.setQuantity(1);
        genericCreate(orLabelsPerWorkstation, OrLabelsPerWorkstation.class);
      }
      
      pdUniqueItem.loadInfo(uniqueItem);
      // Records the connection as a scan with transaction type 621.
      createScanRecord(uniqueItem, sr, 621L);
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e, false);
      return uniqueItemsPerSterilizationRun;
    }
    finally
    {
    	DbUtils.close(rs, stmt);
    }
    return uniqueItemsPerSterilizationRun;
  }
  
  /**
   * The caller must pass the product, size and finishing method of the link being removed, because
   * the label counter is found by these values and not read from the deleted row.
   */
  public void disconnectUniqueItem(long sterilizationRunID, long uniqueItemID, long productID, long sizeID, long fmID) throws ServerArchipelException
  {
  	Connection con = Transaction.getConnection();
  	PreparedStatement stmt = null;
  	ResultSet rs = null;
  	
  	String sqlString = "delete from uniqueitemspersterilizationrun ur where ur.sterilizationrun_id = ? and ur.uniqueitem_id = ?";
  	
  	try
  	{
  		DbUtils.close(stmt);
    	stmt = con.prepareStatement(sqlString);
    	stmt.setLong(1, sterilizationRunID);
    	stmt.setLong(2, uniqueItemID);
    	// Removes the link row for this run and unique item.
    	stmt.executeQuery();
    	
    	// The workstation is not part of this query, so the quantity checked is that of the first
    	// matching row for any workstation.
    	sqlString = "select ow.quantity from orlabelsperworkstation ow where ow.sterilizationrun_id = ? " + 
        		"        \t\t  and ow.product_id = ? \r\n" +
      		  "        \t\t  and ow.sizedefinition_id = ? \r\n" +
      		  "        \t\t  and ow.finishingmethod_id = ?";
    	
    	DbUtils.close(stmt);
    	stmt = con.prepareStatement(sqlString);
    	stmt.setLong(1, sterilizationRunID);
    	stmt.setLong(2, productID);
    	stmt.setLong(3, sizeID);
    	stmt.setLong(4, fmID);
    	rs = stmt.executeQuery();
    	
    	if (rs.next())
      {
    		int qty = rs.getInt(1);
    		// Example: a quantity of 3 leads to the update, which lowers every matching row for
    		// this run, product, size and finishing method by one. A quantity of 1 or less is left
    		// unchanged.
    		if (qty > 1)
    		{
    			sqlString = "update orlabelsperworkstation ow\r\n" + 
  	          		"   set ow.quantity = ow.quantity - 1\r\n" + 
  	          		" where ow.sterilizationrun_id = ?\r\n" + 
  	          		"   and ow.product_id = ?\r\n" + 
  	          		"   and ow.sizedefinition_id = ?\r\n" + 
  	          		"   and ow.finishingmethod_id = ?";
    			
    			DbUtils.close(stmt);
      		stmt = con.prepareStatement(sqlString);
      		stmt.setLong(1, sterilizationRunID);
      		stmt.setLong(2, productID);
      		stmt.setLong(3, sizeID);
      		stmt.setLong(4, fmID);
      		stmt.executeQuery();
    		}
      }
    	
    	// The stored pool type picks the item class with the same rule as on connect, so the scan
    	// is built from the right subtype.
    	int type = pdUniqueItem.getPoolItem(uniqueItemID);
    	UniqueItem uniqueItem = null;
    	
			if (type == 1 || type == 3)
    	{
    		uniqueItem = new UniqueItemPool(uniqueItemID);
    	}
    	else
    	{
    		uniqueItem = new UniqueItemNonPool(uniqueItemID);
    	}
    	
    	pdUniqueItem.loadInfo(uniqueItem);
    	
    	SterilizationRun sr = new SterilizationRun(sterilizationRunID);
    	// The run is loaded in full here because createScanRecord reads its charge number and
    	// treatment type.
    	pdSterilizationRun.loadInfo(sr);    	
    	    	
    	// Records the disconnection as a scan with transaction type 0.
    	createScanRecord(uniqueItem, sr, 0);
  	}
  	catch (Exception e) 
		{
      ExceptionHandlerServer.handle(e, false);
      return;
		}
  	finally
    {
    	DbUtils.close(rs, stmt);
    }
  }
  
  private void createScanRecord(UniqueItem uniqueItem, SterilizationRun sr, long transactionTypeId) throws ServerArchipelException
  {
    // The scan is made by the unique item for the current session user. Customer, wearer,
    // distribution point, issue date, reason, grade and secondary ID are then cleared, because a
    // sterilization link carries none of these, and the batch number and treatment type are taken
    // from the run.
    Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeId);
    scan.setCustomerLink(null);
    scan.setWearerEmploymentLink(null);
    scan.setDistributionPointLink(null);
    scan.setIssueDate(null);
    scan.setReasonCode(null);
    scan.setQualityGrade(null);
    scan.setCustomerOwned(false);
    scan.setSecondaryID(null);
    scan.setBatchnumber(sr.getChargeNumber());
    scan.setTreatmentType(sr.getTreatmentType());
    pdScan.create(scan, false);
  }
}
