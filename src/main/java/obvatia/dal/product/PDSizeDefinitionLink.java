package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/*************************************************************************/
/**
 * Responsible for the persistence for SizeDefinitionLink business object.
 */
/*************************************************************************/
@Repository
public class PDSizeDefinitionLink extends PersistenceDelegate<SizeDefinitionLink> {

  private final DescriptionObjectPDHelper pdDescriptionObject;

  @Autowired
  public PDSizeDefinitionLink(DescriptionObjectPDHelper pdDescriptionObject) {
      this.pdDescriptionObject = pdDescriptionObject;
      // The placeholder order here (ID, size definition, code, user, legacy code, timestamp) must
      // match the binding sequence in createOrStore.
      this.CREATE = "insert into SIZEDEFINITION_LINK ("+
								"sizedefinition_link_id, "+
								"sizedefinition_id, "+
								"code, "+
			                    "systemuser_id, "+             
			                    "legacysizecode, "+            
								"timestamp ) "+
                            "values (?, ?, ?, ?, ?, ?)";
      // The ID is the last placeholder, which createOrStore binds only when storing.
      this.STORE = "update SIZEDEFINITION_LINK set "+
      							"sizedefinition_id = ?, "+
								"code = ?, "+
			                    "systemuser_id = ?, "+
                                "legacysizecode = ?,  "+             
								"timestamp = ?  "+
                             " where sizedefinition_link_id = ?";
      // Column positions 2 to 6 are read by index in loadInfo, so this select list must keep its
      // order.
      this.LOAD = "select sizedefinition_link_id, "+
		                    "sizedefinition_id, "+
                            "code, "+
                            "systemuser_id, "+        	                                      
                            "legacysizecode, "+                   
                            "timestamp "+
                   " from SIZEDEFINITION_LINK"+
                 " where sizedefinition_link_id = ? ";
      this.REMOVE = "delete from SIZEDEFINITION_LINK where sizedefinition_link_id = ?";
  }

  @PostConstruct
  public void postConstruct() {
      // The description helper is bound to SIZEDEFINITION_LINK_DESC after injection and before it
      // is used by loadInfo.
      pdDescriptionObject.initialize("SIZEDEFINITION_LINK_DESC");
  }

