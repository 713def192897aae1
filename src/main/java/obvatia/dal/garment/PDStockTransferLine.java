/*
 * Maps stock transfer lines to and from the STOCKTRANSFERLINE table for the inherited persistence
 * framework, which uses the LOAD, CREATE, STORE and REMOVE statements set in the constructor and
 * calls back into loadInfo, create and store with prepared statements. Full rows are read through
 * fromRSToStockTransferLine, which depends on the column order of LOAD_ALL. Full-row writes go
 * through createOrStore, whose bind order must follow CREATE and STORE. Beyond plain CRUD, the
 * class filters lines by selection criteria, adjusts shipped, accepted and rejected quantities for
 * push orders and purchase order lines, and builds a list of pending lines for receiving that
 * joins headers, work orders and unique items. Statements run on the connection from
 * Transaction.getConnection(), and most methods pass errors to ExceptionHandlerServer instead of
 * throwing them.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean. The SQL strings are built once in the constructor, and
 * none of the methods shown change them afterwards.
 */
@Repository
public class PDStockTransferLine extends PersistenceDelegate<StockTransferLine> {

    /**
     * Selects the columns in exactly the order fromRSToStockTransferLine reads them, so a column
     * added here must be added there at the same position. TIMESTAMP is not selected. The trailing
     * where 0=0 lets every filter be appended as an AND clause, as LOAD and getCollection do.
     */
    private final String LOAD_ALL =" select STOCKTRANSFERLINE_ID, "+
                                           "STOCKTRANSFERHEADER_ID, "+
                                           "SOURCESTOCKROOMLOCATION_ID, "+
                                           "PRODUCT_LINK_ID, "+
                                           " SIZEDEFINITION_LINK_ID, "+
                                           "QUALITYGRADE_ID, "+
                                           "UNIQUELYCODED, "+
                                           "CUSTOMER_LINK_ID, "+
                                           " CUSTOMEROWNED, "+
                                           "PIECEVALUE_CURRENCY_ID, "+
                                           "QTYSHIPPED, "+
                                           "PIECEVALUE, "+
                                           " QTYACCEPTED, "+
                                           "SHIPPINGUSER_ID, "+
                                           "ACCEPTINGUSER_ID, "+
                                           "REJECTINGUSER_ID, "+
                                           " QTYREJECTED, "+
                                           "SYSTEMUSER_ID, "+
                                           "PURCHASEORDERLINE_ID " +
                                " from STOCKTRANSFERLINE " +
                                " where 0=0 ";
       
    /**
     * Fills the inherited statement fields. LOAD binds the line ID as its only parameter, after
     * the always-true base condition.
     */
    public PDStockTransferLine() {
        LOAD = LOAD_ALL + " and STOCKTRANSFERLINE_ID = ? ";
        // Twenty columns and twenty placeholders from getParams. createOrStore binds them in this
        // order, with the new ID first and TIMESTAMP taken from the clock.
        CREATE = " insert into STOCKTRANSFERLINE ( "+  
                          "STOCKTRANSFERLINE_ID, "+		  
                          "STOCKTRANSFERHEADER_ID, "+  
                          "SOURCESTOCKROOMLOCATION_ID, "+  
                          "PRODUCT_LINK_ID, "+  
                          " SIZEDEFINITION_LINK_ID, "+  
                          "QUALITYGRADE_ID, "+  
                          "UNIQUELYCODED, "+  
                          "CUSTOMER_LINK_ID, "+  
                          " CUSTOMEROWNED, "+  
                          "PIECEVALUE_CURRENCY_ID, "+  
                          "QTYSHIPPED, "+  
                          "PIECEVALUE, "+  
                          " QTYACCEPTED, "+  
                          "SHIPPINGUSER_ID, "+  
                          "ACCEPTINGUSER_ID, "+  
                          "REJECTINGUSER_ID, "+  
                          " QTYREJECTED, "+  
                          "SYSTEMUSER_ID, "+		  
                          "TIMESTAMP, "+		  
                          "PURCHASEORDERLINE_ID "+		  
                          ") values ( "+ getParams(20)+" ) ";
        // Nineteen SET columns followed by the ID in the WHERE clause, twenty parameters in all.
        // createOrStore binds the ID last for this statement, whereas for CREATE it comes first.
        STORE = " update STOCKTRANSFERLINE "+ 
                          " set  STOCKTRANSFERHEADER_ID = ?, "+ 
                          " SOURCESTOCKROOMLOCATION_ID = ?, "+ 
                          " PRODUCT_LINK_ID = ?,  "+
                          " SIZEDEFINITION_LINK_ID = ?, "+ 
                          " QUALITYGRADE_ID = ?, "+ 
                          " UNIQUELYCODED = ?, "+ 
                          " CUSTOMER_LINK_ID = ?,  "+
                          " CUSTOMEROWNED = ?, "+ 
                          " PIECEVALUE_CURRENCY_ID = ?, "+ 
                          " QTYSHIPPED = ?, "+ 
                          " PIECEVALUE = ?,  "+
                          " QTYACCEPTED = ?, "+ 
                          " SHIPPINGUSER_ID = ?, "+ 
                          " ACCEPTINGUSER_ID = ?, "+
                          " REJECTINGUSER_ID = ?,  "+
                          " QTYREJECTED = ?, "+ 
                          " SYSTEMUSER_ID  = ?,"+  
                          " TIMESTAMP = ?,"+ 
                          " PURCHASEORDERLINE_ID = ? "+
                          " where STOCKTRANSFERLINE_ID = ? ";             
        REMOVE = "delete from STOCKTRANSFERLINE where STOCKTRANSFERLINE_ID = ?";

    }

