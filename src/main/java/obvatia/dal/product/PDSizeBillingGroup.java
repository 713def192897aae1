package obvatia.dal.product;

import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/*************************************************************************/
/**
 * Persistence delegate of the SizeBillingGroup business object.
 */
/*************************************************************************/
@Repository
public class PDSizeBillingGroup extends PersistenceDelegate<SizeBillingGroup>
{
  /*-----------------------------------------------------------------------*/
  /* Constructor                                                           */
  /*-----------------------------------------------------------------------*/
	public PDSizeBillingGroup() {
		// The constructor fills the inherited SQL fields; the base class is expected to prepare
		// these statements and pass them to create, store, remove and loadInfo, so their
		// placeholder order must match the binding order in createOrStore and loadInfo.
		this.CREATE = getSQLInsert();
		this.STORE = getSQLUpdate();
		this.REMOVE = getSQLDelete();
		this.LOAD = getSQLSelectOneRecord();
		// The lock query selects SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE, so the row stays
		// locked until the surrounding transaction ends.
		this.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
  /*************************************************************************/
  /**
   * Get record(s) by criteria.
   * @param sc The selection criteria provided.
   * @return Collection of the object found.
   */
  /*************************************************************************/
  @Override
  public ArrayList<SizeBillingGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException{
    // -----------------------------------------------------------------------
    // Declarations.
    // -----------------------------------------------------------------------
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<SizeBillingGroup> al = null;
    try {
      // ---------------------------------------------------------------------
      // Build the SQL statement and where clause.
      // ---------------------------------------------------------------------
      String sqlStatement = getSQLSelectAll();
      // A null where clause means no criteria; the base statement ends in "where 0=0", so any
      // clause can be appended with " AND " without checking whether it is the first condition.
      String sqlWhere = this.getSQLWhere(sc);
      if (sqlWhere != null) {
        // The ORDER BY must be appended after the criteria, otherwise the AND clause would follow
        // it and the SQL would be invalid.
        sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
      }
      sqlStatement = sqlStatement.concat(" ORDER BY CODE ");
      // ---------------------------------------------------------------------
      // Prepare the SQL statement.
      // ---------------------------------------------------------------------
      stmt = con.prepareStatement(sqlStatement);
      // ---------------------------------------------------------------------
      // Perform the binding if where clause provided.
      // ---------------------------------------------------------------------
      if (sqlWhere != null) {
        // Variables are bound only when a where clause was produced, because the base statement
        // has no placeholders of its own.
        this.doBindVariables(stmt,sc);
      }
      // ---------------------------------------------------------------------
      // Execute statement.
      // ---------------------------------------------------------------------
      rs = stmt.executeQuery();
      // ---------------------------------------------------------------------
      // Load the ArrayList.
      // ---------------------------------------------------------------------
      al = new ArrayList<SizeBillingGroup>(rs.getFetchSize());
      // The fetch size is only a hint passed as the initial capacity; a value of zero still gives
      // a valid empty list that grows as rows are added.
      while (rs.next())
      {
        // -------------------------------------------------------------------
        // Instance to the object to be loaded.
        // -------------------------------------------------------------------
        long id = rs.getLong(1);
        // Column 1 (the ID) is read before the object is built, so reading of the remaining
        // columns starts at column 2 and follows the order of getSQLSelectAll: code, description,
        // standard, user, timestamp.
        int index = 1;
        index++; // id was done above.
        SizeBillingGroup sizebillinggroup = new SizeBillingGroup(id);
        sizebillinggroup.setCode(rs.getString(index++));
        sizebillinggroup.setDescription(rs.getString(index++));
        // STANDARD is stored as 'Y' or 'N'; anything other than exactly "Y", including null, is
        // read as false.
        sizebillinggroup.setStandard("Y".equals(rs.getString(index++)));
        sizebillinggroup.setSystemUserID(rs.getLong(index++));
        sizebillinggroup.setTimestamp(rs.getTimestamp(index++));
        al.add(sizebillinggroup);
      }
    } catch (Exception e) {
		// If the handler returns instead of throwing, al is still null when the failure happened
		// before the list was created, so callers may receive null.
		ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /*************************************************************************/
  /**
   * Loads the object information.
   * @param stmt The created statement that is to be used to load the info.
   * @param sizebillinggroup The output object to load the info to.
   */
  /*************************************************************************/
  @Override
  public void loadInfo(PreparedStatement stmt, SizeBillingGroup sizebillinggroup) throws SQLException {
    // -----------------------------------------------------------------------
    // Declarations.
    // -----------------------------------------------------------------------
    int index = 1;
    ResultSet rs = null;
    try {
      // ---------------------------------------------------------------------
      // Load the object from the database and place the data in the PO object.
      // ---------------------------------------------------------------------
      stmt.setLong(1, sizebillinggroup.getID());
      // The statement is the LOAD query, whose only placeholder is the ID.
      rs = stmt.executeQuery();
      if (!rs.next())
      {
        // Vendor code 1403 is used to report that no row exists for the given ID.
        throw new SQLException("","",1403);
      }
      // Reading restarts at column 2 because column 1 is the ID that was bound as the key.
      index = 2; // ID done above.
      sizebillinggroup.setCode(rs.getString(index++));
      sizebillinggroup.setDescription(rs.getString(index++));
      sizebillinggroup.setStandard("Y".equals(rs.getString(index++)));
      sizebillinggroup.setSystemUserID(rs.getLong(index++));
      sizebillinggroup.setTimestamp(rs.getTimestamp(index++));
   } finally {
      DbUtils.close(rs);
    }
  }

  /*************************************************************************/
  /**
   * This method is responsible for the creation or the storing process.
   * @param stmt The PreparedStatement with the proper query to the database
   * @param sizebillinggroup The SizeBillingGroup instance to be created or stored
   * @param sysUserID The logged in user
   * @param createOperation indicates the operation to execute
   * @return the generated ID of the record created or zero when the operation was a store
   */
  /*************************************************************************/
  public long createOrStore(PreparedStatement stmt, SizeBillingGroup sizebillinggroup, long sysUserID, boolean createOperation) throws SQLException
  {
    long id = 0L;
    int index = 1;
    if (createOperation)
    {
     try {
	      // The ID is taken from the table's ID generator before the insert and written back into
	      // the object, so the caller sees the new ID even before the row is committed.
	      id =  getTableNextID("SIZEBILLINGGROUP");
	    }catch (Exception ex){
	      throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"),ex);
	    }    
      sizebillinggroup.setID(id);
      // On create the ID is the first placeholder of the insert; on store it is the last
      // placeholder of the update (the where clause), which is why the column binding starts at a
      // different index in each case.
      stmt.setLong(index, sizebillinggroup.getID());
      index++;
    }
    stmt.setString(index++, sizebillinggroup.getCode());
    stmt.setString(index++, sizebillinggroup.getDescription());
    // The boolean is written as 'Y'/'N' to match how it is read back in getCollection and
    // loadInfo.
    stmt.setString(index++, sizebillinggroup.isStandard()? "Y" : "N");
    stmt.setLong(index++, sysUserID);
    // The timestamp is always replaced with the current server time, not taken from the object.
    stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
    if (!createOperation)
    {
      // For store this fills the sixth placeholder, "where SIZEBILLINGGROUP_ID = ?".
      stmt.setLong(index++, sizebillinggroup.getID());
    }
    int rows = stmt.executeUpdate();
    // An update that matched no row means the record no longer exists, and 1403 is raised; an
    // insert does not check the row count.
    if (!createOperation && rows == 0){
      throw new SQLException("","",1403);
    }
    return id;
  }

  /*************************************************************************/
  /**
   * Creates a persistent record of the sizebillinggroup object provided.
   * This method calls the create operation
   * @param  stmt The PreparedStatement with the proper query to the database
   * @param  sizebillinggroup The object to store.
   * @param sysUserID logged in user
   * @return the ID generated for the object record created
   */
  /*************************************************************************/
  @Override
  public long create(PreparedStatement stmt, SizeBillingGroup sizebillinggroup, long sysUserID) throws SQLException{
    // Returns the newly generated ID.
    return createOrStore(stmt, sizebillinggroup, sysUserID, true);
  }

  /*************************************************************************/
  /**
   * Stores a persistent record from the sizebillinggroup object provided.
   * This method calls the store method
   * @param  stmt The PreparedStatement with the proper query to the database
   * @param  sizebillinggroup The object to store.
   * @param sysUserID logged in user
   */
  /*************************************************************************/
  @Override
  public void store(PreparedStatement stmt, SizeBillingGroup sizebillinggroup, long sysUserID) throws SQLException{
    // The returned value is always 0 for a store and is ignored.
    createOrStore(stmt, sizebillinggroup, sysUserID, false);
  }

  /*************************************************************************/
  /** @return The SQL statement required to retrieve All from SIZEBILLINGGROUP. */
  /*************************************************************************/
  private static String getSQLSelectAll(){
    // The trailing "where 0=0" lets getCollection append " AND <criteria>" unconditionally; the
    // column order here fixes the read indexes in getCollection.
    return " select SIZEBILLINGGROUP_ID, " +
                     "CODE, " +
                     "DESCRIPTION, " +
                     "STANDARD, " +
                     "SYSTEMUSER_ID, " +
                     "TIMESTAMP " +
      " from SIZEBILLINGGROUP " +
      " where 0=0";
  }
  
  /*************************************************************************/
  /** @return The SQL statement required to retrieve one record from SIZEBILLINGGROUP. */
  /*************************************************************************/
  private static String getSQLSelectOneRecord(){
    return " select SIZEBILLINGGROUP_ID, " +
                     "CODE, " +
                     "DESCRIPTION, " +
                     "STANDARD, " +
                     "SYSTEMUSER_ID, " +
                     "TIMESTAMP " +
           " from SIZEBILLINGGROUP " +
           " where SIZEBILLINGGROUP_ID = ? ";
  }

  /*************************************************************************/
  /** @return The SQL statement required to insert a record into SIZEBILLINGGROUP. */
  /*************************************************************************/
  private static String getSQLInsert(){
    // Six placeholders in column order: ID, code, description, standard, user, timestamp;
    // createOrStore binds in exactly this sequence.
    return " insert into SIZEBILLINGGROUP "+
           " (SIZEBILLINGGROUP_ID, " +
                "CODE, " +
                "DESCRIPTION, " +
                "STANDARD, " +
                "SYSTEMUSER_ID, " +
                "TIMESTAMP ) "+
           " values ( "+getParams(6)+" )";
  }
  
  /*************************************************************************/
  /** @return The SQL statement required to update a record into SIZEBILLINGGROUP. */
  /*************************************************************************/
  private static String getSQLUpdate(){
    // The ID comes last here, so createOrStore binds it after the five data columns.
    return " update SIZEBILLINGGROUP "+
           " set  CODE = ?, " +
                    "DESCRIPTION = ?, " +
                    "STANDARD = ?, " +
                    "SYSTEMUSER_ID = ?, " +
                    "TIMESTAMP = ? "+
           " where SIZEBILLINGGROUP_ID = ? ";
  }
  
  /*************************************************************************/
  /** @return The SQL statement required to delete a record from SIZEBILLINGGROUP. */
  /*************************************************************************/
  private static String getSQLDelete(){
    return " delete from SIZEBILLINGGROUP where SIZEBILLINGGROUP_ID = ? ";
  }

  /*************************************************************************/
  /**
  * @return The SQL statement required to lock and select the update info for
  * a PO record.
  */
  /*************************************************************************/
  private static String getLockAndGetUpdateInfo(){
    return " select SYSTEMUSER_ID, " +
                     "TIMESTAMP"+
          " from SIZEBILLINGGROUP"+      
          " where SIZEBILLINGGROUP_ID = ?"+
          " for update ";
  }

  /**
   * Get all non standard {@link SizeBillingGroup} not yet associated with a certain {@link ProductGroup}
   * @param productGroupID
   * @throws ServerArchipelException
   * @return a list of {@link SizeBillingGroup}.
   */
  public List<SizeBillingGroup> getAllSizeBillingGroupAvailable(long productGroupID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<SizeBillingGroup> resultArrayList = new ArrayList<SizeBillingGroup>();
    String sqlStatement = null;
    try {
    	// Only non-standard groups are returned; a group that is already linked to the product
    	// group through SIZEBILLGROUPPERPRODGROUP is excluded. Only ID, code and description are
    	// filled in, so the standard flag is left at the object's default.
    	sqlStatement =  " select SBG.SIZEBILLINGGROUP_ID, SBG.CODE, " +
    	                                 "SBG.DESCRIPTION "+
    	                " from SIZEBILLINGGROUP SBG "+
    	                " where SBG.STANDARD = 'N' " +
    	                " and SBG.SIZEBILLINGGROUP_ID not in "+
    	                " (select SBGPG.SIZEBILLINGGROUP_ID "+
    	                 "    from SIZEBILLGROUPPERPRODGROUP SBGPG "+
    	               "  where SBGPG.PRODUCTGROUP_ID = ?) ";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, productGroupID);
        rs = stmt.executeQuery();
        while (rs.next()){
        	int idx = 1;
        	SizeBillingGroup sizeBillingGroup = new SizeBillingGroup(rs.getLong(idx++));
        	sizeBillingGroup.setCode(rs.getString(idx++));
        	sizeBillingGroup.setDescription(rs.getString(idx++));
        	resultArrayList.add(sizeBillingGroup);
        }
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs,stmt);
    }
    return resultArrayList;
  }

  /**
   * This method returns the first {@link SizeBillingGroup} found
   * which corresponds to criteria : 'SIZEBILLINGGROUP.STANDARD = Y'
   * @return a {@link SizeBillingGroup} or null
   * @throws ServerArchipelException
   */
  public SizeBillingGroup getStandardSizeBillingGroup() throws  ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    SizeBillingGroup sizeBillingGroup = null;
    try {
      String sqlStatement =
        " select SBG.SIZEBILLINGGROUP_ID, " +
        "SBG.CODE, " +
        "SBG.DESCRIPTION\n"+
        "  from SIZEBILLINGGROUP SBG\n"+
        " where SBG.STANDARD = ?";
      stmt = con.prepareStatement(sqlStatement);
      // If several rows are flagged 'Y', only the first row returned is used, and the database
      // order is not fixed. Null is returned when no row is flagged.
      stmt.setString(1, "Y");
      rs = stmt.executeQuery();
      if (rs.next()){
        int index = 1;
        sizeBillingGroup = new SizeBillingGroup(rs.getLong(index++));
        sizeBillingGroup.setCode(rs.getString(index++));
        sizeBillingGroup.setDescription(rs.getString(index++));
        sizeBillingGroup.setStandard(true);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs,stmt);
    }
    return sizeBillingGroup;
  }

