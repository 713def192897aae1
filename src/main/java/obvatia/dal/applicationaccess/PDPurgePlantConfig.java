/*
 * Maps rows of PURGEPLANTCONFIG, which link a plant to a purge table with a number of weeks to
 * keep plus the last user and timestamp, onto PurgePlantConfig objects. The constructor fills the
 * SQL strings that the inherited PersistenceDelegate code runs, and readDataIntoObject is the
 * single column reader behind getCollection, loadInfo and getUnique. Its read order must therefore
 * match TABLE_FIELDS after the leading ID. getCollection also joins PURGETABLE and passes the
 * trailing columns on to pdPurgeTable. createOrStore binds both the insert and the update. The
 * remaining methods are direct queries keyed by plant.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PurgePlantConfig;
import obvatia.bl.applicationaccess.PurgeTable;
import obvatia.bl.plant.Plant;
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
public class PDPurgePlantConfig extends PersistenceDelegate<PurgePlantConfig> {

  /**
   * Used only by getCollection, to read the joined PURGETABLE columns into the PurgeTable already
   * attached to each config.
   */
  private PDPurgeTable pdPurgeTable;

  public PDPurgePlantConfig() {
    // The ID comes first and is read by each caller itself, so readDataIntoObject starts at the
    // column after it and reads the other five in this exact order.
    TABLE_FIELDS = " PPC.PURGEPLANTCONFIG_ID, PPC.PLANT_ID"
                 + ", PPC.PURGETABLE_ID"
                 + ", PPC.NUMBEROFWEEKSTOKEEP"
                 + ", PPC.SYSTEMUSER_ID"
                 + ", PPC.TIMESTAMP ";

    LOAD = " select " + TABLE_FIELDS + "  from PURGEPLANTCONFIG PPC  where PPC.PURGEPLANTCONFIG_ID"
           + " = ? ";

    // The six placeholders are bound by createOrStore in this column order, with the new ID at
    // position 1.
    CREATE = " insert into PURGEPLANTCONFIG  (PURGEPLANTCONFIG_ID"
             + ", PLANT_ID"
             + ", PURGETABLE_ID"
             + ", NUMBEROFWEEKSTOKEEP"
             + ", SYSTEMUSER_ID"
             + ", TIMESTAMP"
             + " )  values ( " + getParams(6) + " )";

    // The ID is the last placeholder here, which is why createOrStore binds it after the timestamp
    // on an update.
    STORE = " update PURGEPLANTCONFIG  set PLANT_ID = ?"
            + ", PURGETABLE_ID = ?"
            + ", NUMBEROFWEEKSTOKEEP = ?"
            + ", SYSTEMUSER_ID = ?"
            + ", TIMESTAMP = ? "
            + " where PURGEPLANTCONFIG_ID = ? ";

    REMOVE = " delete from PURGEPLANTCONFIG where PURGEPLANTCONFIG_ID"
             + " = ? ";

    // Reads the audit user and timestamp while locking the row with "for update", so the row stays
    // locked until the transaction ends.
    LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID"
                            + ", TIMESTAMP"
                            + " from PURGEPLANTCONFIG"
                            + " where PURGEPLANTCONFIG_ID = ?"
                            + " for update ";
  }

  @Override
  public int readDataIntoObject(ResultSet rs, PurgePlantConfig po, int index, boolean loadAll) throws SQLException {
    PurgePlantConfig purgeplantconfig = po;

    // Plant and PurgeTable get only their IDs here; loadDetails fills the purge table, and the
    // plant keeps just its ID.
    purgeplantconfig.setPlant(new Plant(rs.getLong(index++)));

    purgeplantconfig.setPurgeTable(new PurgeTable(rs.getLong(index++)));

    purgeplantconfig.setNumberOfWeeksToKeep(rs.getInt(index++));

    purgeplantconfig.setSystemUserID(rs.getLong(index++));
    purgeplantconfig.setTimestamp(rs.getTimestamp(index++));

    return index;
  }

  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String sqlStatement;
    PurgePlantConfig purgeplantconfig = null;
    int index = 1;
    ArrayList al = null;

    try {
      sqlStatement = " select  " + TABLE_FIELDS + " , "
                     + getGenericTableFields(PurgeTable.class)
                     + "  from PURGEPLANTCONFIG PPC, PURGETABLE PT "
                     + " where PPC.PURGETABLE_ID = PT.PURGETABLE_ID ";

      String sqlWhere = getSQLWhere(sc);

      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      sqlStatement += " ORDER BY PT.DESCRIPTION ";

      stmt = con.prepareStatement(sqlStatement);
      // Variables are bound only when getSQLWhere produced a clause, since otherwise the statement
      // has no placeholders.
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }

      rs = stmt.executeQuery();

      index = 1;
      // The fetch size only sets the list's initial capacity; the list still grows to hold every
      // row.
      al = new ArrayList(rs.getFetchSize());
      while (rs.next()) {
        index = 1;
        purgeplantconfig = new PurgePlantConfig(rs.getLong(index++));

        index = readDataIntoObject(rs, purgeplantconfig, index, false);
        // skip the purge table ID column, already read above
        index++;
        index = pdPurgeTable.readDataIntoObject(rs, purgeplantconfig.getPurgeTable(), index, false);
        al.add(purgeplantconfig);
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
  public void loadInfo(PreparedStatement stmt, PurgePlantConfig po) throws Exception {
    int index = 1;
    PurgePlantConfig purgeplantconfig = po;
    ResultSet rs = null;

    try {
      stmt.setLong(1, purgeplantconfig.getID());
      rs = stmt.executeQuery();

      if (rs.next()) {
        index = readDataIntoObject(rs, purgeplantconfig, 2, false);
      } else {
        // 1403: no data found
        throw new SQLException("", "", 1403);
      }
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public void loadDetails(PurgePlantConfig po) throws ServerArchipelException {
    PurgePlantConfig purgeplantconfig = po;
    this.genericLoadInfo(purgeplantconfig.getPurgeTable());
  }

  /**
   * On create, it fetches the next ID, stores it on the object and binds it at 1, so the data
   * columns start at 2; on store, the data starts at 1 and the ID goes last. For example, create
   * binds positions 1 to 6, while store binds positions 1 to 5 and then the ID at 6. It returns
   * the new ID on create and 0 on store. A store that changes no row throws code 1403. A null
   * plant or purge table throws NullPointerException when its ID is read.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
  throws Exception {
    long id = 0;
    int index = 1;
    PurgePlantConfig purgeplantconfig = (PurgePlantConfig) po;

    if (createOperation) {
      try {
        //get next ID
        id = getTableNextID(Transaction.getConnection(), "PURGEPLANTCONFIG");
      } catch (Exception ex) {
        // Any failure to get an ID is rethrown as an SQLException with a message from the resource
        // bundle, and the original is kept as the cause.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
      }
      purgeplantconfig.setID(id);

      stmt.setLong(1, purgeplantconfig.getID());
      index++;
    }

    stmt.setLong(index++, purgeplantconfig.getPlant().getID());
    stmt.setLong(index++, purgeplantconfig.getPurgeTable().getID());
    stmt.setInt(index++, purgeplantconfig.getNumberOfWeeksToKeep());

    stmt.setLong(index++, sysUserID);
    // The stored timestamp is the server clock at the time of the call, not the timestamp held by
    // the object.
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
  public long create(PreparedStatement stmt, PurgePlantConfig po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, PurgePlantConfig po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  @Override
  public String getDBColumnByProperty(String property) {
    String dbColumnName = null;

    if (property.equals("purgePlantConfig.plant")) {
      dbColumnName = "PPC.PLANT_ID";
    } else if (property.equals("purgePlantConfig.purgeTable")) {
      dbColumnName = "PPC.PURGETABLE_ID";
    } else if (property.equals("purgePlantConfig.numberOfWeeksToKeep")) {
      dbColumnName = "PPC.NUMBEROFWEEKSTOKEEP";
    } else {
      throw new IllegalArgumentException("Wrong property : " + property);
    }

    return dbColumnName;
  }

  /**
   * Lists every plant except the given one. The active flag is reused to mean "has at least one
   * purge config row": a count of 3 gives true and 0 gives false.
   */
  public ArrayList getAllPlantsForCopyPurgeConfiguration(long plantIdToBeExcluded) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    int idx;
    ArrayList ret = null;

    try {
      Connection con = Transaction.getConnection();

      sqlStatement = " SELECT p.plant_id, p.code, p.name \n "
                     + "       , (SELECT COUNT(1) FROM purgeplantconfig ppc WHERE ppc.plant_id = p.plant_id) \n"
                     + " FROM plant p \n"
                     + " WHERE p.plant_id <> ? ";

      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, plantIdToBeExcluded);

      rs = stmt.executeQuery();
      ret = new ArrayList<>();
      Plant plant = null;

      while (rs.next()) {
        idx = 1;
        plant = new Plant(rs.getLong(idx++));
        plant.setCode(rs.getString(idx++));
        plant.setName(rs.getString(idx++));
        int cnt = rs.getInt(idx++);
        plant.setActive(cnt > 0);
        ret.add(plant);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return ret;
  }

  /**
   * Removes every config row of the plant in one statement; the affected row count is ignored, so
   * a plant with no rows is not an error.
   */
  public void deleteAllConfigurationsForPlant(long plantId) throws ServerArchipelException {
    PreparedStatement stmt = null;

    try {
      Connection con = Transaction.getConnection();

      stmt = con.prepareStatement("DELETE purgeplantconfig WHERE plant_id = ?");
      stmt.setLong(1, plantId);

      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Looks up the config for one plant and purge table pair and returns null when no row matches;
   * if several rows match, only the first is read.
   */
  public PurgePlantConfig getUnique(long plantId, long purgeTableId) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    int idx;
    PurgePlantConfig ppc = null;

    try {
      Connection con = Transaction.getConnection();

      sqlStatement = " SELECT " + TABLE_FIELDS +
                     " FROM Purgeplantconfig ppc" +
                     " WHERE ppc.plant_id = ?" +
                     " AND ppc.purgetable_id = ? ";

      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, plantId);
      stmt.setLong(idx++, purgeTableId);

      rs = stmt.executeQuery();

      if (rs.next()) {
        idx = 1;
        ppc = new PurgePlantConfig(rs.getLong(idx++));

        // Reading starts at 2 because the ID at column 1 was already passed to the constructor.
        readDataIntoObject(rs, ppc, idx, false);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return ppc;
  }
}