    /**
     * Binds the object's ID into the prepared LOAD statement and fills that same object in place.
     * A missing row raises SQLException with vendor code 1403, the same code createOrStore uses
     * for an update that hits no row. Only the result set is closed here, because the statement
     * belongs to the caller.
     */
    @Override
    public void loadInfo(PreparedStatement stmt,StockTransferLine po) throws Exception
    {
        stmt.setLong(1, po.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                StockTransferLine stl = po;
                fromRSToStockTransferLine(rs, stl);
            }
            else
             throw new SQLException("", "", 1403);
        }
        finally{
           DbUtils.close(rs);
        }
    }

    /**
     * Loads the referenced objects in full via genericLoadInfo, in place of the ID-only stubs set
     * by fromRSToStockTransferLine. Header, product, size, grade and currency are loaded without
     * checks because the mapper always creates them. Source location, customer and shipping user
     * are null when their column was null, hence the checks. Accepting and rejecting users, system
     * user and purchase order line stay as stubs.
     */
    @Override
    public void loadDetails(StockTransferLine po) throws ServerArchipelException {
        StockTransferLine stl = po;
        genericLoadInfo(stl.getStockTransferHeader());
        if (stl.getSourceStockroomLocation()!=null)
            genericLoadInfo(stl.getSourceStockroomLocation());
        genericLoadInfo(stl.getProductLink());
        genericLoadInfo(stl.getSizeDefinitionLink());
        genericLoadInfo(stl.getQualityGrade());
        if (stl.getCustomerLink()!=null)
            genericLoadInfo(stl.getCustomerLink());
        genericLoadInfo(stl.getPieceValueCurrency());
        if (stl.getShippingUser()!=null)
            genericLoadInfo(stl.getShippingUser());
    }

    /**
     * Builds a query on LOAD_ALL by appending one clause per recognised field in the criteria.
     * Bind values are collected in the same order, so placeholders and params stay aligned. Field
     * names that match no branch are ignored. Example: STOCKTRANSFERHEADER_ID=5 and
     * PRODUCT_LINK_ID=7 give two AND clauses bound to 5 and 7. If ExceptionHandlerServer.handle
     * returns, the caller gets the list built so far, or null when the failure came before the
     * query ran.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        String sql = LOAD_ALL;
        ArrayList<Object> params = new ArrayList<Object>();
        try{
            if (sc != null) 
            {
                int noOfCond = sc.getNoConditions();
                for (int i=0; i<noOfCond; i++) 
                {
                    if (sc.getField(i).equals("STOCKTRANSFERHEADER_ID")) {
                        sql += " AND STOCKTRANSFERHEADER_ID = ? ";
                        params.add(sc.getValue(i));
                    }
                    // Matches lines of every header that shares the internal purchase order of the
                    // given header, so lines of sibling transfers on that purchase order are
                    // returned too. The subquery correlates on the outer STOCKTRANSFERLINE table.
                    if (sc.getField(i).equals("sth.INTERNALPURCHASEORDERHEADER_ID")) {
                        sql += " AND STOCKTRANSFERHEADER_ID in "+
                        "(    Select sth.stocktransferheader_id\n"+
                             "    from stocktransferheader sthint, stocktransferheader sth\n"+
                             "   where sth.stocktransferheader_id = STOCKTRANSFERLINE.Stocktransferheader_Id \n"+
                             "   and sthint.INTERNALPURCHASEORDERHEADER_ID = sth.INTERNALPURCHASEORDERHEADER_ID\n" +
                             "    and sthint.stocktransferheader_id =  ?  ) ";
                        params.add(sc.getValue(i));
                    }
                    if (sc.getField(i).equals("PRODUCT_LINK_ID")) {
                        sql += " AND PRODUCT_LINK_ID = ? ";
                        params.add(sc.getValue(i));
                    }
                    if (sc.getField(i).equals("SIZEDEFINITION_LINK_ID")) {
                        sql += " AND SIZEDEFINITION_LINK_ID = ? ";
                        params.add(sc.getValue(i));
                    }
                    if (sc.getField(i).equals("QUALITYGRADE_ID")) {
                        sql += " AND QUALITYGRADE_ID = ? ";
                        params.add(sc.getValue(i));
                    }
                    // For an is comparison no parameter is bound. getNullComparison returns only
                    // fixed text, so the criteria value itself never enters the SQL string. Any
                    // other operator is treated as equality.
                    if (sc.getField(i).equals("CUSTOMER_LINK_ID")) {
                        // relational operator 13 selects an "is" comparison
                        if (sc.getRelOperator(i)==13)
                            sql += " AND CUSTOMER_LINK_ID is " + getNullComparison(sc.getValue(i)) + " ";
                        else {
                            sql += " AND CUSTOMER_LINK_ID = ? ";
                            params.add(sc.getValue(i));
                        }
                    }
                    if (sc.getField(i).equals("CUSTOMEROWNED")) {
                        sql += " AND CUSTOMEROWNED = ? ";
                        // The value is bound in its String.valueOf form, so it must already be Y
                        // or N to match the text createOrStore writes.
                        params.add(String.valueOf(sc.getValue(i)));
                    }
                    if (sc.getField(i).equals("UNIQUELYCODED")) {
                        sql += " AND UNIQUELYCODED = ? ";
                        params.add(sc.getValue(i));
                    }
                    // A pseudo-field whose value is unused. It sorts ascending by outstanding
                    // quantity, e.g. shipped 10, accepted 4 and rejected 1 sorts as 5, and binds
                    // nothing.
                    if (sc.getField(i).equals("order by QTYSHIPPED - (QTYACCEPTED + QTYREJECTED)")) {
                        sql += " order by QTYSHIPPED - (QTYACCEPTED + QTYREJECTED)";
                    }
                }
            }
            stmt = con.prepareStatement(sql);
            // Null values are bound as SQL NULL with NUMERIC type, since setObject has no type to
            // infer from null.
            for (int p = 0; p < params.size(); p++) {
                if (params.get(p) == null)
                    stmt.setNull(p + 1, java.sql.Types.NUMERIC);
                else
                    stmt.setObject(p + 1, params.get(p));
            }
            rs = stmt.executeQuery();
            // The fetch size only sets the initial capacity. The list grows as rows are added.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // Each row gets a fresh line with placeholder ID -1, which the mapper overwrites
                // with the stored ID.
                StockTransferLine stl = new StockTransferLine(-1);
                fromRSToStockTransferLine(rs, stl);
                al.add(stl);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return al;
        }
        finally{
           DbUtils.close(rs,stmt);
        }
        return al;
    }

    /**
     * Accepts null, or text equal to null or not null, ignoring case, surrounding spaces and
     * repeated inner spaces, and returns a fixed literal. Example: " Not   NULL " is trimmed,
     * collapsed to "Not NULL" and returns "not null". Anything else, such as "5", throws
     * IllegalArgumentException, which getCollection passes to its exception handler.
     */
    private static String getNullComparison(Object value) {
        String text = (value == null) ? "null" : value.toString().trim();
        if (text.equalsIgnoreCase("null"))
            return "null";
        if (text.replaceAll("\\s+", " ").equalsIgnoreCase("not null"))
            return "not null";
        throw new IllegalArgumentException("Wrong value for is comparison : " + value);
    }

    /**
     * Delegates to createOrStore in create mode. The returned value is the newly allocated ID,
     * which is also set on the object.
     */
    @Override
    public long create(PreparedStatement stmt,StockTransferLine po,long sysUserID) throws Exception
    {
        return createOrStore(stmt,po,sysUserID,true);
    }

    /**
     * Delegates to createOrStore in update mode. An ID with no row raises SQLException.
     */
    @Override
    public void store(PreparedStatement stmt,StockTransferLine po,long sysUserID) throws Exception
    {
        createOrStore(stmt,po,sysUserID,false);
    }

    /**
     * Binds every column of CREATE or STORE with a running index, so the order of the setX calls
     * below must match the column order of both statements exactly. In create mode the ID comes
     * from getTableNextID and is set on the object before the insert runs. Header, product, size,
     * grade and currency must be non-null because their IDs are read without checks. Optional
     * references become NUMERIC NULL. Example: in update mode idx runs from 1 to 19 for the SET
     * list and the ID goes to 20.
     */
    public long createOrStore(PreparedStatement stmt,PersistentObject po,long sysUserID, boolean createOperation) throws Exception {
        StockTransferLine stl = (StockTransferLine)po;
        long id = stl.getID();
        int idx = 1;
        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(),"STOCKTRANSFERLINE");
            stmt.setLong(idx++,id);
            po.setID(id);
        }
        stmt.setLong(idx++,stl.getStockTransferHeader().getID());
        if (stl.getSourceStockroomLocation()!=null)
            stmt.setLong(idx++,stl.getSourceStockroomLocation().getID());
        else
            stmt.setNull(idx++,java.sql.Types.NUMERIC);
        stmt.setLong(idx++,stl.getProductLink().getID());
        stmt.setLong(idx++,stl.getSizeDefinitionLink().getID());
        stmt.setLong(idx++,stl.getQualityGrade().getID());
        stmt.setLong(idx++,stl.getUniquelyCoded());
        if (stl.getCustomerLink()!=null)
          stmt.setLong(idx++,stl.getCustomerLink().getID());
        else
          stmt.setNull(idx++,java.sql.Types.NUMERIC);
        // The flag is stored as the text Y or N. fromRSToStockTransferLine reads anything other
        // than Y as false.
        stmt.setString(idx++,stl.isCustomerOwned()?"Y":"N");
        stmt.setLong(idx++,stl.getPieceValueCurrency().getID());
        stmt.setDouble(idx++,stl.getQtyShipped());
        stmt.setDouble(idx++,stl.getPieceValue());
        stmt.setDouble(idx++,stl.getQtyAccepted());
        if (stl.getShippingUser()!=null)
           stmt.setLong(idx++,stl.getShippingUser().getID());
        else
          stmt.setNull(idx++,java.sql.Types.NUMERIC);
        if (stl.getAcceptingUser()!=null)
           stmt.setLong(idx++,stl.getAcceptingUser().getID());
        else
          stmt.setNull(idx++,java.sql.Types.NUMERIC);
        if (stl.getRejectingUser()!=null)
           stmt.setLong(idx++,stl.getRejectingUser().getID());
        else
          stmt.setNull(idx++,java.sql.Types.NUMERIC);
        stmt.setDouble(idx++,stl.getQtyRejected());
        // SYSTEMUSER_ID records the caller's sysUserID, not the user held on the object, and
        // TIMESTAMP is the time of this write.
        stmt.setLong(idx++,sysUserID);
        stmt.setTimestamp(idx++,new Timestamp(System.currentTimeMillis()));
        if (stl.getPurchaseOrderLine()!=null)
          stmt.setLong(idx++,stl.getPurchaseOrderLine().getID());
        else
          stmt.setNull(idx++,java.sql.Types.NUMERIC);
        // for update used in where clause
        if (!createOperation)
            stmt.setLong(idx++,po.getID());
        int rows = stmt.executeUpdate();
        // an update that touched no row means the ID was not found
        if ((!createOperation) && (rows==0))
            throw new SQLException("", "", 1403);
        // In update mode this is the object's existing ID.
        return id;
    }

    /**
     * Reads columns by position in LOAD_ALL order, so any result set passed here must start with
     * those nineteen columns. References are set as stubs that hold only an ID. Nullable
     * references check wasNull right after getLong, because getLong returns 0 for NULL. The same
     * object is filled and returned.
     */
    public StockTransferLine fromRSToStockTransferLine(ResultSet rs,PersistentObject po) throws SQLException {
        StockTransferLine stl = (StockTransferLine)po;
        int index = 1;
        long id = rs.getLong(index++);
        stl.setStockTransferLineID(id);
        stl.setID(id);
        stl.setStockTransferHeader(new StockTransferHeader(rs.getLong(index++)));
        id = rs.getLong(index++);
        if (rs.wasNull())
            stl.setSourceStockroomLocation(null);
        else
           stl.setSourceStockroomLocation(new StockRoomLocation(id));
        stl.setProductLink(new Product(rs.getLong(index++)));
        stl.setSizeDefinitionLink(new SizeDefinition(rs.getLong(index++)));
        stl.setQualityGrade(new QualityGrade(rs.getLong(index++)));
        stl.setUniquelyCoded(rs.getInt(index++));
        id = rs.getLong(index++);
        if (rs.wasNull())
            stl.setCustomerLink(null);
        else
           stl.setCustomerLink(new Customer(id));
        // Null or any text other than Y gives false.
        stl.setCustomerOwned("Y".equals(rs.getString(index++))?true:false);
        stl.setPieceValueCurrency(new Currency(rs.getLong(index++)));
        stl.setQtyShipped(rs.getDouble(index++));
        stl.setPieceValue(rs.getDouble(index++));
        stl.setQtyAccepted(rs.getDouble(index++));
        id = rs.getLong(index++);
        if (rs.wasNull())
            stl.setShippingUser(null);
        else
            stl.setShippingUser(new SysUserProfile(id));
        id = rs.getLong(index++);
        if (rs.wasNull())
            stl.setAcceptingUser(null);
        else
            stl.setAcceptingUser(new SysUserProfile(id));
        id = rs.getLong(index++);
        if (rs.wasNull())
            stl.setRejectingUser(null);
        else
            stl.setRejectingUser(new SysUserProfile(id));
        stl.setQtyRejected(rs.getDouble(index++));
        id = rs.getLong(index++);
        if (rs.wasNull())
            stl.setSystemUser(null);
        else
            stl.setSystemUser(new SysUserProfile(id));
        id = rs.getLong(index++);
        if (!rs.wasNull())
            stl.setPurchaseOrderLine(new PurchaseOrderLine(id));
        else
             stl.setPurchaseOrderLine(null);
        return stl;
    }

    /**
     * Returns the update statement built in the constructor. Its bind order is the one
     * createOrStore uses when createOperation is false.
     */
    public String getStoreDeclaration() {
        return STORE;
    }

    /**
     * Returns the insert statement built in the constructor. Its bind order is the one
     * createOrStore uses when createOperation is true.
     */
    public String getCreateDeclaration() {
        return CREATE;
    }

    /**
     * Finds the transfer line matching the purchase order line via getSQLQTyShipped, loads it in
     * full and adds qty to its rejected quantity, so cancelled pieces leave the outstanding
     * amount. Example: shipped 10, accepted 4, rejected 0 and qty 3 give rejected 3, with 3 still
     * outstanding. Only the first row returned is used, and the query has no ORDER BY. When
     * nothing matches, nothing changes.
     */
    public void updateQuantityCancelledForPOL(long purchaseOrderLineID, int qty) throws ServerArchipelException 
    {
       Connection con = Transaction.getConnection();
       PreparedStatement stmt = null;
       ResultSet rs=null;
       try {
           String sqlStatement = getSQLQTyShipped();
           stmt = con.prepareStatement(sqlStatement);
           stmt.setLong(1, purchaseOrderLineID);
           rs = stmt.executeQuery();
           
           if (rs.next()){
                long stlID = rs.getLong(1);
  		        StockTransferLine stockTransferLine = new StockTransferLine(stlID);
                load(stockTransferLine);
                stockTransferLine.setQtyRejected(stockTransferLine.getQtyRejected()+qty);
                storeInfo(stockTransferLine);
           }                                                     
       }
       catch (Exception e) {
           ExceptionHandlerServer.handle(e);
           return;
       }
       finally
       {
          DbUtils.close(rs, stmt);
       }
   }
    
    /**
     * Adds qty to the accepted quantity in one statement, and only if accepted plus rejected would
     * not then exceed shipped. Keeping the check inside the update applies it to the row value at
     * the time of the write. Example: shipped 10, accepted 6, rejected 1. With qty 3 the test 7 <=
     * 7 holds and accepted becomes 9. With qty 4 the test 7 <= 6 fails and the row stays
     * unchanged. The update count is not read.
     */
    public void updateQuantityReceivedForSDOPush(long stockTransferLineID, int qty) throws ServerArchipelException 
    {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            try {
                String sqlStatement = "update STOCKTRANSFERLINE STL "+
                                       " set STL.QTYACCEPTED = STL.QTYACCEPTED + ? "+
                                       " where STL.STOCKTRANSFERLINE_ID = ? "+
                                       " and ( STL.QTYACCEPTED + STL.QTYREJECTED) <= (STL.QTYSHIPPED - ? ) "+
                                       " ";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setInt(1, qty);
                stmt.setLong(2, stockTransferLineID);
                stmt.setInt(3, qty);
                stmt.executeUpdate();
                
            }
            catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                return;
            }
            finally
            {
                DbUtils.close(stmt);
            }
    }
    
    /**
     * Looks for a line on the header with the given product, size and grade, no customer, not
     * customer-owned and UNIQUELYCODED 2. If one exists, its shipped quantity grows by
     * nrIssuedItems; otherwise a new line is created with that quantity. The criteria go with the
     * query to selectOneColumnGeneric, and an empty result falls back to -1, which the stlID > 0
     * test sends to the create branch. Example: an existing line with 5 shipped and 3 issued items
     * ends with 8.
     */
    public StockTransferLine createOrUpdateStockTransferlineForPushOrder(long stockTransferHeaderID, int nrIssuedItems,  
                                                                         long productID, long sizeID, long gradeID) throws ServerArchipelException 
    {
        long stlID = -1;
        String sqlString =  " SELECT STL.STOCKTRANSFERLINE_ID FROM STOCKTRANSFERLINE STL "+                
                            " WHERE STL.CUSTOMER_LINK_ID is NULL "+
                            " AND STL.CUSTOMEROWNED = 'N' "+
                            " AND STL.UNIQUELYCODED =  2";
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("STL.STOCKTRANSFERHEADER_ID", 1, Long.valueOf(stockTransferHeaderID), 9);
        sc.addCondition("STL.PRODUCT_LINK_ID", 1, Long.valueOf(productID), 9);
        sc.addCondition("STL.SIZEDEFINITION_LINK_ID", 1, Long.valueOf(sizeID), 9);
        sc.addCondition("STL.QUALITYGRADE_ID", 1, Long.valueOf(gradeID), 9);

        stlID =  ABSNumberUtils.toLong(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1L);
        StockTransferLine stl = new StockTransferLine(stlID);
        if (stlID > 0)
        {
            // loadInfo and store here are the inherited single-argument forms.
            loadInfo(stl);
            stl.setQtyShipped(stl.getQtyShipped()+nrIssuedItems);
            store(stl);
        }
        else
        {
            long stlIDnew = System.currentTimeMillis();
            stl.setStockTransferHeader(new StockTransferHeader(stockTransferHeaderID));
            stl.setProductLink(new Product(productID));
            stl.setSizeDefinitionLink(new SizeDefinition(sizeID));
            stl.setQualityGrade(new QualityGrade(gradeID));
            stl.setCustomerLink(null);
            stl.setCustomerOwned(false);
            stl.setUniquelyCoded(2); 
            stl.setQtyShipped(nrIssuedItems);
            // New lines carry a piece value of 0. Their currency is the default currency of the
            // country of the plant of the session's current business unit.
            stl.setPieceValue(0);

            long currencyCountryID = -1;
            try {
                currencyCountryID = HelperService.getIDByCode("COUNTRY","COUNTRY_ID","DEFAULTCURRENCY_ID", Long.valueOf(getSession().getCurrentBusinessUnit().getPlant().getCountry().getID()));
                Currency cc = new Currency(currencyCountryID);
                stl.setPieceValueCurrency(cc);
             }
            catch (Exception e)
            {
                // Any failure in the currency lookup is rethrown wrapped, so create is never
                // reached without a currency.
                throw new ServerArchipelException(e.getMessage(), e);
            }
            create(stl);
        }
        return stl;
    }
        
   /**
    * Translates a localised column caption from the resource bundle into an SQL expression. The
    * expressions use the aliases stu, p, sd, q, stl, sth and wo of the getLinesForPushREC query.
    * Quantity maps to the outstanding amount, shipped minus accepted minus rejected. An unknown
    * caption throws IllegalArgumentException.
    */
   @Override
   public String getDBColumnByProperty(String property) {
        if (property.equals(getResourceBundle().getString("colIDCode"))) 
            return "stu.primary_id";
        else if (property.equals(getResourceBundle().getString("colProduct"))) 
            return "p.code";
        else if (property.equals(getResourceBundle().getString("colSizeCode"))) 
            return "sd.code ";
        else if (property.equals(getResourceBundle().getString("colGradeCode"))) 
            return "q.code ";
        else if (property.equals(getResourceBundle().getString("colQuantity"))) 
            return "stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected";
        else if (property.equals(getResourceBundle().getString("colPushOrderNo"))) 
            return "(select po.purchaseordernumber \t\t\t"+
                         "from purchaseorderheader po \t\t\t"+
                         "where po.purchaseorderheader_id = \t\t\t"+
                        "sth.internalpurchaseorderheader_id ) ";
        else if (property.equals(getResourceBundle().getString("colFromBU")))
             return "(select bu_source.code from businessunit bu_source where bu_source.businessunit_id=sth.sourcebusinessunit_id )";
        else if (property.equals(getResourceBundle().getString("colFromStock")))
             return "(select sr_source.code from stockroom sr_source where sr_source.stockroom_id=sth.sourcestockroom_id )";
        else if (property.equals(getResourceBundle().getString("colDeliveryDate")))
            return "wo.neededdate";
        else 
            throw new IllegalArgumentException("Wrong property : "+property);
    }
   
    /**
     * Lists lines still awaiting receipt into a stock room of the session's current business unit.
     * It covers unaccepted headers whose delivery work order has one of two origin values and the
     * completed status. Conditions named filterFor... are taken out of the criteria and turned
     * into dedicated clauses. The remaining conditions are rendered by getSQLWhere and bound by
     * doBindVariables after the fixed parameters. Rows are mapped by hand into objects whose
     * references hold codes and -1 IDs.
     */
    public ArrayList<StockTransferLine> getLinesForPushREC(long workOrderID, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs=null;
        ArrayList<StockTransferLine> al =  new ArrayList<StockTransferLine>();
        
        long stockRoomID = -1;
        long stockTransferHeaderID = -1;
        int productCodeOperation = -1;
        String productCode = null;
        String productCodeValue = null;
        Date requestedDeliveryDateFrom = null;
        Date requestedDeliveryDateTo = null;
        SelectionCriteria.ConditionObject co = null;
        
        // Without the stock room condition, stockRoomID stays -1 and is bound as such.
        if (sc != null)
            co = sc.getConditionForField("filterForStockRoomID");
        if (co != null) {
            // Each extracted condition is removed from sc so that getSQLWhere does not render it
            // again. This changes sc for the caller too.
            stockRoomID = ((Long)co.getValue()).longValue();
            sc.removeCondition(co);
        }
        co = null;
        if (sc != null)
            co = sc.getConditionForField("filterForStockTransferHeaderID");
        if (co != null) {
            stockTransferHeaderID = ((Long)co.getValue()).longValue();
            sc.removeCondition(co);
       }
       co = null;
       if (sc != null)
           co = sc.getConditionForField("filterForProductCodeOperation");
       // The operation selects an exact match (0), a prefix match (1) or a substring match (2);
       // e.g. code ABC with operation 1 binds ABC%. The code condition is read only when an
       // operation is given. Any other operation value leaves productCode null, so no clause is
       // added.
       if (co != null) {
           productCodeOperation = ((Integer)co.getValue()).intValue();
           sc.removeCondition(co);
           co = sc.getConditionForField("filterForProductCode");
           if (co != null) {
               if (productCodeOperation == 0) {
                      productCode = " AND P.CODE = ?";
                      productCodeValue = (String)co.getValue();
               }
               else if (productCodeOperation == 1) {
                      productCode = " AND P.CODE like ?";
                      productCodeValue = ((String)co.getValue()) + "%";
               }
               else if (productCodeOperation == 2) {
                      productCode = " AND P.CODE like ?";
                      productCodeValue = "%" + ((String)co.getValue()) + "%";
               }
               sc.removeCondition(co);
           }
       }
       co = null;
       if (sc != null)
           co = sc.getConditionForField("filterForRequestedDeliveryDateFrom");
       if (co != null) {
           requestedDeliveryDateFrom = ((Date)co.getValue());
           sc.removeCondition(co);
      }
      co = null;
      if (sc != null)
          co = sc.getConditionForField("filterForRequestedDeliveryDateTo");
      if (co != null) {
          requestedDeliveryDateTo = ((Date)co.getValue());
          sc.removeCondition(co);
     }
         
        try{
            // The left outer join yields one row per not-yet-accepted unique item of a line, and a
            // single row with null unique-item columns for a line without such an item. Lines with
            // nothing outstanding are excluded.
            String sqlStatement = "select stl.stocktransferline_id, "+
                                   "stu.primary_id idcode, "+
                                   "       p.code         productcode, "+
                                   " UPPER ( "+getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT",String.valueOf( getSession().getCurrentLanguage().getID()))+") PRODUCT_DESC, "+
                                   "       sd.code sizecode, "+     
                                   "       q.code  grade, "+
                                   "               stl.uniquelycoded, "+
                                   "               wo.workordernumber workorderno, "+
                                  " \t\t\t(select bu_source.code from businessunit bu_source where bu_source.businessunit_id=sth.sourcebusinessunit_id ), "+
                                  "      (select sr_source.code from stockroom sr_source where sr_source.stockroom_id=sth.sourcestockroom_id ), "+
                                   "       wo.neededdate deliverydate, "+
                                   "       (select po.purchaseordernumber "+
                                   "          from purchaseorderheader po "+ 
                                   "         where po.purchaseorderheader_id = "+
                                   "               sth.internalpurchaseorderheader_id) purchaseorderno, "+
                                   "               stl.qtyshipped qtyshipped, "+
                                   "       stl.qtyaccepted qtyaccepted, "+
                                   "       stl.qtyrejected qtyrejected, "+
                                   "               stl.timestamp, stu.timestamp, "+
                                   "       stl.systemuser_id, stu.systemuser_id "+
                                   "   from stocktransferline       stl left outer join stocktransferuniqueitem stu on  stu.stocktransferline_id = stl.stocktransferline_id and stu.accepted = 'N', "+
                                   "       stocktransferheader     sth, "+
                                   "       businessunit bu, "+ 
                                   "       stockroom    sr, "+
                                   "       workorder wo, "+
                                   "       product        p, "+
                                   "       sizedefinition sd, "+
                                   "       qualitygrade   q "+
                                   "  where stl.stocktransferheader_id = sth.stocktransferheader_id "+ 
                                   "   and bu.businessunit_id = sth.targetbusinessunit_id "+
                                   "   and sr.stockroom_id = sth.targetstockroom_id "+ 
                                   "   and wo.workorder_id = sth.stockdeliveryworkorder_id "+ 
                                   "   and p.product_id = stl.product_link_id "+ 
                                   "   and sd.sizedefinition_id = stl.sizedefinition_link_id "+ 
                                   "   and q.qualitygrade_id = stl.qualitygrade_id "+  
                                   "   and sth.accepted = 'N' "+
                                   "   and (stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected) > 0 "+
                                   "   and wo.origin in ( ?, ? ) "+
                                   		"\t\tand wo.status_id  = ?  "+
                                   	"\tand bu.businessunit_id = ?  "+
                                   	"\tand sr.stockroom_id = ? ";	
            
            // Optional clauses are appended in the same order as their values are bound below.
            // Changing one order without the other misbinds the parameters.
            if (stockTransferHeaderID != -1){
                sqlStatement = sqlStatement + " and STH.StockTransferHeader_ID = ? "; 
            }

            if (productCode != null)
                sqlStatement = sqlStatement + productCode;
            if (requestedDeliveryDateFrom != null)
                sqlStatement = sqlStatement + "and wo.neededdate >= ?";
            if (requestedDeliveryDateTo != null)
                sqlStatement = sqlStatement + "and wo.neededdate <= ?";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            stmtLoadAll = con.prepareStatement(sqlStatement);
            int index = 1;
            // The five fixed parameters come first: the two work order origins, the status, the
            // business unit and the stock room.
            stmtLoadAll.setLong(index++, 9L);
            stmtLoadAll.setLong(index++, 8L);
            
            // only completed work orders
            long statusCompleted = appServerCache.getStatusID("WO","30",getSession().getLocale());
            stmtLoadAll.setLong(index++,statusCompleted);
            
			stmtLoadAll.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmtLoadAll.setLong(index++, stockRoomID);           
            
            if (stockTransferHeaderID != -1)
                stmtLoadAll.setLong(index++, stockTransferHeaderID); 
            if (productCode != null)
                stmtLoadAll.setString(index++, productCodeValue);
            if (requestedDeliveryDateFrom != null)
                stmtLoadAll.setDate(index++, requestedDeliveryDateFrom);
            if (requestedDeliveryDateTo != null)
                stmtLoadAll.setDate(index++, requestedDeliveryDateTo);
            // The remaining criteria start binding at the next free index.
            if (sqlWhere != null){
                doBindVariables(index, stmtLoadAll, sc);
            }   
            rs = stmtLoadAll.executeQuery();
            int idx;
            // idx follows the select list: line ID, id code, product code and description, size,
            // grade, unique flag, work order number, source unit, source stock room, needed date,
            // purchase order number, the three quantities, then the line and unique-item
            // timestamps and user IDs.
            while (rs.next()){
                idx = 1;
				long id = rs.getLong(idx++);
				StockTransferLine stl = new StockTransferLine(id);
				stl.setStockTransferHeader(new StockTransferHeader(-1));
				stl.setIdCode(rs.getString(idx++));
				stl.setProductLink(new Product(-1));
				stl.getProductLink().setCode(rs.getString(idx++));
				// The description is selected for the current language, so it becomes that
				// language's only description on the product stub.
				ArrayList descr = new ArrayList(1);
				DescriptionObject dob = new DescriptionObject();
				dob.setLanguage(getSession().getCurrentLanguage());
				dob.setDescription(rs.getString(idx++));
				descr.add(dob);
				stl.getProductLink().setAllDescriptions(descr);
				stl.setSizeDefinitionLink(new SizeDefinition(-1));
				stl.getSizeDefinitionLink().setCode(rs.getString(idx++));
				stl.setQualityGrade(new QualityGrade(-1));
				stl.getQualityGrade().setCode(rs.getString(idx++));
				stl.setUniquelyCoded(rs.getInt(idx++));

				// The work order and purchase order numbers are read as long values and set only
				// when the column was not null.
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					stl.getStockTransferHeader().setStockDeliveryWorkOrder(new WorkOrder(-1));
					stl.getStockTransferHeader().getStockDeliveryWorkOrder().setWorkOrderNumber(id);
				}
				String code = rs.getString(idx++);
				if (!rs.wasNull()) {
					stl.getStockTransferHeader().setSourceBusinessUnit(new BusinessUnit(-1));
					stl.getStockTransferHeader().getSourceBusinessUnit().setCode(code);
				}
				code = rs.getString(idx++);
				if (!rs.wasNull()) {
					stl.getStockTransferHeader().setSourceStockroom(new StockRoom(-1));
					stl.getStockTransferHeader().getSourceStockroom().setCode(code);
				} 
				stl.getStockTransferHeader().getStockDeliveryWorkOrder().setNeededDate(rs.getDate(idx++));
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					stl.getStockTransferHeader().setInternalPurchaseOrderHeader(new PurchaseOrderHeader(-1));
					stl.getStockTransferHeader().getInternalPurchaseOrderHeader().setPurchaseOrderNumber(id);
				}
				// For uniquely coded rows, shipped and rejected are capped at 1 with Math.min, so
				// each row counts as a single item; e.g. 4 shipped becomes 1.
				int qtyShipped = rs.getInt(idx++);
				stl.setQtyShipped((stl.getUniquelyCoded()==0)?qtyShipped:Math.min(1, qtyShipped));
				int qtyAccepted = rs.getInt(idx++);
				stl.setQtyAccepted((stl.getUniquelyCoded()==0)?qtyAccepted:Math.min(0, qtyAccepted));
				int qtyRejected = rs.getInt(idx++);
				stl.setQtyRejected((stl.getUniquelyCoded()==0)?qtyRejected:Math.min(1, qtyRejected));
				// line values for non unique items, unique item values otherwise
				if (stl.getUniquelyCoded() == 0) {
					stl.setTimestamp(rs.getTimestamp(idx++));
					idx++;
				} 
				else 
				{
					// Skips stl.timestamp to read stu.timestamp, which comes from the unique-item
					// row of the join.
					idx++;
					stl.setTimestamp(rs.getTimestamp(idx++));
				}
				// The same choice applies to the user: stl.systemuser_id for non-unique lines,
				// stu.systemuser_id otherwise. The unused column is skipped with idx++, so both
				// branches end at the same position.
				if (stl.getUniquelyCoded() == 0) 
				{
					stl.setSystemUserID(rs.getLong(idx++));
					idx++;
				} else {
					idx++;
					stl.setSystemUserID(rs.getLong(idx++));
				
				}
                al.add(stl);
            }
        }
        catch (SQLException e) {
	      // Only SQLException is handled here, and the list built so far is still returned.
	      ExceptionHandlerServer.handle(e);
	    }
        finally
		{
			// Errors while closing are handled as well, so they do not replace the returned list.
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
        return al;
    }

    /**
     * Runs the same lookup as updateQuantityCancelledForPOL on the first matching row. It packs
     * the ordered quantity (column 3), the shipped quantity (column 2) and the new cancelled
     * quantity into a DTONumber2, in that argument order.
     */
    public DTONumber2 checkShippedQty(long purchaseOrderLineID, int qtyCancelledNew) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs=null;
        DTONumber2 dto = null;
        try {
            String sqlStatement = getSQLQTyShipped();
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, purchaseOrderLineID);
            rs = stmt.executeQuery();
            if (rs.next()){
                 long qtyShipped = rs.getLong(2);
                 long qtyExisting = rs.getLong(3);
                 dto = new DTONumber2(rs.getLong(3), rs.getLong(2), qtyCancelledNew, null);
             }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
           DbUtils.close(rs, stmt);
        }
        // Callers get null when no line matches.
        return dto;
    }
    

    /**
     * Finds transfer lines on headers whose internal purchase order owns the given purchase order
     * line, with matching product and size. The grade test accepts every grade whose PRIORITY is
     * greater than or equal to that of the requested grade. DECODE maps UNIQUEITEM Y to 2 and N to
     * 0 for comparison with UNIQUELYCODED. NVL with -1 lets a line without a customer match an
     * order without a customer. The columns are line ID, shipped, ordered and cancelled quantity.
     */
    private String getSQLQTyShipped() {
        String sqlStatement = " SELECT STL.STOCKTRANSFERLINE_ID, "+ 
                                        " STL.QTYSHIPPED, POL.QUANTITYORDERED, POL.QUANTITYCANCELLED "+  
                                        " FROM STOCKTRANSFERLINE   STL, "+
                                       "       STOCKTRANSFERHEADER STH, "+
                                       "       PURCHASEORDERHEADER POH, "+
                                       "       PURCHASEORDERLINE   POL "+ 
                                       " WHERE POH.PURCHASEORDERHEADER_ID = STH.INTERNALPURCHASEORDERHEADER_ID "+  
                                       "   AND STL.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID "+ 
                                       "   AND POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID "+  
                                       "   AND STL.PRODUCT_LINK_ID = POL.PRODUCT_LINK_ID "+  
                                       "   AND STL.SIZEDEFINITION_LINK_ID = POL.SIZEDEFINITION_LINK_ID "+ 
                                       "   AND STL.QUALITYGRADE_ID IN "+  
                                       "       (SELECT QG_ALL.QUALITYGRADE_ID "+
                                       "          FROM QUALITYGRADE QG_ALL "+
                                       "         WHERE QG_ALL.PRIORITY >= "+
                                       "               (SELECT QG.PRIORITY "+
                                       "                  FROM QUALITYGRADE QG "+
                                       "                 WHERE QG.QUALITYGRADE_ID = POL.REQUESTEDGRADE_ID)) "+ 
                                       "   AND UNIQUELYCODED = DECODE(POL.UNIQUEITEM, 'Y', 2, 'N', 0) "+
                                       "   AND NVL(STL.CUSTOMER_LINK_ID, -1) = NVL(POH.CUSTOMER_LINK_ID, -1) "+ 
                                       "   AND STL.CUSTOMEROWNED = 'N' "+
                                       "   AND POL.PURCHASEORDERLINE_ID = ? "+ 
                                       " ";
        return sqlStatement;
    }

    /**
     * Returns true if the header already has a line for the product, size and grade with
     * UNIQUELYCODED 2, no customer, not customer-owned and a positive outstanding quantity.
     * Example: shipped 3, accepted 2 and rejected 1 leave 0 outstanding, so that line does not
     * count. createOrUpdateStockTransferlineForPushOrder searches on the same attributes but
     * without the outstanding test. If the exception handler returns, the result is false.
     */
    public boolean existRecordForUniqueItems(long stockTransferHeaderID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs=null;
        int index = 1;
        try {
            String sqlStatement = "select 1 "+  
                                            "  from STOCKTRANSFERLINE "+  
                                            " where STOCKTRANSFERHEADER_ID = ? "+   
                                            "   and PRODUCT_LINK_ID = ? "+   
                                            "   and SIZEDEFINITION_LINK_ID = ? "+  
                                            "   and QUALITYGRADE_ID = ? "+   
                                            "   and UNIQUELYCODED = ? "+  
                                            "   and CUSTOMER_LINK_ID is null "+   
                                            "   and CUSTOMEROWNED = ? "+  
                                            "   and QTYSHIPPED - (QTYACCEPTED + QTYREJECTED) > 0 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, stockTransferHeaderID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, qualityGradeID);
            stmt.setLong(index++, 2L);
            stmt.setString(index++, "N");
            rs = stmt.executeQuery();
            if (rs.next()){
                return true;
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
           DbUtils.close(rs, stmt);
        }
        
        return false;
    }

}
