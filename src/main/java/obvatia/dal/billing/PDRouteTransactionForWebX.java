/*
 * Reads route transactions for the web check-in screen and derives product data for contract
 * adjustment transactions. getServiceTransactionsForCheckInScreen builds one SQL statement from
 * string fields: a WITH clause that links transactions of types 850 to 856 to unique items, then a
 * select whose CASE columns pick values by transaction type. It runs the statement on the
 * connection from Transaction and maps each row through populateDTOServiceRouteTransaction, which
 * depends on the select's exact column order. getPlpcForContractAdjustmentTrx turns an adjustment
 * transaction into a product list per customer, filling a unique item service quantity when that
 * module is enabled. The two installation checks match earlier type 851 transactions by customer
 * and product code.
 */
package obvatia.dal.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.dal.contract.PDContractProduct;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.PDProductListPerDistributionPoint;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dto.billing.DTOServiceRouteTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The SQL fragments below are instance fields that the methods only read; each query call builds
 * its own statement string from them, so calls share no mutable query state.
 */
@Repository
public class PDRouteTransactionForWebX implements IPersistenceDelegateBasic {

  /**
   * private fields
   */
  private PDContractProduct                 pdContractProduct;
  /**
   * Loads a product list per customer by its ID, for types 501 and 504, and for 505 when
   * NUMBERVALUE3 is positive.
   */
  private PDProductListPerCustomer          pdProductListPerCustomer;
  /**
   * Loads product, size and finishing method of a distribution point product list, for types 506
   * and 507.
   */
  private PDProductListPerDistributionPoint pdProductListPerDistributionPoint;
  /**
   * Counts unique items to fill the service quantity in computeServiceQtyForCabinets.
   */
  private PDUniqueItem                      pdUniqueItem;
  /**
   * Answers whether the UNIQUEITEMSERVICE module is enabled, which decides if service quantities
   * are computed.
   */
  private SystemSettingsAndModulesMgr       systemSettingsAndModulesMgr;

  /**
   * WITH clause, left open on purpose so the caller can append an optional route control filter
   * and the closing parenthesis. It pairs each transaction with the unique item whose PRIMARYID
   * equals STRINGVALUE1 (types 850, 851, 853 to 856) or STRINGVALUE3 (type 852). It keeps only
   * items whose related customer is the stop's customer. The inner join on PRODUCT drops
   * transactions with no matching unique item.
   */
  private String                            sqlServiceTabPartialPrepare = "with ROUTETRANSUNIQUEPROD as\r\n" + 
      " (select RT.ROUTETRANSACTION_ID,\r\n" + 
      "         RT.ROUTETRANSACTIONTYPE_ID,\r\n" + 
      "         RT.STRINGVALUE1,\r\n" + 
      "         RT.STRINGVALUE3,\r\n" + 
      "         UI.PRIMARYID,\r\n" + 
      "         UI.PRODUCT_ID,\r\n" + 
      "         PROD.CODE,\r\n" + 
      "         UIF.REMARK\r\n" + 
      "    from ROUTETRANSACTION RT\r\n" + 
      "    left outer join UNIQUEITEM UI\r\n" + 
      "      on (RT.STRINGVALUE1 = UI.PRIMARYID  \r\n" + 
      "      AND RT.ROUTETRANSACTIONTYPE_ID in (850,851,853,854,855,856 )) "
      + "      or (RT.STRINGVALUE3 = UI.PRIMARYID\r\n" + 
      "      AND RT.ROUTETRANSACTIONTYPE_ID = 852) " +
      "   left outer join STOP on STOP.STOP_ID = RT.STOP_ID " +
      "  inner join PRODUCT PROD\r\n" + 
      "      on PROD.PRODUCT_ID = UI.PRODUCT_ID\r\n" + 
      "    left outer join UNIQUEITEMFIXEDINFO UIF\r\n" + 
      "      on UI.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID \r\n" + 
      "  where RT.ROUTETRANSACTIONTYPE_ID between 850 and 856 and " + 
      "STOP.CUSTOMER_LINK_ID = UI.RELATEDCUSTOMER_ID";

