/*
 * Maps rows of PURGETABLE onto PurgeTable objects. Each row describes a table to purge: its name,
 * description, remark, WHERE clause, date field, hint, plant and business unit field names, commit
 * size, and the last user and timestamp. The constructor builds the SQL strings that the inherited
 * PersistenceDelegate code runs. readDataIntoObject is the shared reader used by getCollection and
 * loadInfo, and it is also used by PDPurgePlantConfig on joined rows. createOrStore binds both the
 * insert and the update, and getAvailableTablesForPlant lists or counts the tables that a plant
 * has not yet configured.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PurgeTable;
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

import org.springframework.stereotype.Repository;

@Repository
public class PDPurgeTable extends PersistenceDelegate<PurgeTable> {

  public PDPurgeTable() {
    // The ID comes first, followed by the eleven columns that readDataIntoObject reads in this
    // order, so adding a column means changing both places.
    TABLE_FIELDS = " PT.PURGETABLE_ID, PT.TABLENAME"
                   + ", PT.DESCRIPTION, PT.REMARK"
                   + ", PT.WHERECLAUSE, PT.DATEFIELDNAME"
                   + ", PT.HINT"
                   + ",  PT.PLANTFIELDNAME"
                   + ", PT.BUSINESSUNITFIELDNAME"
                   + ", PT.COMMITSIZE"
                   + ", PT.SYSTEMUSER_ID"
                   + ", PT.TIMESTAMP ";

    LOAD = " select " + TABLE_FIELDS + "  from PURGETABLE PT  where PT."
           + "PURGETABLE_ID = ? ";

    // The twelve placeholders follow this column list, with the new ID at position 1.
    CREATE = " insert into PURGETABLE  (PURGETABLE_ID"
             + ", TABLENAME, DESCRIPTION, "
             + "REMARK, WHERECLAUSE, DATEFIELDNAME, "
             + "HINT, "
             + "PLANTFIELDNAME, "
             + "BUSINESSUNITFIELDNAME, "
             + "COMMITSIZE, "
             + "SYSTEMUSER_ID"
             + ", TIMESTAMP) "
             + " values ( " + getParams(12) + " )";

    // The ID is the twelfth and last placeholder, matching the order in which createOrStore binds
    // for an update.
    STORE = " update PURGETABLE  set TABLENAME = ?" + ", "
            + "DESCRIPTION = ?" + ", REMARK = ?" + ", "
            + "WHERECLAUSE = ?" + ", DATEFIELDNAME = ?"
            + ", HINT = ?"
            + ", PLANTFIELDNAME = ?"
            + ", BUSINESSUNITFIELDNAME = ?"
            + ", COMMITSIZE = ?"
            + ", SYSTEMUSER_ID = ?"
            + ", TIMESTAMP = ? " + " where PURGETABLE_ID = ? ";

    REMOVE = " delete from PURGETABLE where PURGETABLE_ID = ? ";
  }

  @Override
  public int readDataIntoObject(ResultSet rs, PurgeTable po, int index, boolean loadAll) throws SQLException {
    PurgeTable purgetable = po;

    purgetable.setTableName(rs.getString(index++));

    purgetable.setDescription(rs.getString(index++));

    purgetable.setRemark(rs.getString(index++));

    purgetable.setWhereClause(rs.getString(index++));

    purgetable.setDateFieldName(rs.getString(index++));
    purgetable.setHint(rs.getString(index++));
    purgetable.setPlantFieldName(rs.getString(index++));
    purgetable.setBusinessUnitFieldName(rs.getString(index++));
    // getInt returns 0 for a NULL commit size, so a missing value and zero look the same.
    purgetable.setCommitSize(rs.getInt(index++));

    purgetable.setSystemUserID(rs.getLong(index++));
    purgetable.setTimestamp(rs.getTimestamp(index++));

    return index;
  }

  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String sqlStatement;
    PurgeTable purgetable = null;
    int index = 1;
    ArrayList al = null;

    try {
      sqlStatement = " select " + TABLE_FIELDS + " from PURGETABLE"
                     + " PT  where 0=0 ";

      String sqlWhere = getSQLWhere(sc);

      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }

      rs = stmt.executeQuery();

      index = 1;
      al = new ArrayList(rs.getFetchSize());
      while (rs.next()) {
        index = 1;
        purgetable = new PurgeTable(rs.getLong(index++));

        index = readDataIntoObject(rs, purgetable, index, false);
        al.add(purgetable);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        DbUtils.close(rs, stmt);
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return al;
  }

  @Override
  public void loadInfo(PreparedStatement stmt, PurgeTable po) throws Exception {
    int index = 1;
    PurgeTable purgetable = po;
    ResultSet rs = null;

    try {
      stmt.setLong(1, purgetable.getID());
      rs = stmt.executeQuery();

      if (rs.next()) {
        index = readDataIntoObject(rs, purgetable, 2, false);
      } else {
        // 1403: no data found
        throw new SQLException("", "", 1403);
      }
    } finally {
      DbUtils.close(rs);
    }
  }

  /**
   * On create, it takes the next PURGETABLE ID, stores it on the object and binds positions 1 to
   * 12. On store, it binds the eleven values at 1 to 11 and the ID at 12. It returns the new ID,
   * or 0 on store, and throws code 1403 when an update matches no row.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
  throws Exception {
    long id = 0;
    int index = 1;
    PurgeTable purgetable = (PurgeTable) po;

    if (createOperation) {
      try {
        //get next ID
        id = getTableNextID(Transaction.getConnection(), "PURGETABLE");
      } catch (Exception ex) {
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
      }
      purgetable.setID(id);

      stmt.setLong(1, purgetable.getID());
      index++;
    }

    stmt.setString(index++, purgetable.getTableName());
    stmt.setString(index++, purgetable.getDescription());
    stmt.setString(index++, purgetable.getRemark());
    stmt.setString(index++, purgetable.getWhereClause());
    stmt.setString(index++, purgetable.getDateFieldName());

    stmt.setString(index++, purgetable.getHint());
    stmt.setString(index++, purgetable.getPlantFieldName());
    stmt.setString(index++, purgetable.getBusinessUnitFieldName());
    stmt.setInt(index++, purgetable.getCommitSize());

    stmt.setLong(index++, sysUserID);
    // The timestamp comes from the server clock at call time, not from the object.
    stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

    if (!createOperation) {
      stmt.setLong(index++, po.getID());
    }

    int rows = stmt.executeUpdate();

    if (!createOperation && rows == 0) {
      throw new SQLException("", "", 1403);
    }

    return id;
  }

  @Override
  public long create(PreparedStatement stmt, PurgeTable po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, PurgeTable po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  /**
   * Selects purge tables that have no config row for the plant. With onlyCount, the list holds one
   * Integer; otherwise it holds PurgeTable objects with only the ID, name, description and remark
   * set, sorted by description.
   */
  public ArrayList getAvailableTablesForPlant(long plantID, boolean onlyCount) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    int idx;
    ArrayList ret = null;

    try {
      Connection con = Transaction.getConnection();

      sqlStatement = " SELECT " + (onlyCount ? " COUNT(pt.purgetable_id) "
                                 : " pt.purgetable_id"
                                   + ", pt.tablename"
                                   + ", pt.description"
                                   + ", pt.remark ") + "\n"
                     + " FROM purgetable pt\n"
                     + " WHERE NOT EXISTS (SELECT 1 FROM Purgeplantconfig ppc WHERE ppc.plant_id = ? AND ppc.purgetable_id = pt.purgetable_id) ";
      if (!onlyCount) {
        sqlStatement += " ORDER BY pt.description ";
      }

      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, plantID);

      rs = stmt.executeQuery();
      ret = new ArrayList<>();
      PurgeTable pt;

      while (rs.next()) {
        idx = 1;
        if (onlyCount) {
          ret.add(Integer.valueOf(rs.getInt(idx++)));
          // A COUNT query returns one row, so the loop stops after reading it.
          break;
        } else {
          pt = new PurgeTable(rs.getLong(idx++));
          pt.setTableName(rs.getString(idx++));
          pt.setDescription(rs.getString(idx++));
          pt.setRemark(rs.getString(idx++));

          ret.add(pt);
        }
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return ret;
  }

}