  /**
   * This method returns all {@link SizeBillingGroup} which correspond
   * to criteria : 'SIZEBILLINGGROUP.STANDARD = Y'
   * or associated specials one
   * (associated with the given product group)
   * @return a list of {@link SizeBillingGroup}
   * @throws ServerArchipelException
   */
  public List<SizeBillingGroup> getSizeBillingGroupForProductGroup(long productGroupID)
      throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<SizeBillingGroup>result = new ArrayList<SizeBillingGroup>();
    try {
      // UNION merges the groups linked to the product group with all standard groups and removes
      // duplicate rows, so a standard group that is also linked appears only once.
      String sqlStatement =
            " select SBG.SIZEBILLINGGROUP_ID, " +
            "SBG.CODE, " +
            "SBG.DESCRIPTION, " +
            "SBG.STANDARD \n"+
            "  from SIZEBILLINGGROUP SBG, "+
                      "SIZEBILLGROUPPERPRODGROUP SBGPG \n"+
            " where SBG.SIZEBILLINGGROUP_ID = SBGPG.SIZEBILLINGGROUP_ID \n"+
            "   and SBGPG.PRODUCTGROUP_ID = ? \n"+
            "union \n"+
            " select SBG.SIZEBILLINGGROUP_ID, " +
            "SBG.CODE, " +
            "SBG.DESCRIPTION, " +
            "SBG.STANDARD \n"+
            "  from SIZEBILLINGGROUP SBG \n"+
            " where SBG.STANDARD = ? ";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, productGroupID);
      stmt.setString(index++, "Y");
      rs = stmt.executeQuery();
      while(rs.next()){
        index = 1;
        SizeBillingGroup sizeBillingGroup = new SizeBillingGroup(rs.getLong(index++));
        sizeBillingGroup.setCode(rs.getString(index++));
        sizeBillingGroup.setDescription(rs.getString(index++));
        // STANDARD is selected but not read, so the returned objects do not carry the flag.
        result.add(sizeBillingGroup);
      }
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs,stmt);
    }
    return result;
  }

  /**
   * This method returns the sizeBillingGroup(s) depending on :
   * the product group of this product,
   * and the code size, which is given by user.
   * @param productGroupID
   * @param sizeCode code given by user which correspond to SizeDefinition object
   * @return a list of {@link SizeBillingGroup}
   * @throws ServerArchipelException
   */
  public List<SizeBillingGroup> getSizeBillingGroupForProductSize(long productGroupID, String sizeCode)
      throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<SizeBillingGroup>result = new ArrayList<SizeBillingGroup>();
    try {
      // A group appears once for each matching link-and-definition pair, so duplicate rows are
      // possible and are not removed.
      String sqlStatement =
            " select SBG.SIZEBILLINGGROUP_ID, " +
            "SBG.CODE, " +
            "SBG.DESCRIPTION, " +
            "SBG.STANDARD \n"+
            "  from SIZEBILLINGGROUP SBG, "+
                      "SIZEBILLGROUPPERPRODGROUP SBGPG, "+
                      "SIZEDEFINITION SD \n"+
            " where SBG.SIZEBILLINGGROUP_ID = SBGPG.SIZEBILLINGGROUP_ID \n"+
            "   and SD.SIZEBILLINGGROUP_ID = SBG.SIZEBILLINGGROUP_ID \n"+
            "   and SBGPG.PRODUCTGROUP_ID = ? \n"+
            "   and SD.CODE = ? \n";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, productGroupID);
      stmt.setString(index++, sizeCode);
      rs = stmt.executeQuery();
      while(rs.next()){
        index = 1;
        SizeBillingGroup sizeBillingGroup = new SizeBillingGroup(rs.getLong(index++));
        sizeBillingGroup.setCode(rs.getString(index++));
        sizeBillingGroup.setDescription(rs.getString(index++));
        result.add(sizeBillingGroup);
      }
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs,stmt);
    }
    return result;
  }
  
  @Override
  protected void actionsBeforeStorePO(SizeBillingGroup obj) throws ServerArchipelException {
    // When the object being stored is standard, all rows are reset to 'N' first, so the later
    // write leaves it as the only standard group.
    this.resetStandardValueForAllSizeBillingGroups(obj);
  }
  
  @Override
  protected void actionsBeforeCreatePO(SizeBillingGroup obj) throws ServerArchipelException { 
    // The same reset runs before an insert, so a newly created standard group replaces the
    // previous one.
    this.resetStandardValueForAllSizeBillingGroups(obj);
  }
  
  // A new standard group clears the standard flag of all existing groups first.
  private void resetStandardValueForAllSizeBillingGroups(SizeBillingGroup obj) throws ServerArchipelException { 
    SizeBillingGroup sizeBillingGroup = obj;
    if (sizeBillingGroup.isStandard()){
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      try {
        // The update has no where clause, so it clears the flag on every row, including the row
        // about to be written. It must run before the row itself is saved, or the new 'Y' would be
        // overwritten.
        String sqlStatement = 
              "update SIZEBILLINGGROUP SBG set SBG.STANDARD = ? ";
        stmt = con.prepareStatement(sqlStatement);
        int index = 1;
        stmt.setString(index++, "N");
        stmt.executeUpdate();
      }catch(Exception e){
        ExceptionHandlerServer.handle(e);
      } finally {
        DbUtils.close(stmt);
      }
    }
  }

  /**
   * Gets List of {@link SizeBillingGroup} corresponding to non standard (special)
   * size billing groups available for a certain {@link Product}
   * @param productID
   * @return List <SizeBillingGroup>
   * @throws ServerArchipelException
   */
  public List<SizeBillingGroup> getNonStandardSpecialSizeBillingGroupsForProduct(long productID)
      throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<SizeBillingGroup>result = new ArrayList<SizeBillingGroup>();
   try {
      // Non-standard groups reach the product only through its product group's links; results are
      // sorted by code.
      String sqlStatement =
            " select SBG.SIZEBILLINGGROUP_ID, " +
            "SBG.CODE, " +
            "SBG.DESCRIPTION\n"+
            "  from SIZEBILLINGGROUP SBG, "+
                      "SIZEBILLGROUPPERPRODGROUP SBGPG, "+
                      "PRODUCT P\n"+
            " where SBG.SIZEBILLINGGROUP_ID = SBGPG.SIZEBILLINGGROUP_ID\n"+
            "   and SBGPG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID\n"+
            "   and SBG.STANDARD = 'N'\n"+
            "   and P.PRODUCT_ID = ?\n"+
            "order by SBG.CODE";

      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, productID);
      rs = stmt.executeQuery();
      while(rs.next()){
        index = 1;
        SizeBillingGroup sizeBillingGroup = new SizeBillingGroup(rs.getLong(index++));
        sizeBillingGroup.setCode(rs.getString(index++));
        sizeBillingGroup.setDescription(rs.getString(index++));
        result.add(sizeBillingGroup);
      }
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs,stmt);
    }
    return result;
  }

