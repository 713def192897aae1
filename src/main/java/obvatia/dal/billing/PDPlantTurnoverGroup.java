/*
 * Maps plant-specific commission percentages for turnover groups to PLANTTURNOVERGROUP rows keyed
 * by plant ID and turnover group ID. The constructor sets the CREATE, STORE, LOAD and REMOVE SQL
 * on the PersistenceDelegate base. create and store bind and run a statement they are given,
 * through the shared createOrStore. Further methods run their own queries on the connection from
 * Transaction. These remove a plant's group, optionally together with employee links, test for
 * employee links, and read one percentage.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.PlantTurnoverGroup;
import obvatia.bl.billing.TurnoverGroup;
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
public class PDPlantTurnoverGroup extends PersistenceDelegate<PlantTurnoverGroup> {

  public PDPlantTurnoverGroup() {
    // Placeholder order matters: CREATE binds both keys first, STORE binds them last, and REMOVE
    // binds the plant ID, then the turnover group ID.
    CREATE = "insert into PLANTTURNOVERGROUP (plant_id, " +
        "turnovergroup_id, commissionpercentage, systemuser_id, timestamp) values (?, " +
        "?, ?, ?, ?)";
    STORE = "update PLANTTURNOVERGROUP set commissionpercentage = ?, systemuser_id = ?, timestamp = ?  " +
        " where plant_id = ? and turnovergroup_id = ?";
    LOAD = "select plant_id, turnovergroup_id, commissionpercentage, systemuser_id, timestamp " +
        "from PLANTTURNOVERGROUP where plant_id = ? and turnovergroup_id = ? ";
    REMOVE = "delete from PLANTTURNOVERGROUP where plant_id = ? and turnovergroup_id = ?";
  }

  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    try {
      // 0=0 lets an optional criteria fragment be appended with AND; there is no ORDER BY, so row
      // order is whatever the database returns.
      String sqlStatement = "SELECT PLANT_ID,TURNOVERGROUP_ID,COMMISSIONPERCENTAGE,SYSTEMUSER_ID,TIMESTAMP FROM PLANTTURNOVERGROUP WHERE 0=0 ";
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement += " AND " + sqlWhere;
      }
      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }

      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());
      while (rs.next()) {
      long id = rs.getLong(1);

        // Column 1, the plant ID, serves both as the constructor argument and as the plant
        // reference; the turnover group built from column 2 is then filled by genericLoadInfo.
        PlantTurnoverGroup plantturnovergroup = new PlantTurnoverGroup(id);

        plantturnovergroup.setPlant(new Plant(id));
        plantturnovergroup.setTurnoverGroup(new TurnoverGroup(rs.getLong(2)));
        plantturnovergroup.setCommissionPercentage(rs.getDouble(3));
        plantturnovergroup.setSystemUserID(rs.getLong(4));
        plantturnovergroup.setTimestamp(rs.getTimestamp(5));

        genericLoadInfo(plantturnovergroup.getTurnoverGroup());
        al.add(plantturnovergroup);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }

    return al;
  }

  @Override
  public void loadInfo(PreparedStatement stmt, PlantTurnoverGroup po) throws Exception {
    ResultSet rs = null;
    try {
      PlantTurnoverGroup plantturnovergroup = po;
      stmt.setLong(1, plantturnovergroup.getPlant().getID());
      stmt.setLong(2, plantturnovergroup.getTurnoverGroup().getID());

      rs = stmt.executeQuery();

      if (!rs.next()) {
        throw new SQLException("", "", 1403);
      }

      plantturnovergroup.setCommissionPercentage(rs.getDouble(3));
      plantturnovergroup.setSystemUserID(rs.getLong(4));
      plantturnovergroup.setTimestamp(rs.getTimestamp(5));
    }
    finally {
      DbUtils.close(rs);
    }
  }

  /**
   * Example bind order: an insert sets plant(1), group(2), percentage(3), user(4), time(5); an
   * update sets percentage(1), user(2), time(3), then plant(4) and group(5).
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
      throws Exception {
    PlantTurnoverGroup plantturnovergroup = (PlantTurnoverGroup)po;

    int index = 1;

    if (createOperation) {
      stmt.setLong(index++, plantturnovergroup.getPlant().getID());
      stmt.setLong(index++, plantturnovergroup.getTurnoverGroup().getID());
    }

    stmt.setDouble(index++, plantturnovergroup.getCommissionPercentage());
    stmt.setLong(index++, sysUserID);
    // The current time is always stored, whatever timestamp the object holds.
    stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

    if (!createOperation) {
      stmt.setLong(index++, plantturnovergroup.getPlant().getID());
      stmt.setLong(index++, plantturnovergroup.getTurnoverGroup().getID());
    }
    int rows = stmt.executeUpdate();
    // Only updates check the row count; zero rows is reported as code 1403.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", 1403);
    }
    return plantturnovergroup.getPlant().getID();
  }

  @Override
  public long create(PreparedStatement stmt, PlantTurnoverGroup po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, PlantTurnoverGroup po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  /**
   * Deletes one plant/group row and fails with code 1403 if none existed; the employee-link delete
   * runs only after that succeeds.
   */
  public void removePlantTurnoverGroup(long plantID, long turnoverGroupID, boolean bDeleteEmpTurnOverGroup) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try {
      stmt = con.prepareStatement(REMOVE);
      stmt.setLong(1, plantID);
      stmt.setLong(2, turnoverGroupID);

      int rows = stmt.executeUpdate();
      if (rows == 0) {
        throw new SQLException("", "", 1403);
      }
      if (bDeleteEmpTurnOverGroup) {
        // The first statement is closed before the variable is reused, because the finally block
        // closes only the last statement.
        stmt.close();
        stmt = con.prepareStatement(
                "DELETE FROM EMPLOYEETURNOVERGROUP WHERE TURNOVERGROUP_ID = ?");
        stmt.setLong(1, turnoverGroupID);
        stmt.executeUpdate();
      }

    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        // A failure while closing also goes to the handler.
        DbUtils.close(stmt);
      }
      catch (Exception e1) {
        ExceptionHandlerServer.handle(e1);
      }
    }
  }

  @Override
  public String getDBColumnByProperty(String property) {
    if (property.equals("plant")) return "PLANT_ID";
    else throw new IllegalArgumentException("Wrong property : " + property);
  }

  /**
   * true when at least one EMPLOYEETURNOVERGROUP row references the group; false when none exist,
   * and also after a handled exception.
   */
  public boolean hasEmployeeTurnOverGroup(long turnoverGroupID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean hasEmpl = false;

    try {
      String sqlStatement =
          "SELECT EMPLOYEE_ID FROM EMPLOYEETURNOVERGROUP WHERE TURNOVERGROUP_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, turnoverGroupID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        hasEmpl = true;
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return hasEmpl;
  }

  /**
   * Returns the commission percentage for one plant/group pair, or 0 when no row exists, which a
   * caller cannot tell apart from a stored 0.
   */
  public double getPergentageForTurnoverPlant(long turnoverGroupID, long plantID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    double result = 0;

    try {
      String sqlStatement =
          "select ptg.commissionpercentage\n" +
          "  from plantturnovergroup ptg\n" +
          " where ptg.turnovergroup_id = ?\n" +
          "   and ptg.plant_id = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, turnoverGroupID);
      stmt.setLong(2, plantID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getDouble(1);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }

}
