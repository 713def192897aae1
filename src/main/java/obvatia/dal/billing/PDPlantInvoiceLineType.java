/*
 * Maps per-plant invoice line type settings (sequence number, suppress-printing flag,
 * price-increase message) to PLANTINVOICELINETYPE rows keyed by plant ID and invoice line type ID.
 * The constructor hands insert, update and delete SQL to the PDPOSequence base and sets LOAD.
 * create, store and remove receive an already prepared statement and only bind and execute it,
 * with create and store sharing createOrStore. Reads go through getCollection for filtered lists
 * and loadInfo for one row. Two further queries look up settings by invoice line type TYPE for the
 * plant of the session's current business unit.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOSequence;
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
public class PDPlantInvoiceLineType extends PDPOSequence<PlantInvoiceLineType> {

  public PDPlantInvoiceLineType() {
    // The placeholder order of these statements fixes the bind order in createOrStore: the insert
    // takes both keys first, the update takes them last, and the delete takes only the two keys.
    super(
        "insert into PLANTINVOICELINETYPE " +
            "(PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER, SUPPRESSPRINTING, SYSTEMUSER_ID, TIMESTAMP, PRICEINCREASEMESSAGE) " +
            "values (?, ?, ?, ?, ?, ?, ?)",
        "update PLANTINVOICELINETYPE " +
            "set SEQUENCENUMBER = ?, SUPPRESSPRINTING = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, PRICEINCREASEMESSAGE = ?  " +
            " where PLANT_ID = ? and INVOICELINETYPE_ID = ?",
        "delete from PLANTINVOICELINETYPE where PLANT_ID = ? and INVOICELINETYPE_ID = ?");

    // LOAD is assigned after the super call and is bound in loadInfo with the plant ID, then the
    // invoice line type ID.
    LOAD = "select PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER, SUPPRESSPRINTING, SYSTEMUSER_ID, TIMESTAMP, PRICEINCREASEMESSAGE " +
        "from PLANTINVOICELINETYPE where PLANT_ID = ? and INVOICELINETYPE_ID = ? ";
  }

  @Override
  public void load(PlantInvoiceLineType obj) throws ServerArchipelException {
    loadInfo(obj);
  }

  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    try {
      // 0=0 is always true, so a criteria fragment can be appended with "and" or left off
      // entirely; ordering by SEQUENCENUMBER returns the list in sequence order.
      String sqlStatement = "select PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER, SUPPRESSPRINTING, SYSTEMUSER_ID, TIMESTAMP, PRICEINCREASEMESSAGE from PLANTINVOICELINETYPE where 0=0 ";
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement += " and " + sqlWhere;
      }
      sqlStatement += " order by SEQUENCENUMBER ";
      stmt = con.prepareStatement(sqlStatement);
      // Values are bound only when a fragment was added, because without one the statement has no
      // placeholders.
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }

      rs = stmt.executeQuery();
      // The fetch size serves only as the initial capacity; the list grows as rows are added.
      al = new ArrayList(rs.getFetchSize());
      while (rs.next()) {
      long id = rs.getLong(1);
      long idLineType = rs.getLong(2);

        // The object is built from the line type ID (column 2), while the plant and line type
        // references hold only IDs until genericLoadInfo fills the line type.
        PlantInvoiceLineType plantinvoicelinetype = new PlantInvoiceLineType(idLineType);

        plantinvoicelinetype.setPlant(new Plant(id));
        plantinvoicelinetype.setInvoiceLineType(new InvoiceLineType(idLineType));
        plantinvoicelinetype.setSequenceNumber(rs.getShort(3));
        plantinvoicelinetype.setSuppressPrinting(rs.getInt(4));
        plantinvoicelinetype.setSystemUserID(rs.getLong(5));
        plantinvoicelinetype.setTimestamp(rs.getTimestamp(6));
        plantinvoicelinetype.setPriceIncreaseMessage(rs.getString(7));

        // This runs one extra load per row, so a list of 20 rows issues 20 further reads of the
        // line type.
        genericLoadInfo(plantinvoicelinetype.getInvoiceLineType());
        al.add(plantinvoicelinetype);
      }
    }
    catch (Exception e) {
      // If the handler returns instead of throwing, al is null when the failure came before
      // allocation, or partly filled otherwise.
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }

    return al;
  }

  @Override
  public void loadInfo(PlantInvoiceLineType po) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      stmt = con.prepareStatement(LOAD);
      PlantInvoiceLineType plantinvoicelinetype = po;
      stmt.setLong(1, plantinvoicelinetype.getPlant().getID());
      stmt.setLong(2, plantinvoicelinetype.getInvoiceLineType().getID());

      rs = stmt.executeQuery();
      if (!rs.next()) {
        // A missing row becomes an SQLException with vendor code 1403, which the catch below
        // passes to the handler.
        throw new SQLException("", "", 1403);
      }

      plantinvoicelinetype.setSequenceNumber(rs.getShort(3));
      plantinvoicelinetype.setSuppressPrinting(rs.getInt(4));
      plantinvoicelinetype.setSystemUserID(rs.getLong(5));
      plantinvoicelinetype.setTimestamp(rs.getTimestamp(6));
      plantinvoicelinetype.setPriceIncreaseMessage(rs.getString(7));
    }
    catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }

  }

  /**
   * For an insert the bind order is parentID(1), line type ID(2), sequence(3), suppress(4),
   * user(5), time(6), message(7); for an update it is sequence(1) through message(5), then
   * parentID(6) and line type ID(7).
   */
  public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID,
                            boolean createOperation) throws SQLException {
    PlantInvoiceLineType plantinvoicelinetype = (PlantInvoiceLineType)po;

    int index = 1;

    if (createOperation) {
      stmt.setLong(index++, parentID);
      stmt.setLong(index++, plantinvoicelinetype.getInvoiceLineType().getID());
    }

    stmt.setShort(index++, plantinvoicelinetype.getSequenceNumber());
    stmt.setInt(index++, plantinvoicelinetype.getSuppressPrinting());
    stmt.setLong(index++, sysUserID);
    // The stored timestamp is always the current time; the object's own timestamp is never
    // written.
    stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
    stmt.setString(index++, plantinvoicelinetype.getPriceIncreaseMessage());

    if (!createOperation) {
      stmt.setLong(index++, parentID);
      stmt.setLong(index++, plantinvoicelinetype.getInvoiceLineType().getID());
    }

    int rows = stmt.executeUpdate();
    // For an update, zero affected rows means no row had this key, reported with code 1403; for an
    // insert the row count is not checked.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", 1403);
    }
    // The returned value comes from the object's plant, not from parentID.
    return plantinvoicelinetype.getPlant().getID();
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, PlantInvoiceLineType po, long sysUserID)
      throws SQLException {
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, PlantInvoiceLineType po, long sysUserID)
      throws SQLException {
    createOrStore(stmt, parentID, po, sysUserID, false);
  }

  @Override
  public void remove(PreparedStatement stmt, long plantID, PlantInvoiceLineType po) throws SQLException {
    // The plant key comes from the plantID argument, not from the object's plant.
    stmt.setLong(1, plantID);
    stmt.setLong(2, po.getInvoiceLineType().getID());

    int rows = stmt.executeUpdate();
    if (rows == 0) {
      throw new SQLException("", "", 1403);
    }
  }

  @Override
  public String getDBColumnByProperty(String property) {
     // Only "plant" maps to a column; any other name throws, and a null name fails on the equals
     // call.
     if (property.equals("plant")) return "PLANT_ID";
    else throw new IllegalArgumentException("Wrong property : " + property);
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    PlantInvoiceLineType pilt = (PlantInvoiceLineType)po;
    // The message is the bundle text for "msgPlantInvoiceLineType" followed by the invoice line
    // type code.
    return getResourceBundle().getString("msgPlantInvoiceLineType") + " " + pilt.getInvoiceLineType().getCode();
  }

  @Override
  protected long getParentID(PersistentObject po) {
    PlantInvoiceLineType pilt = (PlantInvoiceLineType)po;
    return pilt.getPlant().getID();
  }

  @Override
  public ArrayList loadAll(long parentID) throws ServerArchipelException {
	return null;
  }

  /**
   * Answers whether the current business unit's plant has at least one row whose invoice line type
   * has the given TYPE.
   */
  public boolean isInvoiceLineTypeDefinedPerPlant(int type) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement = "select 1 from PLANTINVOICELINETYPE, INVOICELINETYPE\n" +
          "where INVOICELINETYPE.INVOICELINETYPE_ID = PLANTINVOICELINETYPE.INVOICELINETYPE_ID and\n" +
          "PLANT_ID = ? and INVOICELINETYPE.TYPE = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, getSession().getCurrentBusinessUnit().getPlant().getID());
      stmt.setInt(2, type);
      rs = stmt.executeQuery();
      // true as soon as a first row exists; later rows are not read.
      return rs.next();
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    // Reached only when the handler returns after an exception.
    return false;
  }

  public Integer getPlantInvoiceLineTypeSequence(int type) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      // Without a current business unit or plant, null is returned before any query runs.
      if (getSession().getCurrentBusinessUnit() == null || getSession().getCurrentBusinessUnit().getPlant() == null)
        return null;

      String sqlStatement =
          "SELECT PLANTINVOICELINETYPE.SEQUENCENUMBER " +
              "FROM PLANTINVOICELINETYPE, INVOICELINETYPE  " +
              "WHERE INVOICELINETYPE.INVOICELINETYPE_id = PLANTINVOICELINETYPE.INVOICELINETYPE_ID " +
              "AND PLANT_ID = ? " +
              "AND INVOICELINETYPE.TYPE = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, getSession().getCurrentBusinessUnit().getPlant().getID());
      stmt.setInt(2, type);
      rs = stmt.executeQuery();
      if (!rs.next()) return null;
      // The SHORT column is widened to Integer; the query has no ordering, so if several rows
      // match, whichever comes first is used.
      return Integer.valueOf(rs.getShort(1));
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }
}