/**
 * Method which Checks if the {@link SizeBillingGroup}
 * corresponding to sizeBillingGroupID given is
 * already in use (associated with a product group,
 * or used by a size definition).
 * @param sizeBillingGroupID {@link SizeBillingGroup} ID
 * @return boolean (true -> in use, false -> not used )
 * @throws ServerArchipelException when the sql request fails.
 */
  public boolean isSizeBillingGroupAlreadyInUse(long sizeBillingGroupID) throws ServerArchipelException {
  	Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // The default is true, so if the query fails and the handler returns, the group is treated as
    // in use.
    boolean isSizeBillingGroupAlreadyInUse = true;
    try {
      // A row comes back only when the group exists and has no product-group link and no size
      // definition. A missing ID also gives no row, so it is reported as in use.
      String sqlStatement =
        " select 1 from SIZEBILLINGGROUP SBG\n"+
        " where SBG.SIZEBILLINGGROUP_ID = ? \n"+
        "   and not exists\n"+
        " (select 1 \n"+ 
        "          from SIZEBILLGROUPPERPRODGROUP SBGPGR\n"+
        "         where SBGPGR.SIZEBILLINGGROUP_ID = SBG.SIZEBILLINGGROUP_ID)\n"+
        "   and not exists\n"+
        " (select 1 \n"+
        "          from SIZEDEFINITION SD\n"+
        "         where SD.SIZEBILLINGGROUP_ID = SBG.SIZEBILLINGGROUP_ID)\n";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, sizeBillingGroupID);
      rs = stmt.executeQuery();
      if(rs.next()){
        isSizeBillingGroupAlreadyInUse = false;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs,stmt);
    }
    return isSizeBillingGroupAlreadyInUse;
  }