  /**
   * Columns 1 to 18 of the check-in select, in the order populateDTOServiceRouteTransaction reads
   * them. The only bind placeholder here is the language ID for TRANSDESC, which falls back to the
   * type's factory description. CASE columns return null for types they do not apply to. For
   * example, QTYORDERED is NUMBERVALUE4 only for 850, and QTYDELIVERED is NUMBERVALUE4 only for
   * 856.
   */
  private String                            sqlServiceTabPartialFirst =
      "select RT.ROUTETRANSACTION_ID, \r\n" +
          "       RT.STOP_ID as STOPID, \r\n" +
          "       ST.STOPNUMBER, \r\n" +
          "       C.CUSTOMER_ID, \r\n" +
          "       C.CUSTOMERNUMBER,\r\n" +
          "       C.NAME,\r\n" +
          "       RT.ROUTETRANSACTIONTYPE_ID,\r\n" +
          "\t\t\t\tRTT.APPROVEMANUALLY_YN,\r\n" +
          "       RT.APPROVALSTATUS,\r\n" +
          "       NVL((select DESCRIPTION\n" +
          "             from ROUTETRANSACTIONTYPE_DESC\n" +
          "            where ROUTETRANSACTIONTYPE_DESC.ROUTETRANSACTIONTYPE_ID =\n" +
          "                  RT.ROUTETRANSACTIONTYPE_ID\n" +
          "              and LANGUAGE_ID = ?),\n" +
          "           RTT.FACTORYDESCRIPTION) TRANSDESC,\n" +
          "       case\r\n" +
          "         when RT.ROUTETRANSACTIONTYPE_ID in (851,852 ) then\r\n" +
          "          RT.STRINGVALUE2\r\n" +
          "         when RT.ROUTETRANSACTIONTYPE_ID in (850,853,854,855,856 ) then\r\n" +
          "          TEMPVIEW.REMARK\r\n" +
          "         else\r\n" +
          "          null\r\n" +
          "       end as LOCATIONOFSERVICEITEM,\r\n" +
          "       case\r\n" +
          "         when RT.ROUTETRANSACTIONTYPE_ID in ( 851,852 ) then\r\n" +
          "          RT.STRINGVALUE3\r\n" +
          "         else\r\n" +
          "          null\r\n" +
          "       end as TEMPORARYIDCODE,\r\n" +
          "       case\r\n" +
          "         when RT.ROUTETRANSACTIONTYPE_ID in (850,851,856 ) then\r\n" +
          "          RT.NUMBERVALUE1\r\n" +
          "       else\r\n" +
          "          null\r\n" +
          "       end as PRODUCTID,\r\n" +
          "       case\r\n" +
          "         when RT.ROUTETRANSACTIONTYPE_ID= 856 then\r\n" +
          "          RT.NUMBERVALUE2\r\n" +
          "         else\r\n" +
          "          null\r\n" +
          "       end as SIZEID,\r\n" +
          "       case\r\n" +
          "         when RT.ROUTETRANSACTIONTYPE_ID = 856 then\r\n" +
          "          RT.NUMBERVALUE3\r\n" +
          "         else\r\n" +
          "          null\r\n" +
          "       end as FINMETHID,\r\n" +
          "       case\r\n" +
          "         when RT.ROUTETRANSACTIONTYPE_ID =850 then\r\n" +
          "          RT.NUMBERVALUE4\r\n" +
          "         else\r\n" +
          "          null\r\n" +
          "       end as QTYORDERED,\r\n" +
          "       case\r\n" +
          "         when RT.ROUTETRANSACTIONTYPE_ID = 856 then\r\n" +
          "          RT.NUMBERVALUE4\r\n" +
          "         else\r\n" +
          "          null\r\n" +
          "       end as QTYDELIVERED,\r\n" +
          "       case\r\n" +
          "         when RT.ROUTETRANSACTIONTYPE_ID = 856 then\r\n" +
          "          RT.NUMBERVALUE5\r\n" +
          "         else\r\n" +
          "          null\r\n" +
          "       end as DELIVERYNOTENUMBER,\r\n" ;