  /*************************************************************************/
  /**
   * Get record(s) by criteria.
   * @param sc The selection criteria provided.
   * @return Collection of the object found.
   */
  /*************************************************************************/
  @Override
  public ArrayList<SizeDefinitionLink> getCollection(SelectionCriteria sc) throws ServerArchipelException{
    // -----------------------------------------------------------------------
    // Declarations.
    // -----------------------------------------------------------------------
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<SizeDefinitionLink> al = null;
    try {
      // ---------------------------------------------------------------------
      // Build the SQL statement and where clause.
      // ---------------------------------------------------------------------
      String sqlStatement = "SELECT * FROM "+
                                    "SIZEDEFINITION_LINK"+
                             " WHERE 0=0 ";
      String sqlWhere = this.getSQLWhere(sc);
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
      // ---------------------------------------------------------------------
      // Prepare the SQL statement.
      // ---------------------------------------------------------------------
      stmt = con.prepareStatement(sqlStatement);
      // ---------------------------------------------------------------------
      // Perform the binding if where clause provided.
      // ---------------------------------------------------------------------
      if (sqlWhere != null)
        this.doBindVariables(stmt,sc);
      // ---------------------------------------------------------------------
      // Execute statement.
      // ---------------------------------------------------------------------
      rs = stmt.executeQuery();
      // ---------------------------------------------------------------------
      // Load the ArrayList.
      // ---------------------------------------------------------------------
      al = new ArrayList<SizeDefinitionLink>(rs.getFetchSize());
      while (rs.next()){
        // -------------------------------------------------------------------
        // Instance to the object to be loaded.
        // -------------------------------------------------------------------
        long id = rs.getLong(1);
        SizeDefinitionLink sizedefinitionlink = new SizeDefinitionLink(id);
        sizedefinitionlink.setSystemUserID(rs.getLong("systemuser_id"));
        sizedefinitionlink.setTimestamp(rs.getTimestamp("timestamp"));
        al.add(sizedefinitionlink);
      }
    } catch (Exception e) {
		ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs,stmt);
    }
    return al;
  }

  /*************************************************************************/
  /**
   * Loads the object information.
   * @param stmt The created statement that is to be used to load the info.
   * @param po The output object to load the info to.
   */
  /*************************************************************************/
  @Override
  public void loadInfo(PreparedStatement stmt, SizeDefinitionLink po) throws Exception {
    // -----------------------------------------------------------------------
    // Declarations.
    // -----------------------------------------------------------------------
  	SizeDefinitionLink sizedefinitionlink = po;
    ResultSet rs = null;
    try {
      // ---------------------------------------------------------------------
      // Load the object from the database and place the data in the PO object.
      // ---------------------------------------------------------------------
      stmt.setLong(1, sizedefinitionlink.getID());
      rs = stmt.executeQuery();
      if (!rs.next()){
        // -------------------------------------------------------------------
        // Exception to inform the end user that no data was found with the PK.
        // -------------------------------------------------------------------
        throw new SQLException("","",1403);
      }
      // A null foreign key leaves the link with no size definition; wasNull is needed because
      // getLong returns 0 for SQL NULL.
      long id2 = rs.getLong(2);
      if (rs.wasNull()){
      	sizedefinitionlink.setSizeDefinition(null);
      } else {
      	sizedefinitionlink.setSizeDefinition(new SizeDefinition(id2));
      }
      sizedefinitionlink.setCode(rs.getString(3));
      sizedefinitionlink.setSystemUserID(rs.getLong(4));
      sizedefinitionlink.setLegacySizeCode(rs.getString(5));
      sizedefinitionlink.setTimestamp(rs.getTimestamp(6));
      // Descriptions come from a separate table through the helper, keyed by this link's ID.
      sizedefinitionlink.setAllDescriptions(pdDescriptionObject.loadDescriptions(sizedefinitionlink.getID()));
    } finally {
      DbUtils.close(rs);
    }
  }

  /*************************************************************************/
  /**
   * This method is responsible for the creation or the storing process.
   * @param stmt The PreparedStatement with the proper query to the database
   * @param po The PersistentObject instance to be created or stored
   * @param sysUserID The logged in user
   * @param createOperation indicates the operation to execute
   * @return the generated ID of the record created or zero when the operation was a store
   */
  /*************************************************************************/
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception{
    long id = 0L;
    int index = 1;
    SizeDefinitionLink sizedefinitionlink = (SizeDefinitionLink)po;
    if (createOperation){
      // -------------------------------------------------------------------
      // Get the next ID for the new record.
      // -------------------------------------------------------------------
	  id =  getTableNextID(Transaction.getConnection(),"SIZEDEFINITION_LINK");
      stmt.setLong(index++, id);
      po.setID(id);
    }
    if(sizedefinitionlink.getSizeDefinition() == null){
    	// An absent size definition is written as a SQL NULL rather than 0, which keeps loadInfo's
    	// wasNull check meaningful.
    	stmt.setNull(index++, Types.NUMERIC);
    } else { 		
        stmt.setLong(index++, sizedefinitionlink.getSizeDefinition().getID());
    }        
    stmt.setString(index++, sizedefinitionlink.getCode());
    stmt.setLong(index++, sysUserID);
    stmt.setString(index++, sizedefinitionlink.getLegacySizeCode());
    // The timestamp is always the current server time at the moment of writing.
    stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
    if (!createOperation){
      stmt.setLong(index++, po.getID());
    }
    int rows = stmt.executeUpdate();
    // A store that updates no row is reported with code 1403, the same code loadInfo uses for a
    // missing record.
    if (!createOperation && rows == 0){
      throw new SQLException("","",1403);
    }
    return id;
  }

  /*************************************************************************/
  /**
   * Creates a persistent record of the SizeDefinitionLink object provided.
   * This method calls the create operation
   * @param  stmt The PreparedStatement with the proper query to the database
   * @param  po The object to store.
   * @param sysUserID logged in user
   * @return the ID generated for the object record created
   */
  /*************************************************************************/
  @Override
  public long create(PreparedStatement stmt, SizeDefinitionLink po, long sysUserID) throws Exception{
    // Returns the ID that createOrStore generated.
    return createOrStore(stmt, po, sysUserID, true);
  }

  /*************************************************************************/
  /**
   * Stores a persistent record from the SizeDefinitionLink object provided.
   * This method calls the store method
   * @param  stmt The PreparedStatement with the proper query to the database
   * @param  po The object to store.
   * @param sysUserID logged in user
   */
  /*************************************************************************/
  @Override
  public void store(PreparedStatement stmt, SizeDefinitionLink po, long sysUserID)
  throws Exception{
    // The returned value is always 0 for a store and is ignored.
    createOrStore(stmt, po, sysUserID, false);
  }
}