/**
 * Method which Checks if the {@link SizeBillingGroup}
 * corresponding to sizeBillingGroupID given is
 * already in use within the productGroup
 * (used by a product size of a product of the productGroup)
 * @param sizeBillingGroupID {@link SizeBillingGroup} ID
 * @param productGroupID {@link ProductGroup} ID
 * @return boolean (true -> in use, false -> not used )
 * @throws ServerArchipelException when the sql request fails.
 */
  public boolean isSizeBillingGroupAlreadyInUseWithinProductGroup(long sizeBillingGroupID,
                                                                  long productGroupID)
         throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean isSizeBillingGroupAlreadyInUse = true;
    try {
      // A row comes back only when no product size of any product in the given product group uses
      // this group; otherwise the group counts as in use. A missing ID is also reported as in use.
      String sqlStatement =
        " select 1 \n"+
        "  from SIZEBILLINGGROUP SBG \n"+
        " where SBG.SIZEBILLINGGROUP_ID = ? \n"+
        "   and not exists \n"+
        " (select 1 \n"+
        "          from PRODUCT P, PRODUCTSIZE PS \n"+
        "         where P.PRODUCT_ID = PS.PRODUCT_ID \n"+
        "           and PS.SIZEBILLINGGROUP_ID = SBG.SIZEBILLINGGROUP_ID \n"+
        "           and P.PRODUCTGROUP_ID = ?) ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, sizeBillingGroupID);
      stmt.setLong(2, productGroupID);
      rs = stmt.executeQuery();
      if(rs.next()){
        isSizeBillingGroupAlreadyInUse = false;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs,stmt);
    }
    return isSizeBillingGroupAlreadyInUse;
  }
  
  @Override
  public String getDBColumnByProperty(String property){
    // Only the "STANDARD" property can be mapped to a column; any other name, including one with
    // different case, throws. A null property throws NullPointerException.
    if(property.equals("STANDARD")){
      return "STANDARD";
    }else{
      throw new IllegalArgumentException("Wrong property : "+property);
    }
  }
  
}