  /**
   * Columns 22 to 27 plus the FROM clause; the three description columns (19 to 21) are inserted
   * in front of this at call time. TEMPVIEW supplies unique item data for 850, 851 and 853 to 856,
   * and TEMPVIEW2 supplies it for 852. PRODUCTCODE comes from the product in NUMBERVALUE1 for 850
   * and 851. SERVICED turns NUMBERVALUE1 0, 1 or 2 of a type 855 row into a text label. The inner
   * join on CUSTOMER through the stop drops rows without a stop customer.
   */
  private String                            sqlServiceTabPartialSecond = "       case\r\n" +
      "           when RT.ROUTETRANSACTIONTYPE_ID =  852" +
      "           then\r\n" +
      "       RT.STRINGVALUE3 \r\n" +
      "\t\t\t\t\t\telse \r\n" +
      "\t\t\t\tRT.STRINGVALUE1 \r\n" +
      "\t\t\t end as UNIQUEID, \r\n" +
      "       case\r\n" +
      "           when RT.ROUTETRANSACTIONTYPE_ID = 855           then               case               when RT.NUMBERVALUE1 = 0 then\r\n" +
      "                 'Scan'\r\n" +
      "              when  RT.NUMBERVALUE1 = 1 then\r\n" +
      "                 'Barcode Unreadable'\r\n" +
      "              when RT.NUMBERVALUE1 = 2 then\r\n" +
      "                 'No Access'\r\n" +
      "              else \r\n" +
      "                  null \r\n" +
      "              end \r\n" +
      "         else \r\n" +
      "            null" +
      "         end as SERVICED,\r\n" +
      "        case\r\n" +
      "           when RT.ROUTETRANSACTIONTYPE_ID =  855" +
      "           then\r\n" +
      "                RT.PDACREATIONTIMESTAMP\r\n" +
      "           else\r\n" +
      "                null\r\n" +
      "        end as SERVICETIME, \r\n" +
      "        case\r\n" +
      "           when RT.ROUTETRANSACTIONTYPE_ID in (850,851)" +
      " then " +
      "            P.CODE" +
      "            when RT.ROUTETRANSACTIONTYPE_ID = 852" +
      "           then\r\n" +
      "               TEMPVIEW2.CODE\r\n" +
      "           else\r\n" +
      "               TEMPVIEW.CODE\r\n" +
      "        end as PRODUCTCODE, \r\n" +
      "         RT.SYSTEMUSER_ID, \n"+
      "        RT.TIMESTAMP    \n"+
      "  from ROUTETRANSACTION RT\r\n" +
      "  left outer join ROUTETRANSUNIQUEPROD TEMPVIEW\r\n" +
      "    on RT.ROUTETRANSACTION_ID = TEMPVIEW.ROUTETRANSACTION_ID\r\n" +
      "   and TEMPVIEW.ROUTETRANSACTIONTYPE_ID in ( \r\n" +
      "850,851,853,854,855,856) \r\n" + 
      " left outer join ROUTETRANSUNIQUEPROD TEMPVIEW2 \r\n" + 
      "    on RT.ROUTETRANSACTION_ID = TEMPVIEW2.ROUTETRANSACTION_ID \r\n" + 
      "   and RT.STRINGVALUE3 = TEMPVIEW2.PRIMARYID \r\n" + 
      "   and TEMPVIEW2.ROUTETRANSACTIONTYPE_ID = 852 " +
      " inner join ROUTETRANSACTIONTYPE RTT \r\n" + 
      "    on RT.ROUTETRANSACTIONTYPE_ID = RTT.ROUTETRANSACTIONTYPE_ID " +
      " left outer join STOP ST\r\n" +
      "    on RT.STOP_ID = ST.STOP_ID\r\n" +
      "  inner join CUSTOMER C\r\n" +
      "    on ST.CUSTOMER_LINK_ID = C.CUSTOMER_ID\r\n" +
      "  left join PRODUCT P " +
      "    on RT.NUMBERVALUE1 = P.PRODUCT_ID " +
      " AND RT.ROUTETRANSACTIONTYPE_ID in ( 850, 851)  " +
      " where RT.ROUTETRANSACTIONTYPE_ID between 850 and 856";

	/**
	 * Constructor
	 */
	@Autowired
	public PDRouteTransactionForWebX() {
	}

