package obvatia.dal.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerResidentialRentPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.customer.serviceevent.CustomerServiceEventPrice;
import obvatia.bl.customer.serviceevent.GeneralServiceEventPrice;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.spring.IABSInjectable;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Finds and saves the prices and discounts of product list entries (customer lines). Price types:
 * 1 wash, 2 rent, 3 replacement, 4 sales, 7 emblem, 19 insurance.
 * <p>
 * A customer's prices come from its specific prices (on the entry, or for its product and size)
 * and else from the general price lists linked to it in PRICELISTPERCUSTOMER, by priority (lowest
 * first); of several prices the one with the latest start date on or before the date counts. A
 * customer's specific price lists are its price lists with USAGE 1 (prices) or 2 (discounts).
 */
@Repository
public class PricesPDHelper implements IABSInjectable {

	private static final int USAGE_SPECIFIC_PRICES = 1;
	private static final int USAGE_SPECIFIC_DISCOUNTS = 2;

	private PDProductListPerCustomer pdProductListPerCustomer;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * The customer's specific price of the type for the entry on the date (latest start date on or
	 * before it); with onlyCustomerPrice false the general price lists are tried when there is none.
	 * Null when none is found.
	 */
	public GenericPrice findCustomerPrice(int priceType, ProductListPerCustomer plpc, Date date, boolean exactStartDate,
			boolean onlyCustomerPrice, boolean includeFuture) throws ServerArchipelException {
		GenericPrice price = latest(loadCustomerPrices(priceType, plpc), date, exactStartDate, includeFuture);
		if (price == null && !onlyCustomerPrice)
			price = findGeneralPrice(priceType, plpc.getCustomer().getID(), plpc.getProduct().getID(),
					plpc.getSizeDefinition() == null ? -1 : plpc.getSizeDefinition().getID(),
					plpc.getFinishingMethod() == null ? -1 : plpc.getFinishingMethod().getID(), date, null);
		return price;
	}

	/**
	 * The customer's discount of the type (1 wash, 2 rent) for the entry on the date; null when
	 * there is none.
	 */
	public GenericDiscount findCustomerDiscount(int discountType, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		List<GenericDiscount> discounts = loadCustomerDiscounts(discountType, plpc);
		GenericDiscount found = null;
		for (GenericDiscount discount : discounts) {
			if (discount.getStartDate() != null && (date == null || !discount.getStartDate().after(date))
					&& (found == null || discount.getStartDate().after(found.getStartDate())))
				found = discount;
		}
		return found;
	}

	public int getSpecificPriceListPriority(long customerID, int priceType, Date date) throws ServerArchipelException {
		return getSpecificPriceListPriority(customerID, priceType, date, "PRICE");
	}

	/**
	 * The priority of the customer's specific price list ("DISCOUNT": discount list) of the type
	 * active on the date; 0 when it has none.
	 */
	public int getSpecificPriceListPriority(long customerID, int priceType, Date date, String kind) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select PLC.PRIORITY from PRICELISTPERCUSTOMER PLC join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
					+ " where PLC.CUSTOMER_ID = ? and GPL.PRICETYPE = ? and GPL.USAGE = ? and ? between PLC.DATEACTIVE and PLC.DATEINACTIVE order by PLC.PRIORITY");
			stmt.setLong(1, customerID);
			stmt.setInt(2, priceType);
			stmt.setInt(3, "DISCOUNT".equalsIgnoreCase(kind) ? USAGE_SPECIFIC_DISCOUNTS : USAGE_SPECIFIC_PRICES);
			stmt.setDate(4, date);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Saves the entry's prices of the type by their flags: 'I' inserts, 'U' updates, 'D' deletes.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void saveAllCustomerPrices(int priceType, ProductListPerCustomer plpc, List<GenericPrice> prices) throws ServerArchipelException {
		if (prices == null)
			return;
		for (PersistentObject price : prices) {
			if (price instanceof CustomerWashPrice)
				((CustomerWashPrice) price).setProductListPerCustomer(plpc);
			else if (price instanceof CustomerRentPrice)
				((CustomerRentPrice) price).setProductListPerCustomer(plpc);
			else if (price instanceof CustomerReplacementPrice) {
				((CustomerReplacementPrice) price).setProductListPerCustomer(plpc);
				((CustomerReplacementPrice) price).setCustomerID(plpc.getCustomer().getID());
				((CustomerReplacementPrice) price).setProduct(plpc.getProduct());
				((CustomerReplacementPrice) price).setSizeDefinition(plpc.getSizeDefinition());
			} else if (price instanceof CustomerSalesPrice) {
				((CustomerSalesPrice) price).setCustomerID(plpc.getCustomer().getID());
				((CustomerSalesPrice) price).setProduct(plpc.getProduct());
				((CustomerSalesPrice) price).setSizeDefinition(plpc.getSizeDefinition());
			}
			IPersistenceDelegate pd = PersistenceDelegate.getPersistenceDelegateByPO(price.getClass());
			switch (((IPOChild) price).getDbFlag()) {
			case 'I':
				pd.create(price);
				break;
			case 'U':
				pd.store(price);
				break;
			case 'D':
				pd.remove(price.getID());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Saves the entry's discounts of the type (1 wash, 2 rent) by their flags: 'I' inserts, 'U'
	 * updates, 'D' deletes.
	 */
	public void saveAllCustomerDiscounts(int discountType, ProductListPerCustomer plpc, List<GenericDiscount> discounts) throws ServerArchipelException {
		if (discounts == null)
			return;
		String table = discountTable(discountType);
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			for (GenericDiscount discount : discounts) {
				byte typeOfRent = discount instanceof CustomerRentDiscount ? ((CustomerRentDiscount) discount).getTypeOfRent() : 0;
				switch (discount.getDbFlag()) {
				case 'I':
					discount.setID(PersistenceDelegate.getTableNextID(con, table));
					stmt = con.prepareStatement("insert into " + table + " (PRODUCTLISTPERCUSTOMER_ID, GENERALPRICELIST_ID, PRIORITY, STARTDATE, DISCOUNT, TYPEOFRENT,"
							+ " SYSTEMUSER_ID, TIMESTAMP, " + table + "_ID) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
					break;
				case 'U':
					stmt = con.prepareStatement("update " + table + " set PRODUCTLISTPERCUSTOMER_ID = ?, GENERALPRICELIST_ID = ?, PRIORITY = ?, STARTDATE = ?,"
							+ " DISCOUNT = ?, TYPEOFRENT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + table + "_ID = ?");
					break;
				case 'D':
					stmt = con.prepareStatement("delete from " + table + " where " + table + "_ID = ?");
					stmt.setLong(1, discount.getID());
					stmt.executeUpdate();
					DbUtils.close(stmt);
					stmt = null;
					continue;
				default:
					continue;
				}
				int index = 1;
				stmt.setLong(index++, plpc.getID());
				if (discount.getGeneralDiscountList() == null)
					stmt.setNull(index++, java.sql.Types.NUMERIC);
				else
					stmt.setLong(index++, discount.getGeneralDiscountList().getID());
				stmt.setInt(index++, discount.getPriority());
				stmt.setDate(index++, discount.getStartDate());
				stmt.setDouble(index++, discount.getDiscount());
				stmt.setInt(index++, typeOfRent);
				stmt.setLong(index++, ServerSessionMgr.getCurrentSysUserID());
				stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
				stmt.setLong(index, discount.getID());
				if (stmt.executeUpdate() == 0)
					throw new SQLException("", "", 1403);
				DbUtils.close(stmt);
				stmt = null;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The customer's rent price with the rent type and changes per week for the product, size and
	 * finishing method on the date (latest start on or before it); null when there is none.
	 */
	public GenericPrice findChangesPerWeekPrice(int typeOfRent, int changesPerWeek, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date date, boolean exactStartDate, boolean onlyCustomerPrice, boolean includeFuture) throws ServerArchipelException {
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID,
				finishingMethodID);
		if (plpc == null)
			return null;
		List<GenericPrice> matching = new ArrayList<>();
		for (GenericPrice price : loadCustomerPrices(2, plpc)) {
			CustomerRentPrice rentPrice = (CustomerRentPrice) price;
			if (rentPrice.getTypeOfRent() == typeOfRent && rentPrice.getChangesPerWeek() == changesPerWeek)
				matching.add(rentPrice);
		}
		return latest(matching, date, exactStartDate, includeFuture);
	}

	/**
	 * The price of the type for a product list entry (or an emblem template line, which gives the
	 * customer, product and size) on the date: the customer's own price, else that of its active
	 * price lists.
	 */
	public GenericPrice findPrice(int priceType, PersistentObject po, Date date, boolean exactStartDate) throws ServerArchipelException {
		if (po instanceof ProductListPerCustomer) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) po;
			return findCustomerPrice(priceType, plpc, date, exactStartDate, false, false);
		}
		if (po instanceof EmblemTemplateLine) {
			EmblemTemplateLine line = (EmblemTemplateLine) po;
			Customer customer = line.getEmblemTemplate() == null ? null : line.getEmblemTemplate().getCustomer();
			if (customer == null || line.getProduct() == null)
				return null;
			return findGeneralPrice(priceType, customer.getID(), line.getProduct().getID(),
					line.getSizeDefinition() == null ? -1 : line.getSizeDefinition().getID(), -1, date, null);
		}
		return null;
	}

	/**
	 * The price lists of the customer for the price type active on the date, by priority, as
	 * objects of the class (loaded by its delegate).
	 */
	public <T extends PersistentObject> List<T> getAllActivePriceLists(Customer customer, int priceType, Date date, Class<T> priceListClass)
			throws ServerArchipelException {
		List<T> result = new ArrayList<>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select PLC.PRICELISTPERCUSTOMER_ID from PRICELISTPERCUSTOMER PLC join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
					+ " where PLC.CUSTOMER_ID = ? and GPL.PRICETYPE = ? and GPL.ACTIVE = 'Y' and ? between PLC.DATEACTIVE and PLC.DATEINACTIVE order by PLC.PRIORITY");
			stmt.setLong(1, customer.getID());
			stmt.setInt(2, priceType);
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			IPersistenceDelegate<T> pd = PersistenceDelegate.getPersistenceDelegateByPO(priceListClass);
			while (rs.next()) {
				T priceList = priceListClass.getDeclaredConstructor(long.class).newInstance(rs.getLong(1));
				pd.loadInfo(priceList);
				result.add(priceList);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The price of the type for the entry on the date: the customer's own price, else the first
	 * price found in the price lists (in their order).
	 */
	public GenericPrice findPriceForPriceLists(int priceType, List<? extends PersistentObject> priceLists, ProductListPerCustomer plpc, Date date,
			boolean exactStartDate) throws ServerArchipelException {
		GenericPrice price = findCustomerPrice(priceType, plpc, date, exactStartDate, true, false);
		if (price != null || priceLists == null)
			return price;
		for (PersistentObject priceList : priceLists) {
			price = findGeneralPrice(priceType, plpc.getCustomer().getID(), plpc.getProduct().getID(),
					plpc.getSizeDefinition() == null ? -1 : plpc.getSizeDefinition().getID(),
					plpc.getFinishingMethod() == null ? -1 : plpc.getFinishingMethod().getID(), date, Long.valueOf(priceList.getID()));
			if (price != null)
				return price;
		}
		return null;
	}

	/**
	 * The customer's discount of the type for the entry on the date; discounts only exist per
	 * entry, so the discount lists do not add any.
	 */
	public GenericDiscount findDiscount(int discountType, List<? extends PersistentObject> discountLists, ProductListPerCustomer plpc, Date date)
			throws ServerArchipelException {
		return findCustomerDiscount(discountType, plpc, date);
	}

	/**
	 * The rent price of the entry on the date; null when there is none.
	 */
	public GenericRentPrice findRentPrice(ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		GenericPrice price = findPrice(2, plpc, date, false);
		return price instanceof GenericRentPrice ? (GenericRentPrice) price : null;
	}

	/**
	 * Whether the customer is charged the price of the actual size for entries of the size "*"
	 * (CUSTOMEREXTRAINFO.SPECIALSIZECHARGE).
	 */
	public boolean shouldChargeSpecialRentPrice(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select SPECIALSIZECHARGE from CUSTOMEREXTRAINFO where CUSTOMER_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			return rs.next() && "Y".equals(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	// ---------------------------------------------------------------- customer prices

	/**
	 * The customer's own prices of the type for the entry, as read by the delegate of their class.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<GenericPrice> loadCustomerPrices(int priceType, ProductListPerCustomer plpc) throws ServerArchipelException {
		List<GenericPrice> prices = new ArrayList<>();
		SelectionCriteria sc = new SelectionCriteria();
		Class<? extends GenericPrice> priceClass;
		switch (priceType) {
		case 1:
			priceClass = CustomerWashPrice.class;
			sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", 1, plpc.getID(), SelectionCriteria.AND);
			break;
		case 2:
			priceClass = CustomerRentPrice.class;
			sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", 1, plpc.getID(), SelectionCriteria.AND);
			break;
		case 3:
		case 4:
			priceClass = priceType == 3 ? CustomerReplacementPrice.class : CustomerSalesPrice.class;
			if (plpc.getCustomer() == null || plpc.getProduct() == null)
				return prices;
			sc.addCondition("CUSTOMER_ID", 1, plpc.getCustomer().getID(), SelectionCriteria.AND);
			sc.addCondition("PRODUCT_ID", 1, plpc.getProduct().getID(), SelectionCriteria.AND);
			if (plpc.getSizeDefinition() != null)
				sc.addCondition("SIZEDEFINITION_ID", 1, plpc.getSizeDefinition().getID(), SelectionCriteria.AND);
			break;
		default:
			return prices;
		}
		IPersistenceDelegate pd = PersistenceDelegate.getPersistenceDelegateByPO(priceClass);
		List found = pd.getCollection(sc);
		if (found != null)
			prices.addAll(found);
		return prices;
	}

	/**
	 * The customer's own discounts of the type (1 wash, 2 rent) for the entry, by start date.
	 */
	public List<GenericDiscount> loadCustomerDiscounts(int discountType, ProductListPerCustomer plpc) throws ServerArchipelException {
		String table = discountTable(discountType);
		List<GenericDiscount> discounts = new ArrayList<>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select " + table + "_ID, GENERALPRICELIST_ID, PRIORITY, STARTDATE, DISCOUNT, TYPEOFRENT, SYSTEMUSER_ID, TIMESTAMP"
					+ " from " + table + " where PRODUCTLISTPERCUSTOMER_ID = ? order by STARTDATE");
			stmt.setLong(1, plpc.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				GenericDiscount discount;
				if (discountType == 2) {
					CustomerRentDiscount rentDiscount = new CustomerRentDiscount(rs.getLong(1));
					rentDiscount.setProductListPerCustomer(plpc);
					rentDiscount.setTypeOfRent(rs.getByte(6));
					discount = rentDiscount;
				} else {
					CustomerWashDiscount washDiscount = new CustomerWashDiscount(rs.getLong(1));
					washDiscount.setProductListPerCustomer(plpc);
					discount = washDiscount;
				}
				long listID = rs.getLong(2);
				discount.setGeneralDiscountList(rs.wasNull() ? null : new GeneralPriceList(listID));
				discount.setPriority(rs.getInt(3));
				discount.setStartDate(rs.getDate(4));
				discount.setDiscount(rs.getDouble(5));
				discount.setSystemUserID(rs.getLong(7));
				discount.setTimestamp(rs.getTimestamp(8));
				discounts.add(discount);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return discounts;
	}

	private static String discountTable(int discountType) {
		return discountType == 2 ? "CUSTOMERRENTDISCOUNT" : "CUSTOMERWASHDISCOUNT";
	}

	/**
	 * The price with the latest start date on or before the date (exactly on it with
	 * exactStartDate, any with includeFuture).
	 */
	private static GenericPrice latest(List<GenericPrice> prices, Date date, boolean exactStartDate, boolean includeFuture) {
		return prices.stream()
				.filter(p -> p.getStartDate() != null)
				.filter(p -> date == null || includeFuture
						|| (exactStartDate ? p.getStartDate().toLocalDate().equals(date.toLocalDate()) : !p.getStartDate().after(date)))
				.max(Comparator.comparing(GenericPrice::getStartDate))
				.orElse(null);
	}

	// ---------------------------------------------------------------- general prices

	/**
	 * The general price of the type for the product, size (or the size "*") and finishing method
	 * (types 1, 2 and 19) on the date: of the given price list per customer, else of the customer's
	 * active general price lists by priority. Null when none is found.
	 */
	private GenericPrice findGeneralPrice(int priceType, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date,
			Long priceListPerCustomerID) throws ServerArchipelException {
		String table;
		Class<? extends GenericPrice> priceClass;
		boolean withFinishingMethod = false;
		switch (priceType) {
		case 1:
			table = "GENERALWASHPRICE";
			priceClass = GeneralWashPrice.class;
			withFinishingMethod = true;
			break;
		case 2:
			table = "GENERALRENTPRICE";
			priceClass = GeneralRentPrice.class;
			withFinishingMethod = true;
			break;
		case 3:
			table = "GENERALREPLACEMENTPRICE";
			priceClass = GeneralReplacementPrice.class;
			break;
		case 4:
			table = "GENERALSALESPRICE";
			priceClass = GeneralSalesPrice.class;
			break;
		case 7:
			table = "GENERALEMBLEMPRICE";
			priceClass = GeneralEmblemPrice.class;
			break;
		case 19:
			table = "GENERALINSURANCEPRICE";
			priceClass = GeneralInsurancePrice.class;
			withFinishingMethod = true;
			break;
		default:
			return null;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select GP." + table + "_ID, PLC.PRIORITY from " + table + " GP"
					+ " join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = GP.GENERALPRICELIST_ID"
					+ " join PRICELISTPERCUSTOMER PLC on PLC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID"
					+ " where PLC.CUSTOMER_ID = ? and GPL.ACTIVE = 'Y' and ? between PLC.DATEACTIVE and PLC.DATEINACTIVE"
					+ (priceListPerCustomerID != null ? " and PLC.PRICELISTPERCUSTOMER_ID = ?" : "")
					+ "   and GP.PRODUCT_ID = ? and GP.STARTDATE <= ?"
					+ (sizeDefinitionID > 0 ? " and (GP.SIZEDEFINITION_ID = ? or GP.SIZEDEFINITION_ID = (select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*'))" : "")
					+ (withFinishingMethod && finishingMethodID > 0 ? " and GP.FINISHINGMETHOD_ID = ?" : "")
					+ " order by PLC.PRIORITY" + (sizeDefinitionID > 0 ? ", case when GP.SIZEDEFINITION_ID = ? then 0 else 1 end" : "")
					+ ", GP.STARTDATE desc");
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, date);
			if (priceListPerCustomerID != null)
				stmt.setLong(index++, priceListPerCustomerID);
			stmt.setLong(index++, productID);
			stmt.setDate(index++, date);
			if (sizeDefinitionID > 0)
				stmt.setLong(index++, sizeDefinitionID);
			if (withFinishingMethod && finishingMethodID > 0)
				stmt.setLong(index++, finishingMethodID);
			if (sizeDefinitionID > 0)
				stmt.setLong(index++, sizeDefinitionID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				GenericPrice price = priceClass.getDeclaredConstructor(long.class).newInstance(rs.getLong(1));
				PersistenceDelegate.getPersistenceDelegateByPO(priceClass).load(price);
				price.setPriority(rs.getInt(2));
				return price;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	// ---------------------------------------------------------------- price update (PriceUpdates)

	/**
	 * The general prices a price update of the list type covers: per general price list the
	 * latest price of each product/size/finishing method (or other key of the list type) that
	 * matches the ranges, with its price list (currency loaded), product, size and finishing
	 * method loaded; ordered by price list. In an undo run (undoDate set) only the keys with a
	 * price starting on the undo date. isChainUpdate takes only the price lists of chains.
	 */
	public ArrayList<GenericPrice> getProductsForPriceUpdateGPL(int priceType, int priceUpdateListType, boolean allPriceIndexCodes,
			String fromPriceIndexCode, String toPriceIndexCode, boolean allPriceList, String fromPriceCode, String toPriceCode,
			boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories,
			boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges, String fromProductGroupCode, String toProductGroupCode,
			String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode,
			String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges,
			long fromFrequency, long toFrequency, String fromRepairTypeCode, String toRepairTypeCode, String fromSpecialChargeCode,
			String toSpecialChargeCode, boolean applyCurrency, long currencyID, boolean allChains, String fromChainCode, String toChainCode,
			Date startDate, Date undoDate, boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent,
			int toBudgetProtectionComponent, boolean isChainUpdate) throws ServerArchipelException {
		ArrayList<GenericPrice> result = new ArrayList<>();
		GeneralPriceTable table = GeneralPriceTable.forListType(priceUpdateListType);
		if (table == null)
			return result;
		StringBuilder sql = new StringBuilder("select GP.").append(table.name).append("_ID from ").append(table.name).append(" GP")
				.append(" join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = GP.GENERALPRICELIST_ID");
		List<Object> binds = new ArrayList<>();
		StringBuilder where = new StringBuilder(" where GPL.ACTIVE = 'Y'");
		range(where, binds, allPriceIndexCodes, "GPL.PRICEINDEXCODE", fromPriceIndexCode, toPriceIndexCode);
		range(where, binds, allPriceList, "GPL.CODE", fromPriceCode, toPriceCode);
		if (applyCurrency && currencyID > 0) {
			where.append(" and GPL.CURRENCY_ID = ?");
			binds.add(currencyID);
		}
		if (isChainUpdate)
			where.append(" and GPL.CHAIN_ID is not null");
		if (!allChains) {
			sql.append(" left outer join CHAIN CH on CH.CHAIN_ID = GPL.CHAIN_ID");
			range(where, binds, false, "CH.CODE", fromChainCode, toChainCode);
		}
		if (table.keys.contains("PRODUCT_ID")) {
			sql.append(" join PRODUCT P on P.PRODUCT_ID = GP.PRODUCT_ID");
			range(where, binds, allProducts, "P.CODE", fromProductCode, toProductCode);
			if (!allProductGroups) {
				sql.append(" join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID");
				range(where, binds, false, "PG.CODE", fromProductGroupCode, toProductGroupCode);
			}
		}
		if (table.keys.contains("SIZEDEFINITION_ID") && !allSizes) {
			sql.append(" join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = GP.SIZEDEFINITION_ID");
			range(where, binds, false, "SD.CODE", fromSizeCode, toSizeCode);
		}
		if (table.keys.contains("FINISHINGMETHOD_ID") && !allFinishingMethods) {
			sql.append(" join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = GP.FINISHINGMETHOD_ID");
			range(where, binds, false, "FM.CODE", fromFinishingMethodCode, toFinishingMethodCode);
		}
		if (table.keys.contains("WEIGHINGCATEGORY_ID")) {
			where.append(" and GP.SOIL = ?");
			binds.add(priceUpdateListType == 5 ? "Y" : "N");
			if (!allWeighingCategories) {
				sql.append(" join WEIGHINGCATEGORY WC on WC.WEIGHINGCATEGORY_ID = GP.WEIGHINGCATEGORY_ID");
				range(where, binds, false, "WC.CODE", fromWeighingCategoryCode, toWeighingCategoryCode);
			}
		}
		if (table.keys.contains("REPAIRTYPE_ID") && !allRepairTypes) {
			sql.append(" join REPAIRTYPE RT on RT.REPAIRTYPE_ID = GP.REPAIRTYPE_ID");
			range(where, binds, false, "RT.CODE", fromRepairTypeCode, toRepairTypeCode);
		}
		if (table.keys.contains("SPECIALCHARGE_ID") && !allSpecialCharges) {
			sql.append(" join SPECIALCHARGE SC on SC.SPECIALCHARGE_ID = GP.SPECIALCHARGE_ID");
			range(where, binds, false, "SC.CODE", fromSpecialChargeCode, toSpecialChargeCode);
		}
		if (table.keys.contains("PRICECOMPONENT") && !allBudgetProtectionComponents) {
			where.append(" and GP.PRICECOMPONENT between ? and ?");
			binds.add(fromBudgetProtectionComponent);
			binds.add(toBudgetProtectionComponent);
		}
		if (table == GeneralPriceTable.WASH) {
			where.append(" and GP.PRICETYPE = ?");
			binds.add(washPriceType(priceUpdateListType));
		}
		if (table == GeneralPriceTable.RENT) {
			where.append(" and GP.TYPEOFRENT = ?");
			binds.add(typeOfRent(priceUpdateListType));
			if (priceUpdateListType == 3 && !allChanges && fromChanges >= 1 && toChanges <= 9999) {
				where.append(" and GP.CHANGESPERWEEK between ? and ?");
				binds.add(fromChanges);
				binds.add(toChanges);
			}
			if (priceUpdateListType == 4 && fromFrequency >= 1 && toFrequency <= 53) {
				where.append(" and GP.INVOICEFREQUENCYNUMBER between ? and ?");
				binds.add(fromFrequency);
				binds.add(toFrequency);
			}
		}
		StringBuilder sameKey = new StringBuilder("X.GENERALPRICELIST_ID = GP.GENERALPRICELIST_ID");
		for (String key : table.keys)
			sameKey.append(" and nvl(X.").append(key).append(", -1) = nvl(GP.").append(key).append(", -1)");
		where.append(" and GP.STARTDATE = (select max(X.STARTDATE) from ").append(table.name).append(" X where ").append(sameKey).append(")");
		if (undoDate != null) {
			where.append(" and exists (select 1 from ").append(table.name).append(" X where ").append(sameKey).append(" and X.STARTDATE = ?)");
			binds.add(undoDate);
		}
		sql.append(where).append(" order by GPL.CODE, GPL.GENERALPRICELIST_ID, GP.").append(table.name).append("_ID");
		List<Long> ids = selectIDs(sql.toString(), binds);
		@SuppressWarnings("unchecked")
		IPersistenceDelegate<GenericPrice> pd = PersistenceDelegate.getPersistenceDelegateByPO(table.priceClass);
		Map<Long, PersistentObject> loaded = new HashMap<>();
		for (Long id : ids) {
			try {
				GenericPrice price = table.priceClass.getDeclaredConstructor(long.class).newInstance(id);
				pd.loadInfo(price);
				price.setPriceType(priceType);
				price.setGeneralPriceList(loadPriceList(price.getGeneralPriceList(), loaded));
				fillReferences(price, loaded);
				result.add(price);
			} catch (ReflectiveOperationException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	/**
	 * Loads into the price (in place: ID, price and start date; for a repair price also the price
	 * per minute) the latest general price of the price list for the key (product, size and
	 * finishing method, or the repair type for repair prices; 0 or less: not part of the key), on
	 * or before the date with priorTo, else the latest at all. Returns 1 when there is none.
	 */
	public int getLastPriceForUpdateGPL(long generalPriceListID, long key1, long key2, long key3, boolean priorTo, GenericPrice price,
			int priceType, int priceUpdateListType, boolean applyCurrency, long currencyID, Date date) throws ServerArchipelException {
		return getLastPriceForUpdateGPL(generalPriceListID, key1, key2, key3, priorTo, price, priceType, priceUpdateListType, applyCurrency,
				currencyID, date, -1);
	}

	/**
	 * As getLastPriceForUpdateGPL, for budget protection prices also keyed by the component.
	 */
	public int getLastPriceForUpdateGPL(long generalPriceListID, long key1, long key2, long key3, boolean priorTo, GenericPrice price,
			int priceType, int priceUpdateListType, boolean applyCurrency, long currencyID, Date date, int priceComponent)
			throws ServerArchipelException {
		GeneralPriceTable table = GeneralPriceTable.forPriceClass(price.getClass());
		if (table == null)
			return 1;
		StringBuilder sql = new StringBuilder("select ").append(table.name).append("_ID, PRICE, STARTDATE")
				.append(table == GeneralPriceTable.REPAIR ? ", PRICEPERMINUTE" : "").append(" from ").append(table.name)
				.append(" where GENERALPRICELIST_ID = ?");
		List<Object> binds = new ArrayList<>();
		binds.add(generalPriceListID);
		long[] keyValues = { key1, key2, key3 };
		for (int i = 0; i < keyValues.length && i < table.lookupKeys.length; i++) {
			if (keyValues[i] > 0) {
				sql.append(" and ").append(table.lookupKeys[i]).append(" = ?");
				binds.add(keyValues[i]);
			}
		}
		if (table == GeneralPriceTable.WASH) {
			sql.append(" and PRICETYPE = ?");
			binds.add(washPriceType(priceUpdateListType));
		} else if (table == GeneralPriceTable.RENT) {
			GeneralRentPrice rentPrice = (GeneralRentPrice) price;
			sql.append(" and TYPEOFRENT = ? and nvl(CHANGESPERWEEK, 0) = ? and nvl(INVOICEFREQUENCYNUMBER, 0) = ?");
			binds.add(typeOfRent(priceUpdateListType) > 0 ? typeOfRent(priceUpdateListType) : rentPrice.getTypeOfRent());
			binds.add(rentPrice.getChangesPerWeek());
			binds.add(rentPrice.getInvoiceFrequencyNumber());
		} else if (table == GeneralPriceTable.BGPROTECTION) {
			sql.append(" and PRICECOMPONENT = ?");
			binds.add(priceComponent);
		}
		if (priorTo) {
			sql.append(" and STARTDATE <= ?");
			binds.add(date);
		}
		sql.append(" order by STARTDATE desc");
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql.toString());
			bind(stmt, binds);
			rs = stmt.executeQuery();
			if (!rs.next())
				return 1;
			price.setID(rs.getLong(1));
			price.setPrice(rs.getDouble(2));
			price.setStartDate(rs.getDate(3));
			if (table == GeneralPriceTable.REPAIR)
				((GeneralRepairPrice) price).setPricePerMinute(rs.getDouble(4));
			return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 1;
	}

	/**
	 * The weight price of the price list for the weighing category (soil with invoice method 2,
	 * clean with 3): the latest start date, on or before the date with priorTo. Null when none.
	 */
	public GenericPrice findGeneralWeightPriceDiscount(GeneralPriceList priceList, WeighingCategoryPerCustomer weighingCategoryPerCustomer, Date date,
			boolean onlyPrices, boolean priorTo) throws ServerArchipelException {
		Long id = selectLatestID("select GENERALWEIGHTPRICE_ID from GENERALWEIGHTPRICE where GENERALPRICELIST_ID = ? and WEIGHINGCATEGORY_ID = ?"
				+ " and SOIL = ?", priorTo, date, priceList.getID(), weighingCategoryPerCustomer.getWeighingCategory().getID(),
				weighingCategoryPerCustomer.getInvoiceMethod() == 2 ? "Y" : "N");
		return id == null ? null : loadPrice(GeneralWeightPrice.class, id, priceList);
	}

	/**
	 * The price of the special charge in the price list: the latest start date, on or before the
	 * date with priorTo. Null when none.
	 */
	public GeneralSpecialChargePrice findGeneralSpecialChargePrice(GeneralPriceList priceList, SpecialCharge specialCharge, Date date,
			boolean priorTo) throws ServerArchipelException {
		Long id = selectLatestID("select GENERALSPECIALCHARGEPRICE_ID from GENERALSPECIALCHARGEPRICE where GENERALPRICELIST_ID = ? and SPECIALCHARGE_ID = ?",
				priorTo, date, priceList.getID(), specialCharge.getID());
		GeneralSpecialChargePrice price = id == null ? null : loadPrice(GeneralSpecialChargePrice.class, id, priceList);
		if (price != null)
			price.setSpecialCharge(specialCharge);
		return price;
	}

	/**
	 * The customers a customer related price update covers: customers of the business unit (by
	 * default business unit; all when 0 or less) in the market segment, chain and number ranges,
	 * with the currency (applyCurrency), not inactive before the start date, and with a price
	 * index code (of their price list of the price type) equal to priceIndexCode when given. Each
	 * is loaded with its currency and chain, for the update of several list types (per chain) also
	 * with its price list of the price type (see loadPriceListOfCustomer); ordered by number.
	 */
	public ArrayList<Customer> getCustomersForPriceUpdate(long businessUnitID, boolean allMarketSegments, String fromMarketSegmentCode,
			String toMarketSegmentCode, boolean allChains, String fromChainCode, String toChainCode, boolean allCustomers, long minCustomerNumber,
			long maxCustomerNumber, boolean applyCurrency, long currencyID, Date startDate, boolean updateMoreCustomerPriceListType,
			boolean allPriceIndexCodes, String priceIndexCode, int priceType) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("select C.CUSTOMER_ID from CUSTOMER C");
		StringBuilder where = new StringBuilder(" where (C.DATEINACTIVE is null or C.DATEINACTIVE >= ?)");
		List<Object> binds = new ArrayList<>();
		binds.add(startDate);
		if (businessUnitID > 0) {
			where.append(" and C.DEFAULTBUSINESSUNIT_ID = ?");
			binds.add(businessUnitID);
		}
		if (!allMarketSegments) {
			sql.append(" join MARKETSEGMENT MS on MS.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID");
			range(where, binds, false, "MS.CODE", fromMarketSegmentCode, toMarketSegmentCode);
		}
		if (!allChains) {
			sql.append(" join CHAIN CH on CH.CHAIN_ID = C.CHAIN_ID");
			range(where, binds, false, "CH.CODE", fromChainCode, toChainCode);
		}
		if (!allCustomers) {
			where.append(" and C.CUSTOMERNUMBER between ? and ?");
			binds.add(minCustomerNumber);
			binds.add(maxCustomerNumber);
		}
		if (applyCurrency && currencyID > 0) {
			where.append(" and C.CURRENCY_ID = ?");
			binds.add(currencyID);
		}
		if (!allPriceIndexCodes && priceIndexCode != null) {
			where.append(" and exists (select 1 from PRICELISTPERCUSTOMER PLC join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
					+ " where PLC.CUSTOMER_ID = C.CUSTOMER_ID and GPL.PRICETYPE = ? and PLC.PRICEINDEXCODE = ?)");
			binds.add(priceType);
			binds.add(priceIndexCode);
		}
		sql.append(where).append(" order by C.CUSTOMERNUMBER");
		ArrayList<Customer> customers = new ArrayList<>();
		Map<Long, PersistentObject> loaded = new HashMap<>();
		for (Long id : selectIDs(sql.toString(), binds)) {
			Customer customer = new Customer(id);
			loadInfo(customer);
			if (customer.getCurrency() != null)
				customer.setCurrency((Currency) loadCached(customer.getCurrency(), loaded));
			if (updateMoreCustomerPriceListType)
				loadPriceListOfCustomer(customer, priceType, startDate);
			customers.add(customer);
		}
		return customers;
	}

	/**
	 * For the price update per chain, which sets a new price index code and lock date on the price
	 * lists of the customers it updated: the customer's price list of the price type active on the
	 * date (lowest priority first) in the fields that update reads back. Transfer ID: its
	 * PRICELISTPERCUSTOMER_ID (0 without one), association type: the price type, loading program:
	 * its price index code, lost date: its price update lock date, SIC code ID: its general price
	 * list, 0 for a specific price list of the customer.
	 */
	private void loadPriceListOfCustomer(Customer customer, int priceType, Date date) throws ServerArchipelException {
		customer.setTransferId("0");
		customer.setAssociationType(priceType);
		customer.setLoadingProgram(null);
		customer.setLostDate(null);
		customer.setSicCodeId(0);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLC.PRICELISTPERCUSTOMER_ID, PLC.PRICEINDEXCODE, PLC.PRICEUPDATELOCKDATE,"
					+ " case when GPL.USAGE in (?, ?) then 0 else GPL.GENERALPRICELIST_ID end from PRICELISTPERCUSTOMER PLC"
					+ " join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID where PLC.CUSTOMER_ID = ? and GPL.PRICETYPE = ?"
					+ " and nvl(PLC.DATEACTIVE, ?) <= ? and (PLC.DATEINACTIVE is null or PLC.DATEINACTIVE >= ?) order by PLC.PRIORITY");
			bind(stmt, Arrays.asList(USAGE_SPECIFIC_PRICES, USAGE_SPECIFIC_DISCOUNTS, customer.getID(), priceType, date, date, date));
			rs = stmt.executeQuery();
			if (rs.next()) {
				customer.setTransferId(String.valueOf(rs.getLong(1)));
				customer.setLoadingProgram(rs.getString(2));
				customer.setLostDate(rs.getDate(3));
				customer.setSicCodeId(rs.getLong(4));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * What a customer related price update of the list type covers for the customer: the product
	 * list lines (wash, sales, replacement, image care, insurance and budget protection lists),
	 * the latest rent prices (rent lists), weighing categories, repair types, emblem template
	 * lines, wearer employments or inventory lines, special charges, residential rent prices,
	 * wearer functions or service event prices that have a price, within the ranges; lines active
	 * on the start date unless includeInactive. In an undo run (undoDate set) only those with a
	 * price starting on the undo date.
	 */
	public ArrayList<?> getProductsForPriceUpdatePLPC(long customerID, int priceType, int priceUpdateListType, boolean allProductGroups,
			boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories, boolean allRepairTypes,
			boolean allSpecialCharges, boolean allWearerFunction, String fromProductGroupCode, String toProductGroupCode, String fromProductCode,
			String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode,
			String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges, long fromFrequency, long toFrequency,
			String fromRepairTypeCode, String toRepairTypeCode, String fromSpecialChargeCode, String toSpecialChargeCode,
			String fromWearerFunctionCode, String toWearerFunctionCode, Date startDate, boolean includeInactive, Date undoDate,
			boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent)
			throws ServerArchipelException {
		List<Object> binds = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		StringBuilder where = new StringBuilder();
		Map<Long, PersistentObject> loaded = new HashMap<>();
		switch (priceUpdateListType) {
		case 5:
		case 6: {
			ArrayList<WeighingCategoryPerCustomer> result = new ArrayList<>();
			int invoiceMethod = priceUpdateListType == 5 ? 2 : 3;
			sql.append("select distinct CWP.WEIGHINGCATEGORY_ID, WC.CODE from CUSTOMERWEIGHTPRICE CWP join WEIGHINGCATEGORY WC"
					+ " on WC.WEIGHINGCATEGORY_ID = CWP.WEIGHINGCATEGORY_ID");
			where.append(" where CWP.CUSTOMER_ID = ? and CWP.INVOICEMETHOD = ?");
			binds.add(customerID);
			binds.add(invoiceMethod);
			range(where, binds, allWeighingCategories, "WC.CODE", fromWeighingCategoryCode, toWeighingCategoryCode);
			undo(where, binds, undoDate, "CUSTOMERWEIGHTPRICE X where X.CUSTOMER_ID = CWP.CUSTOMER_ID and X.WEIGHINGCATEGORY_ID = CWP.WEIGHINGCATEGORY_ID");
			for (Long id : selectIDs(sql.append(where).append(" order by WC.CODE").toString(), binds)) {
				WeighingCategoryPerCustomer wcpc = new WeighingCategoryPerCustomer();
				wcpc.setCustomer(new Customer(customerID));
				wcpc.setWeighingCategory((WeighingCategory) loadCached(new WeighingCategory(id), loaded));
				wcpc.setInvoiceMethod(invoiceMethod);
				result.add(wcpc);
			}
			return result;
		}
		case 9:
			return loadAll(RepairType.class, selectIDs("select distinct RT.REPAIRTYPE_ID, RT.CODE from CUSTOMERREPAIRPRICE CRP"
					+ " join REPAIRTYPE RT on RT.REPAIRTYPE_ID = CRP.REPAIRTYPE_ID where CRP.CUSTOMER_ID = ?"
					+ rangeClause(allRepairTypes, "RT.CODE", fromRepairTypeCode, toRepairTypeCode, binds, customerID)
					+ undoClause(undoDate, binds, "CUSTOMERREPAIRPRICE X where X.CUSTOMER_ID = CRP.CUSTOMER_ID and X.REPAIRTYPE_ID = CRP.REPAIRTYPE_ID")
					+ " order by RT.CODE", binds));
		case 10:
			return loadAll(EmblemTemplateLine.class, selectIDs("select distinct ETL.EMBLEMTEMPLATELINE_ID from EMBLEMTEMPLATELINEPRICE ETLP"
					+ " join EMBLEMTEMPLATELINE ETL on ETL.EMBLEMTEMPLATELINE_ID = ETLP.EMBLEMTEMPLATELINE_ID"
					+ " join EMBLEMTEMPLATE ET on ET.EMBLEMTEMPLATE_ID = ETL.EMBLEMTEMPLATE_ID"
					+ " join PRODUCT P on P.PRODUCT_ID = ETL.PRODUCT_ID where ET.CUSTOMER_ID = ?"
					+ rangeClause(allProducts, "P.CODE", fromProductCode, toProductCode, binds, customerID)
					+ undoClause(undoDate, binds, "EMBLEMTEMPLATELINEPRICE X where X.EMBLEMTEMPLATELINE_ID = ETL.EMBLEMTEMPLATELINE_ID")
					+ " order by ETL.EMBLEMTEMPLATELINE_ID", binds));
		case 11:
			return loadAll(WearerEmployment.class, selectIDs("select distinct WE.WEAREREMPLOYMENT_ID from WEAREREMPPRICE WEP"
					+ " join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WEP.WEAREREMPLOYMENT_ID"
					+ " join WEARER W on W.WEARER_ID = WE.WEARER_ID where W.CUSTOMER_ID = ?"
					+ (includeInactive ? "" : " and (W.DATEINACTIVE is null or W.DATEINACTIVE >= ?)")
					+ undoClause(undoDate, binds(binds, customerID, includeInactive ? null : startDate),
							"WEAREREMPPRICE X where X.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID")
					+ " order by WE.WEAREREMPLOYMENT_ID", binds));
		case 12:
			return loadAll(WearerInventory.class, selectIDs("select distinct WI.WEARERINVENTORY_ID from WEARERINVPRICE WIP"
					+ " join WEARERINVENTORY WI on WI.WEARERINVENTORY_ID = WIP.WEARERINVENTORY_ID"
					+ " join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
					+ " join WEARER W on W.WEARER_ID = WE.WEARER_ID where W.CUSTOMER_ID = ?"
					+ (includeInactive ? "" : " and (WI.DATEINACTIVE is null or WI.DATEINACTIVE >= ?)")
					+ undoClause(undoDate, binds(binds, customerID, includeInactive ? null : startDate),
							"WEARERINVPRICE X where X.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID")
					+ " order by WI.WEARERINVENTORY_ID", binds));
		case 20:
			return loadAll(SpecialCharge.class, selectIDs("select distinct SC.SPECIALCHARGE_ID, SC.CODE from CUSTOMERSPECIALCHARGEPRICE CSCP"
					+ " join SPECIALCHARGE SC on SC.SPECIALCHARGE_ID = CSCP.SPECIALCHARGE_ID where CSCP.CUSTOMER_ID = ?"
					+ rangeClause(allSpecialCharges, "SC.CODE", fromSpecialChargeCode, toSpecialChargeCode, binds, customerID)
					+ undoClause(undoDate, binds, "CUSTOMERSPECIALCHARGEPRICE X where X.CUSTOMER_ID = CSCP.CUSTOMER_ID and X.SPECIALCHARGE_ID = CSCP.SPECIALCHARGE_ID")
					+ " order by SC.CODE", binds));
		case 25:
			// the functions of the customer's wearers; a wearer function has no delegate, its code comes with the ID
			return selectWearerFunctions("select distinct WF.WEARERFUNCTION_ID, WF.CODE from DEFAULTWEARERPRICE DWP"
					+ " join WEARERFUNCTION WF on WF.WEARERFUNCTION_ID = DWP.WEARERFUNCTION_ID where exists (select 1 from WEAREREMPLOYMENT WE"
					+ " join WEARER W on W.WEARER_ID = WE.WEARER_ID where WE.WEARERFUNCTION_ID = WF.WEARERFUNCTION_ID and W.CUSTOMER_ID = ?)"
					+ rangeClause(allWearerFunction, "WF.CODE", fromWearerFunctionCode, toWearerFunctionCode, binds, customerID)
					+ undoClause(undoDate, binds, "DEFAULTWEARERPRICE X where X.WEARERFUNCTION_ID = WF.WEARERFUNCTION_ID")
					+ " order by WF.CODE", binds);
		case 30:
			return loadAll(CustomerServiceEventPrice.class, selectIDs("select CSEP.CUSTOMERSERVICEEVENTPRICE_ID from CUSTOMERSERVICEEVENTPRICE CSEP"
					+ " where CSEP.CUSTOMER_ID = ? and CSEP.STARTDATE = (select max(X.STARTDATE) from CUSTOMERSERVICEEVENTPRICE X"
					+ " where X.CUSTOMER_ID = CSEP.CUSTOMER_ID and X.TYPE = CSEP.TYPE)"
					+ undoClause(undoDate, binds(binds, customerID), "CUSTOMERSERVICEEVENTPRICE X where X.CUSTOMER_ID = CSEP.CUSTOMER_ID and X.TYPE = CSEP.TYPE")
					+ " order by CSEP.TYPE", binds));
		case 22: {
			sql.append("select CRRP.CUSTOMERRESIDENTIALRENTPRICE_ID from CUSTOMERRESIDENTIALRENTPRICE CRRP");
			productRanges(sql, where, binds, "CRRP", allProductGroups, allProducts, allSizes, allFinishingMethods, fromProductGroupCode,
					toProductGroupCode, fromProductCode, toProductCode, fromSizeCode, toSizeCode, fromFinishingMethodCode, toFinishingMethodCode);
			String key = "X.CUSTOMER_ID = CRRP.CUSTOMER_ID and X.PRODUCT_ID = CRRP.PRODUCT_ID and X.SIZEDEFINITION_ID = CRRP.SIZEDEFINITION_ID"
					+ " and nvl(X.FINISHINGMETHOD_ID, -1) = nvl(CRRP.FINISHINGMETHOD_ID, -1)";
			String query = sql + " where CRRP.CUSTOMER_ID = ?" + where + " and CRRP.STARTDATE = (select max(X.STARTDATE) from CUSTOMERRESIDENTIALRENTPRICE X where "
					+ key + ")";
			binds.add(0, customerID);
			query += undoClause(undoDate, binds, "CUSTOMERRESIDENTIALRENTPRICE X where " + key);
			ArrayList<CustomerResidentialRentPrice> result = loadAll(CustomerResidentialRentPrice.class, selectIDs(query + " order by CRRP.CUSTOMERRESIDENTIALRENTPRICE_ID", binds));
			for (CustomerResidentialRentPrice price : result)
				fillReferences(price, loaded);
			return result;
		}
		case 19:
			// the customer insurance prices per product come with their module: without it
			// PriceUpdates takes no line of this list type, so none is handed to it
			if (!systemSettingsAndModulesMgr.hasModule(ABSModules.CUSTOMERINSURANCEPRICEPRODUCT))
				return new ArrayList<>();
			break;
		default:
			break;
		}
		// the product list lines of the customer, or the rent prices of those lines
		boolean rent = isCustomerRentList(priceUpdateListType);
		sql.append("select ").append(rent ? "CRP.CUSTOMERRENTPRICE_ID" : "PLPC.PRODUCTLISTPERCUSTOMER_ID").append(" from PRODUCTLISTPERCUSTOMER PLPC");
		if (rent)
			sql.append(" join CUSTOMERRENTPRICE CRP on CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID");
		productRanges(sql, where, binds, "PLPC", allProductGroups, allProducts, allSizes, allFinishingMethods, fromProductGroupCode,
				toProductGroupCode, fromProductCode, toProductCode, fromSizeCode, toSizeCode, fromFinishingMethodCode, toFinishingMethodCode);
		binds.add(0, customerID);
		StringBuilder query = new StringBuilder(sql).append(" where PLPC.CUSTOMER_ID = ?").append(where);
		if (!includeInactive) {
			query.append(" and nvl(PLPC.DATEACTIVE, ?) <= ? and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?)");
			binds.add(startDate);
			binds.add(startDate);
			binds.add(startDate);
		}
		if (rent) {
			String key = "X.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID and X.TYPEOFRENT = CRP.TYPEOFRENT"
					+ " and nvl(X.CHANGESPERWEEK, 0) = nvl(CRP.CHANGESPERWEEK, 0) and nvl(X.INVOICEFREQUENCYNUMBER, 0) = nvl(CRP.INVOICEFREQUENCYNUMBER, 0)"
					+ " and nvl(X.MAXINVENTORY, 0) = nvl(CRP.MAXINVENTORY, 0)";
			query.append(" and CRP.TYPEOFRENT = ? and CRP.STARTDATE = (select max(X.STARTDATE) from CUSTOMERRENTPRICE X where ").append(key).append(")");
			binds.add(typeOfRent(priceUpdateListType));
			if (priceUpdateListType == 3 && fromChanges >= 1 && toChanges <= 9999) {
				query.append(" and CRP.CHANGESPERWEEK between ? and ?");
				binds.add(fromChanges);
				binds.add(toChanges);
			}
			if (priceUpdateListType == 4 && fromFrequency >= 1 && toFrequency <= 53) {
				query.append(" and CRP.INVOICEFREQUENCYNUMBER between ? and ?");
				binds.add(fromFrequency);
				binds.add(toFrequency);
			}
			query.append(undoClause(undoDate, binds, "CUSTOMERRENTPRICE X where " + key));
			ArrayList<CustomerRentPrice> prices = loadAll(CustomerRentPrice.class, selectIDs(query + " order by CRP.CUSTOMERRENTPRICE_ID", binds));
			for (CustomerRentPrice price : prices) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) loadCached(price.getProductListPerCustomer(), loaded);
				fillReferences(plpc, loaded);
				price.setProductListPerCustomer(plpc);
			}
			return prices;
		}
		String undoTable = customerPriceUndoTable(priceUpdateListType);
		if (undoTable != null)
			query.append(undoClause(undoDate, binds, undoTable));
		ArrayList<ProductListPerCustomer> lines = loadAll(ProductListPerCustomer.class,
				selectIDs(query + " order by PLPC.PRODUCTLISTPERCUSTOMER_ID", binds));
		for (ProductListPerCustomer plpc : lines) {
			fillReferences(plpc, loaded);
			if (priceUpdateListType == 28)
				loadBudgetProtection(plpc);
		}
		return lines;
	}

	/**
	 * The customer's own wash price of the type for the product list line: the latest start date,
	 * on or before the date with priorTo; null when none.
	 */
	public GenericPrice findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean onlyCustomerPrice, boolean priorTo,
			boolean exactStartDate, int washPriceType) throws ServerArchipelException {
		Long id = selectLatestID("select CUSTOMERWASHPRICE_ID from CUSTOMERWASHPRICE where PRODUCTLISTPERCUSTOMER_ID = ? and PRICETYPE = ?"
				+ (exactStartDate ? " and STARTDATE = ?" : ""), priorTo, date, exactStartDate ? new Object[] { plpc.getID(), washPriceType, date }
				: new Object[] { plpc.getID(), washPriceType });
		CustomerWashPrice price = id == null ? null : loadPrice(CustomerWashPrice.class, id, null);
		if (price != null)
			price.setProductListPerCustomer(plpc);
		return price;
	}

	/**
	 * The customer's own rent price (complete rent) of the product list line: the latest start
	 * date, on or before the date with priorTo; null when none.
	 */
	public GenericPrice findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date, boolean onlyCustomerPrice, boolean priorTo,
			boolean exactStartDate, boolean includeDiscount, boolean onlyCompleteRent, boolean includeFuture) throws ServerArchipelException {
		Long id = selectLatestID("select CUSTOMERRENTPRICE_ID from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = ?"
				+ (onlyCompleteRent ? " and TYPEOFRENT = 1" : ""), priorTo && !includeFuture, date, plpc.getID());
		CustomerRentPrice price = id == null ? null : loadPrice(CustomerRentPrice.class, id, null);
		if (price != null)
			price.setProductListPerCustomer(plpc);
		return price;
	}

	/**
	 * The customer's rent price for the type of rent and number of changes per week of the
	 * product, size and finishing method: the latest start date (searchPriorTo: on or before the
	 * date; exactMatchStartDate: on the date), of the customer's product list line active on the
	 * date (any line when the date is null); null when none.
	 */
	public CustomerRentPrice calculateCustomerChangesPerWeekRentPrice(DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter parameter)
			throws ServerArchipelException {
		Date date = parameter.getDate();
		List<Object> binds = new ArrayList<>();
		StringBuilder sql = new StringBuilder("select CRP.CUSTOMERRENTPRICE_ID from CUSTOMERRENTPRICE CRP"
				+ " join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID"
				+ " where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and PLPC.FINISHINGMETHOD_ID = ?"
				+ " and CRP.TYPEOFRENT = ? and nvl(CRP.CHANGESPERWEEK, 0) = ?");
		binds.add(parameter.getCustomerID());
		binds.add(parameter.getProductID());
		binds.add(parameter.getSizeDefinitionID());
		binds.add(parameter.getFinishingMethodID());
		binds.add(parameter.getTypeOfRent());
		binds.add(parameter.getNoOfChanges());
		if (date != null && !parameter.isSearchAny()) {
			sql.append(" and nvl(PLPC.DATEACTIVE, ?) <= ? and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?)");
			binds.add(date);
			binds.add(date);
			binds.add(date);
			if (parameter.isSearchPriorTo()) {
				sql.append(" and CRP.STARTDATE <= ?");
				binds.add(date);
			}
			if (parameter.isExactMatchStartDate()) {
				sql.append(" and CRP.STARTDATE = ?");
				binds.add(date);
			}
		}
		sql.append(" order by CRP.STARTDATE ").append(parameter.isOrderStartDateDesc() ? "desc" : "asc");
		List<Long> ids = selectIDs(sql.toString(), binds);
		if (ids.isEmpty())
			return null;
		CustomerRentPrice price = loadPrice(CustomerRentPrice.class, ids.get(0), null);
		ProductListPerCustomer plpc = price.getProductListPerCustomer();
		if (plpc != null)
			loadInfo(plpc);
		return price;
	}

	/**
	 * The customer's image care price for the product and size of the line: the latest start
	 * date, on or before the date with priorTo; null when none.
	 */
	public GenericPrice findCustomerImageCarePrice(ProductListPerCustomer plpc, Date date, boolean priorTo, boolean exactStartDate)
			throws ServerArchipelException {
		Long id = selectLatestID("select CUSTOMERIMAGECAREPRICE_ID from CUSTOMERIMAGECAREPRICE where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?",
				priorTo, date, plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID());
		return id == null ? null : loadPrice(CustomerImageCarePrice.class, id, null);
	}

	/**
	 * The customer's replacement price (replacement) or sales price for the product and size of
	 * the line: the latest start date, on or before the date with priorTo; null when none.
	 */
	public GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer plpc, Date date, boolean replacement, boolean priorTo,
			boolean exactStartDate) throws ServerArchipelException {
		String table = replacement ? "CUSTOMERREPLACEMENTPRICE" : "CUSTOMERSALESPRICE";
		Long id = selectLatestID("select " + table + "_ID from " + table + " where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?",
				priorTo, date, plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID());
		if (id == null)
			return null;
		if (replacement) {
			CustomerReplacementPrice price = loadPrice(CustomerReplacementPrice.class, id, null);
			price.setProductListPerCustomer(plpc);
			return price;
		}
		return loadPrice(CustomerSalesPrice.class, id, null);
	}

	/**
	 * The customer's repair price for the repair type: the latest start date, on or before the
	 * date with priorTo; null when none.
	 */
	public GenericPrice findCustomerRepairPrice(RepairType repairType, Customer customer, Date date, boolean priorTo) throws ServerArchipelException {
		Long id = selectLatestID("select CUSTOMERREPAIRPRICE_ID from CUSTOMERREPAIRPRICE where CUSTOMER_ID = ? and REPAIRTYPE_ID = ?", priorTo, date,
				customer.getID(), repairType.getID());
		CustomerRepairPrice price = id == null ? null : loadPrice(CustomerRepairPrice.class, id, null);
		if (price != null) {
			price.setCustomer(customer);
			price.setRepairType(repairType);
		}
		return price;
	}

	/**
	 * The price of the emblem template line: the latest start date, on or before the date with
	 * priorTo; null when none.
	 */
	public GenericPrice findCustomerEmblemPrice(EmblemTemplateLine emblemTemplateLine, Date date, boolean priorTo) throws ServerArchipelException {
		Long id = selectLatestID("select EMBLEMTEMPLATELINEPRICE_ID from EMBLEMTEMPLATELINEPRICE where EMBLEMTEMPLATELINE_ID = ?", priorTo, date,
				emblemTemplateLine.getID());
		EmblemTemplateLinePrice price = id == null ? null : loadPrice(EmblemTemplateLinePrice.class, id, null);
		if (price != null)
			price.setEmblemTemplateLine(emblemTemplateLine);
		return price;
	}

	/**
	 * The customer's weight price for the weighing category and invoice method: the latest start
	 * date, on or before the date with priorTo; null when none.
	 */
	public GenericPrice findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighingCategoryPerCustomer, Date date, boolean onlyPrices,
			boolean priorTo) throws ServerArchipelException {
		Long customerID = weighingCategoryPerCustomer.getCustomer() == null ? null : weighingCategoryPerCustomer.getCustomer().getID();
		Long id = selectLatestID("select CUSTOMERWEIGHTPRICE_ID from CUSTOMERWEIGHTPRICE where CUSTOMER_ID = ? and WEIGHINGCATEGORY_ID = ? and INVOICEMETHOD = ?",
				priorTo, date, customerID, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getInvoiceMethod());
		return id == null ? null : loadPrice(CustomerWeightPrice.class, id, null);
	}

	/**
	 * The rent price of the wearer employment (or, when it is null, of the wearer inventory line):
	 * the latest start date, on or before the date with priorTo; null when none.
	 */
	public GenericPrice findWearerPrice(WearerEmployment wearerEmployment, WearerInventory wearerInventory, Date date, boolean priorTo)
			throws ServerArchipelException {
		if (wearerEmployment != null) {
			Long id = selectLatestID("select WEAREREMPPRICE_ID from WEAREREMPPRICE where WEAREREMPLOYMENT_ID = ?", priorTo, date, wearerEmployment.getID());
			WearerEmpPrice price = id == null ? null : loadPrice(WearerEmpPrice.class, id, null);
			if (price != null)
				price.setWearerEmployment(wearerEmployment);
			return price;
		}
		Long id = selectLatestID("select WEARERINVPRICE_ID from WEARERINVPRICE where WEARERINVENTORY_ID = ?", priorTo, date, wearerInventory.getID());
		WearerInvPrice price = id == null ? null : loadPrice(WearerInvPrice.class, id, null);
		if (price != null)
			price.setWearerInventory(wearerInventory);
		return price;
	}

	/**
	 * The customer's price of the special charge: the latest start date, on or before the date
	 * with priorTo; null when none.
	 */
	public CustomerSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge specialCharge, Customer customer, Date date, boolean priorTo)
			throws ServerArchipelException {
		Long id = selectLatestID("select CUSTOMERSPECIALCHARGEPRICE_ID from CUSTOMERSPECIALCHARGEPRICE where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?",
				priorTo, date, customer.getID(), specialCharge.getID());
		if (id == null)
			return null;
		CustomerSpecialChargePrice price = new CustomerSpecialChargePrice(id);
		loadInfo(price);
		price.setCustomer(customer);
		price.setSpecialCharge(specialCharge);
		return price;
	}

	/**
	 * The customer's residential rent price for the product, size and finishing method: the latest
	 * start date, on or before the date with priorTo. Null when none.
	 */
	public CustomerResidentialRentPrice findCustomerResidentialRentPrice(ResidentialRent residentialRent, Date date, boolean priorTo)
			throws ServerArchipelException {
		Long id = selectLatestID("select CUSTOMERRESIDENTIALRENTPRICE_ID from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMER_ID = ? and PRODUCT_ID = ?"
				+ " and SIZEDEFINITION_ID = ? and nvl(FINISHINGMETHOD_ID, -1) = ?", priorTo, date, residentialRent.getCustomer().getID(),
				residentialRent.getProduct().getID(), residentialRent.getSizedefinition().getID(),
				residentialRent.getFinishingMethod() == null ? -1L : residentialRent.getFinishingMethod().getID());
		CustomerResidentialRentPrice price = id == null ? null : loadPrice(CustomerResidentialRentPrice.class, id, null);
		if (price != null) {
			price.setCustomer(residentialRent.getCustomer());
			price.setProduct(residentialRent.getProduct());
			price.setSizeDefinition(residentialRent.getSizedefinition());
			price.setFinishingMethod(residentialRent.getFinishingMethod());
		}
		return price;
	}

	/**
	 * The general service event price of the same price list and type on the date (latest start
	 * date on or before it); null when none.
	 */
	public GeneralServiceEventPrice findGeneralServiceEventPrice(GeneralServiceEventPrice serviceEventPrice, Date date) throws ServerArchipelException {
		Long id = selectLatestID("select GENERALSERVICEEVENTPRICE_ID from GENERALSERVICEEVENTPRICE where GENERALPRICELIST_ID = ? and TYPE = ?", true, date,
				serviceEventPrice.getGeneralPriceList().getID(), serviceEventPrice.getType());
		return id == null ? null : loadPrice(GeneralServiceEventPrice.class, id, serviceEventPrice.getGeneralPriceList());
	}

	/**
	 * The customer's service event price of the same type on the date (latest start date on or
	 * before it); null when none.
	 */
	public CustomerServiceEventPrice findCustomerServiceEventPrice(CustomerServiceEventPrice serviceEventPrice, Customer customer, Date date)
			throws ServerArchipelException {
		Long id = selectLatestID("select CUSTOMERSERVICEEVENTPRICE_ID from CUSTOMERSERVICEEVENTPRICE where CUSTOMER_ID = ? and TYPE = ?", true, date,
				customer.getID(), serviceEventPrice.getType());
		CustomerServiceEventPrice price = id == null ? null : loadPrice(CustomerServiceEventPrice.class, id, null);
		if (price != null)
			price.setCustomer(customer);
		return price;
	}

	/**
	 * The general price tables a price update covers, with the columns that identify one price
	 * (keys) and the columns getLastPriceForUpdateGPL looks it up by (lookupKeys).
	 */
	private enum GeneralPriceTable {
		WASH("GENERALWASHPRICE", GeneralWashPrice.class, "PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,PRICETYPE", "PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID"),
		RENT("GENERALRENTPRICE", GeneralRentPrice.class, "PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,TYPEOFRENT,CHANGESPERWEEK,INVOICEFREQUENCYNUMBER",
				"PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID"),
		WEIGHT("GENERALWEIGHTPRICE", GeneralWeightPrice.class, "WEIGHINGCATEGORY_ID,SOIL", "WEIGHINGCATEGORY_ID"),
		SALES("GENERALSALESPRICE", GeneralSalesPrice.class, "PRODUCT_ID,SIZEDEFINITION_ID", "PRODUCT_ID,SIZEDEFINITION_ID"),
		REPLACEMENT("GENERALREPLACEMENTPRICE", GeneralReplacementPrice.class, "PRODUCT_ID,SIZEDEFINITION_ID", "PRODUCT_ID,SIZEDEFINITION_ID"),
		REPAIR("GENERALREPAIRPRICE", GeneralRepairPrice.class, "REPAIRTYPE_ID", "REPAIRTYPE_ID"),
		EMBLEM("GENERALEMBLEMPRICE", GeneralEmblemPrice.class, "PRODUCT_ID,SIZEDEFINITION_ID", "PRODUCT_ID,SIZEDEFINITION_ID"),
		INSURANCE("GENERALINSURANCEPRICE", GeneralInsurancePrice.class, "PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID",
				"PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID"),
		SPECIALCHARGE("GENERALSPECIALCHARGEPRICE", GeneralSpecialChargePrice.class, "SPECIALCHARGE_ID", "SPECIALCHARGE_ID"),
		BGPROTECTION("GENERALBGPROTECTIONPRICE", GeneralBgProtectionPrice.class, "PRODUCT_ID,SIZEDEFINITION_ID,PRICECOMPONENT", "PRODUCT_ID,SIZEDEFINITION_ID"),
		SERVICEEVENT("GENERALSERVICEEVENTPRICE", GeneralServiceEventPrice.class, "TYPE", "TYPE");

		private final String name;
		private final Class<? extends GenericPrice> priceClass;
		private final List<String> keys;
		private final String[] lookupKeys;

		GeneralPriceTable(String name, Class<? extends GenericPrice> priceClass, String keys, String lookupKeys) {
			this.name = name;
			this.priceClass = priceClass;
			this.keys = Arrays.asList(keys.split(","));
			this.lookupKeys = lookupKeys.split(",");
		}

		static GeneralPriceTable forPriceClass(Class<?> priceClass) {
			for (GeneralPriceTable table : values()) {
				if (table.priceClass.isAssignableFrom(priceClass))
					return table;
			}
			return null;
		}

		static GeneralPriceTable forListType(int priceUpdateListType) {
			switch (priceUpdateListType) {
			case 1:
			case 13:
			case 15:
			case 24:
				return WASH;
			case 2:
			case 3:
			case 4:
			case 14:
			case 16:
			case 17:
			case 21:
			case 22:
			case 23:
			case 29:
				return RENT;
			case 5:
			case 6:
				return WEIGHT;
			case 7:
				return SALES;
			case 8:
				return REPLACEMENT;
			case 9:
				return REPAIR;
			case 10:
				return EMBLEM;
			case 18:
			case 19:
			case 27:
				return INSURANCE;
			case 20:
				return SPECIALCHARGE;
			case 28:
				return BGPROTECTION;
			case 30:
				return SERVICEEVENT;
			default:
				return null;
			}
		}
	}

	/** The type of wash of a wash list type: 1 complete wash, 5 weighing wash (24), 2 the others. */
	private static int washPriceType(int priceUpdateListType) {
		return priceUpdateListType == 1 ? 1 : (priceUpdateListType == 24 ? 5 : 2);
	}

	/** The type of rent of a rent list type; 0 for other list types. */
	private static int typeOfRent(int priceUpdateListType) {
		switch (priceUpdateListType) {
		case 2:
			return 1;
		case 3:
			return 2;
		case 21:
			return 3;
		case 4:
			return 4;
		case 17:
			return 5;
		case 14:
			return 6;
		case 16:
			return 7;
		case 22:
			return 9;
		case 23:
			return 10;
		case 29:
			return 11;
		default:
			return 0;
		}
	}

	private static boolean isCustomerRentList(int priceUpdateListType) {
		switch (priceUpdateListType) {
		case 2:
		case 3:
		case 4:
		case 14:
		case 16:
		case 17:
		case 21:
		case 23:
		case 29:
			return true;
		default:
			return false;
		}
	}

	/** The customer price table (with the condition on the line PLPC) an undo run of a product list type checks. */
	private static String customerPriceUndoTable(int priceUpdateListType) {
		switch (priceUpdateListType) {
		case 1:
		case 13:
		case 15:
		case 24:
			return "CUSTOMERWASHPRICE X where X.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID";
		case 7:
			return "CUSTOMERSALESPRICE X where X.CUSTOMER_ID = PLPC.CUSTOMER_ID and X.PRODUCT_ID = PLPC.PRODUCT_ID and X.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID";
		case 8:
			return "CUSTOMERREPLACEMENTPRICE X where X.CUSTOMER_ID = PLPC.CUSTOMER_ID and X.PRODUCT_ID = PLPC.PRODUCT_ID and X.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID";
		case 18:
			return "CUSTOMERIMAGECAREPRICE X where X.CUSTOMER_ID = PLPC.CUSTOMER_ID and X.PRODUCT_ID = PLPC.PRODUCT_ID and X.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID";
		case 19:
		case 27:
			return "PLPCINSURANCEPRICE X where X.CUSTOMER_ID = PLPC.CUSTOMER_ID and X.PRODUCT_ID = PLPC.PRODUCT_ID and X.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID";
		case 28:
			return "CUSTOMERBGPROTECTIONPRICE X where X.CUSTOMER_ID = PLPC.CUSTOMER_ID and X.PRODUCT_ID = PLPC.PRODUCT_ID and X.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID";
		default:
			return null;
		}
	}

	/** Adds "and column between from and to" unless all. */
	private static void range(StringBuilder where, List<Object> binds, boolean all, String column, String from, String to) {
		if (all)
			return;
		where.append(" and ").append(column).append(" between ? and ?");
		binds.add(from == null ? "" : from);
		binds.add(to == null ? "" : to);
	}

	/** Adds the first binds, then the condition of range; returns the condition. */
	private static String rangeClause(boolean all, String column, String from, String to, List<Object> binds, Object... first) {
		binds.addAll(Arrays.asList(first));
		StringBuilder where = new StringBuilder();
		range(where, binds, all, column, from, to);
		return where.toString();
	}

	/** Adds the non-null values to the binds; returns the binds. */
	private static List<Object> binds(List<Object> binds, Object... values) {
		for (Object value : values) {
			if (value != null)
				binds.add(value);
		}
		return binds;
	}

	/** In an undo run: only rows with a price (in "TABLE X where key") starting on the undo date. */
	private static void undo(StringBuilder where, List<Object> binds, Date undoDate, String tableAndKey) {
		where.append(undoClause(undoDate, binds, tableAndKey));
	}

	private static String undoClause(Date undoDate, List<Object> binds, String tableAndKey) {
		if (undoDate == null)
			return "";
		binds.add(undoDate);
		return " and exists (select 1 from " + tableAndKey + " and X.STARTDATE = ?)";
	}

	/** Joins and conditions of the product group, product, size and finishing method ranges on the alias. */
	private static void productRanges(StringBuilder sql, StringBuilder where, List<Object> binds, String alias, boolean allProductGroups,
			boolean allProducts, boolean allSizes, boolean allFinishingMethods, String fromProductGroupCode, String toProductGroupCode,
			String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode,
			String toFinishingMethodCode) {
		if (!allProducts || !allProductGroups) {
			sql.append(" join PRODUCT P on P.PRODUCT_ID = ").append(alias).append(".PRODUCT_ID");
			range(where, binds, allProducts, "P.CODE", fromProductCode, toProductCode);
		}
		if (!allProductGroups) {
			sql.append(" join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID");
			range(where, binds, false, "PG.CODE", fromProductGroupCode, toProductGroupCode);
		}
		if (!allSizes) {
			sql.append(" join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = ").append(alias).append(".SIZEDEFINITION_ID");
			range(where, binds, false, "SD.CODE", fromSizeCode, toSizeCode);
		}
		if (!allFinishingMethods) {
			sql.append(" join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = ").append(alias).append(".FINISHINGMETHOD_ID");
			range(where, binds, false, "FM.CODE", fromFinishingMethodCode, toFinishingMethodCode);
		}
	}

	private static void bind(PreparedStatement stmt, List<Object> binds) throws SQLException {
		int index = 1;
		for (Object value : binds) {
			if (value instanceof Date)
				stmt.setDate(index++, (Date) value);
			else
				stmt.setObject(index++, value);
		}
	}

	/** The IDs (first column) the query gives. */
	private static List<Long> selectIDs(String sql, List<Object> binds) throws ServerArchipelException {
		List<Long> ids = new ArrayList<>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			bind(stmt, binds);
			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong(1);
				if (!ids.contains(id))
					ids.add(id);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	/** The wearer functions of the rows of the select (ID and code). */
	private static ArrayList<WearerFunction> selectWearerFunctions(String sql, List<Object> binds) throws ServerArchipelException {
		ArrayList<WearerFunction> functions = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, binds);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerFunction function = new WearerFunction(rs.getLong(1));
				function.setCode(rs.getString(2));
				functions.add(function);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return functions;
	}

	/** The ID of the row with the latest STARTDATE (on or before the date with priorTo); null when none. */
	private static Long selectLatestID(String sql, boolean priorTo, Date date, Object... keys) throws ServerArchipelException {
		List<Object> binds = new ArrayList<>(Arrays.asList(keys));
		if (priorTo) {
			sql += " and STARTDATE <= ?";
			binds.add(date);
		}
		List<Long> ids = selectIDs(sql + " order by STARTDATE desc", binds);
		return ids.isEmpty() ? null : ids.get(0);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void loadInfo(PersistentObject po) throws ServerArchipelException {
		IPersistenceDelegate pd = PersistenceDelegate.getPersistenceDelegateByPO(po.getClass());
		if (pd == null)
			throw new ServerArchipelException("No persistence delegate for " + po.getClass().getName(), "");
		pd.loadInfo(po);
	}

	/** The price of the class with the ID, loaded by its delegate, with the price list when given. */
	private static <T extends GenericPrice> T loadPrice(Class<T> priceClass, long id, GeneralPriceList priceList) throws ServerArchipelException {
		try {
			T price = priceClass.getDeclaredConstructor(long.class).newInstance(id);
			loadInfo(price);
			if (priceList != null)
				price.setGeneralPriceList(priceList);
			return price;
		} catch (ReflectiveOperationException e) {
			throw new ServerArchipelException(e.getMessage(), "");
		}
	}

	/** The objects of the class with the IDs, each loaded by its delegate. */
	private static <T extends PersistentObject> ArrayList<T> loadAll(Class<T> poClass, List<Long> ids) throws ServerArchipelException {
		ArrayList<T> result = new ArrayList<>();
		for (Long id : ids) {
			try {
				T po = poClass.getDeclaredConstructor(long.class).newInstance(id);
				loadInfo(po);
				result.add(po);
			} catch (ReflectiveOperationException e) {
				throw new ServerArchipelException(e.getMessage(), "");
			}
		}
		return result;
	}

	/** The object loaded once per class and ID (null stays null). */
	private static PersistentObject loadCached(PersistentObject po, Map<Long, PersistentObject> loaded) throws ServerArchipelException {
		if (po == null)
			return null;
		long key = 31L * po.getClass().getName().hashCode() + po.getID();
		PersistentObject cached = loaded.get(key);
		if (cached == null) {
			if (po instanceof Product) {
				IPersistenceDelegate<Product> pd = PersistenceDelegate.getPersistenceDelegateByPO(Product.class);
				pd.load((Product) po);
			} else {
				loadInfo(po);
			}
			loaded.put(key, po);
			cached = po;
		}
		return cached;
	}

	/** The price list loaded once, with its currency. */
	private static GeneralPriceList loadPriceList(GeneralPriceList priceList, Map<Long, PersistentObject> loaded) throws ServerArchipelException {
		GeneralPriceList gpl = (GeneralPriceList) loadCached(priceList, loaded);
		if (gpl != null && gpl.getCurrency() != null)
			gpl.setCurrency((Currency) loadCached(gpl.getCurrency(), loaded));
		return gpl;
	}

	/** Loads the product, size, finishing method and the other references of the price or line. */
	private static void fillReferences(PersistentObject po, Map<Long, PersistentObject> loaded) throws ServerArchipelException {
		for (String property : new String[] { "Product", "SizeDefinition", "FinishingMethod", "WeighingCategory", "RepairType", "SpecialCharge" }) {
			try {
				java.lang.reflect.Method getter = po.getClass().getMethod("get" + property);
				Object value = getter.invoke(po);
				if (value instanceof PersistentObject) {
					PersistentObject cached = loadCached((PersistentObject) value, loaded);
					po.getClass().getMethod("set" + property, getter.getReturnType()).invoke(po, cached);
				}
			} catch (NoSuchMethodException e) {
				// the price or line has no such reference
			} catch (ReflectiveOperationException e) {
				throw new ServerArchipelException(e.getMessage(), "");
			}
		}
	}

	/** Loads the budget protection of the line (through the delegate of its class, when there is one). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void loadBudgetProtection(ProductListPerCustomer plpc) throws ServerArchipelException {
		IPersistenceDelegate pd = PersistenceDelegate.getPersistenceDelegateByPO(PLPCBudgetProtection.class);
		if (pd == null)
			return;
		PLPCBudgetProtection budgetProtection = new PLPCBudgetProtection(plpc.getID());
		try {
			pd.loadInfo(budgetProtection);
			plpc.setPlpcBudgetProtection(budgetProtection);
		} catch (ServerArchipelException e) {
			// the line has no budget protection
			plpc.setPlpcBudgetProtection(null);
		}
	}
}