	/**
	 * Maps one row of the check-in select by position, so any column added to or moved in the SQL
	 * must be mirrored here. Nullable numeric columns read with getLong come back as 0, so a
	 * non-856 row yields size and finishing method objects with ID 0.
	 */
	private DTOServiceRouteTransaction populateDTOServiceRouteTransaction(ResultSet rs) throws SQLException {
    int idx = 1;
    DTOServiceRouteTransaction dtoRt = new DTOServiceRouteTransaction(rs.getLong(idx++));
    long stopID = rs.getLong(idx++);
    // wasNull refers to STOPID, the column just read; without a stop, the stop number column is
    // skipped so that later positions stay aligned.
    if (!rs.wasNull()) {
      dtoRt.setStop(new Stop(stopID));
      dtoRt.getStop().setStopNumber(rs.getInt(idx++));
    } else {
      dtoRt.setStop(null);
      idx++;
    }
    long customerID = rs.getLong(idx++);
    if (!rs.wasNull()) {
      dtoRt.setCustomerLink(new CustomerLink(customerID));
      dtoRt.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
      dtoRt.getCustomerLink().setName(rs.getString(idx++));
    } else {
      dtoRt.setCustomerLink(null);
      idx = 2;
    }
    // Reached with idx at 7 when the customer columns were read.
    dtoRt.setRouteTransactionType(new RouteTransactionType(rs.getLong(idx++)));
    dtoRt.getRouteTransactionType().setApproveManually_YN(("Y".equals(rs.getString(idx++))));
		dtoRt.setApprovalStatus(rs.getInt(idx++));
    dtoRt.getRouteTransactionType()
        .addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
		dtoRt.setLocationOfServiceItem(rs.getString(idx++));
		dtoRt.setTemporaryIdCode(rs.getString(idx++));
		dtoRt.setProductId(rs.getLong(idx++));
		dtoRt.setSizeDef(new SizeDefinition(rs.getLong(idx++)));
		dtoRt.setFinMeth(new FinishingMethod(rs.getLong(idx++)));
		dtoRt.setQtyOrdered(rs.getLong(idx++));
		dtoRt.setQtyDelivered(rs.getLong(idx++));
    dtoRt.setDeliveryNoteNumber(rs.getLong(idx++));
		dtoRt.setProductDescription(rs.getString(idx++));
    dtoRt.setProductOrderedDescription(rs.getString(idx++));
    dtoRt.setProductDeliveredDescription(rs.getString(idx++));
    dtoRt.setUniqueId(rs.getString(idx++));
    dtoRt.setServiced(rs.getString(idx++));
    dtoRt.setServiceTime(rs.getTimestamp(idx++));
    dtoRt.setProductCode(rs.getString(idx++));
		dtoRt.setSystemUserID(rs.getLong(idx++));
		// Column 27; idx is not advanced because nothing follows.
		dtoRt.setTimestamp(rs.getTimestamp(idx));
		return dtoRt;
	}

  /**
   * Retrieve all service related (product related) route transactions from db
   *
   * @param conditions
   *          Selection criteria; at least one condition is required
   * @return List of service route transactions (DTOServiceRouteTransaction).
   * @exception ServerArchipelException
   *              If an error occurs while retrieving service route transactions
   */
	public ArrayList<DTOServiceRouteTransaction> getServiceTransactionsForCheckInScreen(SelectionCriteria conditions)
			throws ServerArchipelException {
      
      // Built on each call because the three product description subselects embed the session
      // language ID as a literal. It places SERVICEITEMDESCRIPTION, ORDEREDPRODUCT and
      // DELIVEREDPRODUCT between the two static parts. The service item description is taken from
      // P for 850 and 851, from TEMPVIEW2 for 852 and from TEMPVIEW otherwise.
      String sqlServiceTabPartialEnd =
          sqlServiceTabPartialFirst
              +
          "       case\r\n" +
          "           when RT.ROUTETRANSACTIONTYPE_ID IN (850,851)"
          +
          "         then\r\n" +
          getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT",
              String.valueOf(getSession().getCurrentLanguage().getID()))
          +
          "          when RT.ROUTETRANSACTIONTYPE_ID =852" +
          "          then\r\n" +
          getCFsDescriptionSubSelect("TEMPVIEW2.PRODUCT_ID", "PRODUCT",
              String.valueOf(getSession().getCurrentLanguage().getID()))
          +
          "          else\r\n" +
          getCFsDescriptionSubSelect("TEMPVIEW.PRODUCT_ID", "PRODUCT",
              String.valueOf(getSession().getCurrentLanguage().getID())) +
          "       end as SERVICEITEMDESCRIPTION,\r\n"
          +
          "       case\r\n" +
          "           when RT.ROUTETRANSACTIONTYPE_ID = 850" +
          "           then\r\n" +
          getCFsDescriptionSubSelect("RT.NUMBERVALUE1", "PRODUCT",
              String.valueOf(getSession().getCurrentLanguage().getID())) +
          "           else\r\n" +
          "        null\r\n" +
          "       end as ORDEREDPRODUCT,\r\n" +
          "       case\r\n" +
          "           when RT.ROUTETRANSACTIONTYPE_ID = 856" +
          "           then\r\n" +
          getCFsDescriptionSubSelect("RT.NUMBERVALUE1", "PRODUCT",
              String.valueOf(getSession().getCurrentLanguage().getID())) +
          "           else\r\n" +
          "        null\r\n" +
          "       end as DELIVEREDPRODUCT,\r\n"
          +
          sqlServiceTabPartialSecond;
      // Stays null if a checked exception is passed to ExceptionHandlerServer and the handler
      // returns.
      ArrayList<DTOServiceRouteTransaction> ret = null;
        Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		try {
			// At least one condition is required, but only ROUTECONTROL_ID is applied to the SQL;
			// other conditions are not read here.
			if ((conditions == null) || (conditions.getConditions() == null) || conditions.getConditions().isEmpty()) {
				throw new IllegalArgumentException("Method should be called with at least on selection!!!");
			}
      SelectionCriteria.ConditionObject co;
			co = conditions.getConditionForField("ROUTECONTROL_ID");
      con = Transaction.getConnection();
      // The route control filter is appended twice: inside the WITH clause before it is closed,
      // and again at the end of the main select's WHERE clause.
      String sqlStatement = sqlServiceTabPartialPrepare;
      if (co != null) {
        sqlStatement = sqlStatement.concat(" and rt.routecontrol_id = ? ");
      }
      sqlStatement = sqlStatement.concat(" )");
      sqlStatement = sqlStatement + sqlServiceTabPartialEnd;
      if (co != null) {
        sqlStatement = sqlStatement.concat(" and rt.routecontrol_id = ? ");
      }
			stmt = con.prepareStatement(sqlStatement);
      if (co != null) {
        // Placeholders are bound in text order. With a route control there are three: route
        // control, language, route control. Without one there is only the language. The value is
        // cast to long, so it must hold a Long.
        stmt.setLong(index++, (long) co.getValue());
      }
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      if (co != null) {
        stmt.setLong(index++, (long) co.getValue());
        // The route control condition is removed from the caller's criteria object, which stays
        // changed after the call.
        conditions.removeCondition(co);
      }      
			rs = stmt.executeQuery();
			ret = new ArrayList<>();
			while (rs.next()) {
				ret.add(populateDTOServiceRouteTransaction(rs));
			}
		} catch (RuntimeException re) {
			// Runtime exceptions, including the IllegalArgumentException above, are rethrown
			// unchanged instead of going to the handler.
			throw re;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				// Only the result set and statement are closed here; the connection comes from
				// Transaction and is not closed by this method.
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
    return ret;
  }

  /**
   * The active flag is evaluated against today's date. The product list must already have product,
   * size definition and finishing method set, because their IDs are read without null checks.
   */
  private void computeServiceQtyForCabinets(ProductListPerCustomer plpc, long customerId) throws ServerArchipelException {
    Date currDate = Date.valueOf(LocalDate.now());
    plpc.setServiceQty(pdUniqueItem.countUniqueItemsServiceQty(customerId, plpc.getProduct().getID(),
        plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), plpc.isActive(currDate)));
  }

  /**
   * 
   * @param rt - Route transaction object
   * @return ProductListPerCustomer
   * @throws ServerArchipelException - Throws a server archipel exception
   */
  public ProductListPerCustomer getPlpcForContractAdjustmentTrx(RouteTransaction rt) throws ServerArchipelException {
    ProductListPerCustomer plpc = null;
    // Read once for every call, before the transaction type is checked.
    boolean hasUniqueItemServiceModule = systemSettingsAndModulesMgr.hasModule(ABSModules.UNIQUEITEMSERVICE);
    // Type 500: NUMBERVALUE1 holds a contract product ID. Its product, size and finishing method
    // are copied into a new, unsaved product list with ID -1.
    if (rt.getRouteTransactionType().getID() == 500) {
      ContractProduct contractProduct = new ContractProduct(rt.getNumberValue1());
      pdContractProduct.loadInfo(contractProduct, false);
      plpc = new ProductListPerCustomer(-1L);
      plpc.setProduct(contractProduct.getProduct());
      plpc.setSizeDefinition(contractProduct.getSizeDefinition());
      plpc.setFinishingMethod(contractProduct.getFinishingMethod());
      if (hasUniqueItemServiceModule && rt.getStop() != null && rt.getStop().getCustomer() != null) {
        computeServiceQtyForCabinets(plpc, rt.getStop().getCustomer().getID());
      }
    } else if (rt.getRouteTransactionType().getID() == 505) {
      // Type 505 prefers an existing product list ID in NUMBERVALUE3 and falls back to a contract
      // product in NUMBERVALUE1. If neither is positive, the result stays null.
      if (rt.getNumberValue3() > 0) {
        plpc = pdProductListPerCustomer.loadPLPCminInfo(rt.getNumberValue3());
      } else if (rt.getNumberValue1() > 0) {
        ContractProduct contractProduct = new ContractProduct(rt.getNumberValue1());
        pdContractProduct.loadInfo(contractProduct, false);
        plpc = new ProductListPerCustomer(-1L);
        plpc.setProduct(contractProduct.getProduct());
        plpc.setSizeDefinition(contractProduct.getSizeDefinition());
        plpc.setFinishingMethod(contractProduct.getFinishingMethod());
        if (hasUniqueItemServiceModule && rt.getStop() != null && rt.getStop().getCustomer() != null) {
          computeServiceQtyForCabinets(plpc, rt.getStop().getCustomer().getID());
        }
      }
    } else if (rt.getRouteTransactionType().getID() == 501 || rt.getRouteTransactionType().getID() == 504) {
      // Types 501 and 504 hold the product list ID directly in NUMBERVALUE1.
      plpc = pdProductListPerCustomer.loadPLPCminInfo(rt.getNumberValue1());
    } else if (rt.getRouteTransactionType().getID() == 507 || rt.getRouteTransactionType().getID() == 506) {
      ProductListPerDistributionPoint plpd =
          pdProductListPerDistributionPoint.loadProductSizeFMForPLPD(rt.getNumberValue3());
      // Created even when no distribution point list is found, so types 506 and 507 return an
      // empty list with ID -1 rather than null. Types not handled here return null.
      plpc = new ProductListPerCustomer(-1L);
      if (plpd != null) {
        plpc.setProduct(plpd.getProduct());
        plpc.setSizeDefinition(plpd.getSizeDefinition());
        plpc.setFinishingMethod(plpd.getFinishingMethod());
        if (hasUniqueItemServiceModule && rt.getStop() != null && rt.getStop().getCustomer() != null) {
          computeServiceQtyForCabinets(plpc, rt.getStop().getCustomer().getID());
        }
      }
    }
    return plpc;
  }

  /**
   * Checks if a certain service trx exits already in db
   * @param rt The service route transaction 
   * @returns boolean if the service trx exists already
   * @throws ServerArchipelException
   */
  public boolean existsUniqueItemServiceInstalled(RouteTransaction rt) throws ServerArchipelException {
    boolean found = false;
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      con = Transaction.getConnection();
      // The customer link and route control IDs are concatenated into the SQL text; only the
      // product code is bound. The transaction must have a customer link, a route control and a
      // product list with a product, or a NullPointerException reaches the handler.
      String sqlExistsInstallTrx = "select  P.CODE\r\n" +
          "  from ROUTETRANSACTION RT,  PRODUCT P\r\n" +
          " where RT.ROUTETRANSACTIONTYPE_ID = \r\n851" +
          "   and RT.CUSTOMER_LINK_ID = " + rt.getCustomerLink().getID() +
          "   and RT.NUMBERVALUE1 =  P.Product_Id" +
          "    and P.CODE = ?" +
          "    and RT.STRINGVALUE2 is not null" +
          "    and rt.routecontrol_id = " + rt.getRouteControl().getID();
      stmt = con.prepareStatement(sqlExistsInstallTrx);
      stmt.setString(1, rt.getPlpc().getProduct().getCode());
      rs = stmt.executeQuery();
      // Any single matching row is enough, so duplicates do not matter. If the handler returns
      // after an exception, false is returned.
      if (rs.next()) {
        found = true;
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      try {
        DbUtils.close(rs, stmt);
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
    return found;
  }

  /**
   * Marks the route transactions whose customer already has an installation transaction for the same product
   * @param ret The route transactions to check
   * @param conditions Selection criteria, optionally restricting to a route control
   * @throws ServerArchipelException
   */
  public void checkUniqueItemServiceInstalled(ArrayList<RouteTransaction> ret, SelectionCriteria conditions) throws ServerArchipelException {
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      con = Transaction.getConnection();
      // Loads every earlier type 851 transaction with a non-null STRINGVALUE2 as a pair of
      // customer number and product code. The pairs are narrowed to one route control only when
      // the criteria contain ROUTECONTROL_ID. The criteria must not be null, and unlike the
      // check-in query, the condition is left in place.
      String sqlExistsInstallTrx = "select C.CUSTOMERNUMBER, P.CODE\r\n" +
          "  from ROUTETRANSACTION RT,  CUSTOMER C, PRODUCT P\r\n" +
          " where RT.ROUTETRANSACTIONTYPE_ID = \r\n851" +
          "   and RT.CUSTOMER_LINK_ID = C.CUSTOMER_ID\r\n" +
          "   and RT.NUMBERVALUE1 = P.PRODUCT_ID" +
          "    and RT.STRINGVALUE2 is not null ";
      SelectionCriteria.ConditionObject coRouteControl = conditions.getConditionForField("ROUTECONTROL_ID");
      if (coRouteControl != null) {
        sqlExistsInstallTrx = sqlExistsInstallTrx.concat(" and rt.routecontrol_id = " + ((long)coRouteControl.getValue()));
      }
      stmt = con.prepareStatement(sqlExistsInstallTrx);
      rs = stmt.executeQuery();
      // Groups product codes by customer number and keeps duplicates. For example, rows (1001,
      // CAB1) and (1001, CAB2) give 1001 mapped to [CAB1, CAB2].
      Map<Long, ArrayList<String>> hmCustomerProds = new HashMap<>();
      while (rs.next()) {
       ArrayList<String> aCustCodes = hmCustomerProds.get(rs.getLong(1));
       if (aCustCodes == null) {
         aCustCodes = new ArrayList<>();
       }
       aCustCodes.add(rs.getString(2));
       hmCustomerProds.put(rs.getLong(1), aCustCodes); 
      }
      // now I have previous transactions for installations

       ret.stream().forEach(e1 -> {
         hmCustomerProds.keySet().stream().forEach(h -> {
           hmCustomerProds.get(h).stream().forEach(c -> {
             if (h == e1.getStop().getCustomer().getNumber() && c.equals(e1.getPlpc().getProduct().getCode())) {
               e1.setUniqueItemServiceInstalled(true);
             }
           });
         });
       });
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      try {
        DbUtils.close(rs, stmt);
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

 

  /**
   * Returns a session (the current)
   */
  private Session getSession() {
    // Supplies the current language for descriptions and bind values, so the query methods expect
    // to run inside a server session.
    return ServerSessionMgr.getCurrentSession();
  }
  
  /**
   * Builds a scalar subselect with the language inlined. For example, ("P.PRODUCT_ID", "PRODUCT",
   * "3") gives "(select DESCRIPTION from PRODUCT_DESC where PRODUCT_DESC.PRODUCT_ID=P.PRODUCT_ID
   * and LANGUAGE_ID = 3)". The subselect yields null when no description exists for that language.
   */
  private static String getCFsDescriptionSubSelect(String columnIDName, String tableName, String languageID) {
    return "(select DESCRIPTION from " + tableName + "_DESC where " + tableName + "_DESC." + tableName + "_ID="
        + columnIDName + " and LANGUAGE_ID = " + languageID + ")";
  }

}
