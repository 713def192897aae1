/*
 * Maps label layouts to the LABELLAYOUT table through JDBC, plugging into the PersistenceDelegate
 * base class with the create, store, load and remove SQL set in the constructor and with the hooks
 * for binding and reading rows. Flags are kept as 'Y'/'N' strings and read back as true only for
 * 'Y'. After a layout is created or stored, its price and engine child records are saved, and if
 * it is a default layout, other defaults of the same label type are cleared. Further queries serve
 * list screens, default and flag-based lookups, engine-specific defaults, reprints and work-order
 * lines. Each query takes its connection from Transaction, closes statements through DbUtils and
 * passes most exceptions to ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.LabelLayoutEngine;
import obvatia.bl.garment.LabelLayoutPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.wof.response.LabelLayoutDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDLabelLayout extends PersistenceDelegate<LabelLayout> {
	/**
	 * Price delegate used by getCollection and loadDetails to look up the price valid today for a
	 * layout id.
	 */
	private PDLabelLayoutPrice	pdLabelLayoutPrice;
	
	public PDLabelLayout() {
		// Ten placeholders with the id first; createOrStore binds them in this exact column order.
		CREATE	= "insert into LABELLAYOUT (labellayout_id, code, description, labeltype, defaultlayout "
				+ "\t, systemuser_id, timestamp, layoutreceiveonstock, usedforpool, sterile) values ("
				+ getParams(10) + ")";
		// The id comes last here, so on update createOrStore binds the nine column values first
		// and the id as the tenth parameter.
		STORE	= "update LABELLAYOUT set code = ?, description = ?, labeltype = ?, defaultlayout = ?, "
				+ " \tsystemuser_id = ?, timestamp = ?, layoutreceiveonstock = ?, usedforpool = ?, sterile = ?  "
				+ " where labellayout_id = ?";
		// Column positions 2 to 10 are the indexes loadInfo reads; column 1 is only the key.
		LOAD	= "select labellayout_id, code, description, labeltype, defaultlayout "
				+ "\t, systemuser_id, timestamp, layoutreceiveonstock, usedforpool, sterile from LABELLAYOUT where labellayout_id = ? ";
		REMOVE	= "delete from LABELLAYOUT where labellayout_id = ?";
	}
	
	/**
	 * Saves the price and engine child records under the layout id, which createOrStore has
	 * already set on a new object, then keeps a single default layout per label type.
	 */
	@Override
	protected void actionsAfterCreatePO(LabelLayout obj) throws ServerArchipelException {
		LabelLayout ll = obj;

		genericStoreAll(ll.getID(), ll.getAllPrices());
		genericStoreAll(ll.getID(), ll.getAllEngines());

		if (ll.isDefaultLayout() == false)
			return;

		// automatically cleared all other LabelLayout defined as default for the same label type
		SelectionCriteria sc = new SelectionCriteria();
		// The operator codes with each condition are interpreted by getSQLWhere, and the property
		// names are turned into columns by getDBColumnByProperty.
		sc.addCondition("id", 2, Long.valueOf(ll.getID()), 9);
		sc.addCondition("labelType", 1, Integer.valueOf(ll.getLabelType()), 9);

		ArrayList restLayouts = getCollection(sc);
		if (restLayouts == null || restLayouts.isEmpty())
			return;
		for (Iterator it = restLayouts.iterator(); it.hasNext();) {
			LabelLayout po = (LabelLayout) it.next();
			// Only layouts still flagged as default are rewritten, so the others cost no update.
			if (po.isDefaultLayout() == false)
				continue;
			po.setDefaultLayout(false);
			// store runs actionsAfterStorePO for po as well, but since po is now non-default that
			// call returns after saving children and does not search again.
			store(po);
		}

	}
	
	/**
	 * Storing runs the same follow-up as creating, so turning an existing layout into the default
	 * also clears the other defaults of its type.
	 */
	@Override
	protected void actionsAfterStorePO(LabelLayout obj) throws ServerArchipelException {
		actionsAfterCreatePO(obj);
	}
	
	/**
	 * Filters LABELLAYOUT by the criteria and builds one layout per row, each with today's price
	 * from a separate lookup. If ExceptionHandlerServer.handle returns instead of throwing, the
	 * method returns the rows built so far, or null when the failure came before the list existed.
	 */
	@SuppressWarnings({ "resource", "rawtypes"})
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList al = null;

		try
		{
			// The always-true "0=0" lets any generated condition be appended with " AND " without
			// checking whether it is the first.
			String sqlStatement = "SELECT " + " LABELLAYOUT_ID,CODE,DESCRIPTION,LABELTYPE,DEFAULTLAYOUT,SYSTEMUSER_ID,TIMESTAMP, LAYOUTRECEIVEONSTOCK, USEDFORPOOL, STERILE FROM LABELLAYOUT WHERE 0=0 ";

			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			stmt = con.prepareStatement(sqlStatement);

			// Binding only when a where clause exists keeps the parameter count equal to the
			// placeholders, which is zero otherwise.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);

			rs = stmt.executeQuery();

			// Build all LabrelLayout
			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) // Build LabrelLayout
			{
				long id = rs.getLong(1);
				LabelLayout labellayout = new LabelLayout(id);

				labellayout.setCode(rs.getString(2));
				labellayout.setDescription(rs.getString(3));
				labellayout.setLabelType(rs.getInt(4));
				// Any value other than 'Y', including null, reads as false.
				labellayout.setDefaultLayout("Y".equals(rs.getString(5)));
				labellayout.setSystemUserID(rs.getLong(6));
				labellayout.setTimestamp(rs.getTimestamp(7));
				labellayout.setLayoutReceiveOnStock("Y".equals(rs.getString(8)));
				labellayout.setUsedForPool("Y".equals(rs.getString(9)));
				labellayout.setSterile("Y".equals(rs.getString(10)));

				// One price query runs per row, using today's date.
				labellayout.setActualPrice(pdLabelLayoutPrice.getActualPrice(id, Date.valueOf(LocalDate.now())));

				al.add(labellayout);
			}

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return (al);
	}
	
	/**
	 * Returns layouts of label types 1, 2 and 3 grouped into lists keyed by label type, each with
	 * the price valid today, all from one query. The left join keeps layouts that have no price,
	 * and the order by layout id and descending start date puts each layout's most recent
	 * applicable price first.
	 */
	public HashMap getCollectionForCustomerScreen() throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		HashMap map = null;

		try
		{
			String sqlStatement = "select A.LABELLAYOUT_ID,\n" + 
			       "       A.CODE,\n" + 
			       "       A.DESCRIPTION,\n" + 
			       "       A.LABELTYPE,\n" + 
			       "       A.DEFAULTLAYOUT,\n" + 
			       "       A.SYSTEMUSER_ID,\n" + 
			       "       A.TIMESTAMP,\n" + 
			       "       A.LAYOUTRECEIVEONSTOCK,\n" + 
			       "       A.USEDFORPOOL,\n" + 
			       "       A.STERILE,\n" + 
			       "       B.LABELLAYOUTPRICE_ID,\n" + 
			       "       B.STARTDATE,\n" + 
			       "       B.PRICE,\n" + 
			       "       B.SYSTEMUSER_ID,\n" + 
			       "       B.TIMESTAMP\n" + 
			       "from LABELLAYOUT A left outer join LABELLAYOUTPRICE B\n" + 
			       "\ton B.LABELLAYOUT_ID = A.LABELLAYOUT_ID and B.STARTDATE <= ?\n" + 
			       "where LABELTYPE in (1,2,3)\n" + 
			       "order by A.LABELLAYOUT_ID, B.STARTDATE desc";

			stmt = con.prepareStatement(sqlStatement);
			// Rows come back 100 at a time from the driver.
			stmt.setFetchSize(100);
			stmt.setDate(1, Date.valueOf(LocalDate.now()));
			rs = stmt.executeQuery();

			// Build all LabrelLayout
			map = new HashMap();

			long id = 0;
			int i;
									while (rs.next()) // Build LabrelLayout
			{
				// got only first startdate which is less than current date
				i=1;
				// Only the first row of each layout is used; for example, rows for layout 5 with
				// two prices then one for layout 7 give layout 5 with its newest price, skip the
				// second row, then build layout 7.
				if (id==rs.getLong(i))
					continue;
				// Reads column 1 and moves the index to column 2 for the reads that follow.
				id = rs.getLong(i++);
				
				LabelLayout labellayout = new LabelLayout(id);
				labellayout.setCode(rs.getString(i++));
				labellayout.setDescription(rs.getString(i++));
				labellayout.setLabelType(rs.getInt(i++));
				labellayout.setDefaultLayout("Y".equals(rs.getString(i++)));
				labellayout.setSystemUserID(rs.getLong(i++));
				labellayout.setTimestamp(rs.getTimestamp(i++));
				labellayout.setLayoutReceiveOnStock("Y".equals(rs.getString(i++)));
				labellayout.setUsedForPool("Y".equals(rs.getString(i++)));
				labellayout.setSterile("Y".equals(rs.getString(i++)));

				// A layout without a matching price has a null price id; getLong returns 0 for it,
				// so wasNull decides and the actual price stays unset.
				long idLLPrice = rs.getLong(i++);
				if (!rs.wasNull())
				{
					labellayout.setActualPrice(new LabelLayoutPrice(idLLPrice));
					labellayout.getActualPrice().setStartDate(rs.getDate(i++));
					labellayout.getActualPrice().setPrice(rs.getDouble(i++));
					labellayout.getActualPrice().setSystemUserID(rs.getLong(i++));
					// Column 15 is the last one, so the index is not advanced.
					labellayout.getActualPrice().setTimestamp(rs.getTimestamp(i));
				}

				// The int label type is boxed to Integer on both get and put, so lookups find the
				// lists stored earlier.
				ArrayList list = (ArrayList) map.get(labellayout.getLabelType());
				if (list == null)
				{
					list = new ArrayList();
					list.add(labellayout);
					map.put(labellayout.getLabelType(), list);
				}
				else
				{
					list.add(labellayout);
				}
				
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return (map);
	}

	/**
	 * Runs the LOAD statement for the object's id and fills that same object in place. A missing
	 * row raises an SQLException with vendor code 1403, so the caller sees a failure instead of an
	 * empty object.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, LabelLayout po)
			throws Exception {
		LabelLayout labellayout	= po;
		stmt.setLong(1, labellayout.getID());

		ResultSet rs	= null;
		try {
			rs	= stmt.executeQuery();
			if(rs.next())
			{
				labellayout.setCode(rs.getString(2));
				labellayout.setDescription(rs.getString(3));
				labellayout.setLabelType(rs.getInt(4));
				labellayout.setDefaultLayout("Y".equals(rs.getString(5)));
				labellayout.setSystemUserID(rs.getLong(6));
				labellayout.setTimestamp(rs.getTimestamp(7));
				labellayout.setLayoutReceiveOnStock("Y".equals(rs.getString(8)));
				labellayout.setUsedForPool("Y".equals(rs.getString(9)));
				labellayout.setSterile("Y".equals(rs.getString(10)));
			}
			else
				throw new java.sql.SQLException("", "", 1403);
		} finally {
			DbUtils.close(rs);	
		}
	}
	
	/**
	 * Loads every layout whose id is a key of the map with one IN query and replaces each value
	 * with a newly built layout. Keys without a row keep their old value, and an empty map returns
	 * at once, so no statement with zero parameters is built.
	 */
	public void loadInfoMultiple(Map<Long, LabelLayout> hmLabelLayout) throws ServerArchipelException {
		
		if(hmLabelLayout.isEmpty())
			return;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
			
		try
		{
			String sqlStatement = "select LABELLAYOUT_ID, CODE, DESCRIPTION, LABELTYPE, DEFAULTLAYOUT, "
					+ "SYSTEMUSER_ID, TIMESTAMP, LAYOUTRECEIVEONSTOCK, USEDFORPOOL, STERILE "
					+ "from LABELLAYOUT where " + prepareConditionsForSqlInSplitted("labellayout_id", hmLabelLayout.size());
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			// Ids are bound in the map's iteration order, which is enough because every
			// placeholder belongs to the same IN condition.
			for(Map.Entry<Long, LabelLayout> entry : hmLabelLayout.entrySet())
				stmt.setLong(index++, entry.getKey());
			
			rs = stmt.executeQuery();
			
			while(rs.next())
			{
				index = 1;
				LabelLayout labelLayout = new LabelLayout(rs.getLong(index++));
				labelLayout.setCode(rs.getString(index++));
				labelLayout.setDescription(rs.getString(index++));
				labelLayout.setLabelType(rs.getInt(index++));
				labelLayout.setDefaultLayout("Y".equals(rs.getString(index++)));
				labelLayout.setSystemUserID(rs.getLong(index++));
				labelLayout.setTimestamp(rs.getTimestamp(index++));
				labelLayout.setLayoutReceiveOnStock("Y".equals(rs.getString(index++)));
				labelLayout.setUsedForPool("Y".equals(rs.getString(index++)));
				labelLayout.setSterile("Y".equals(rs.getString(index)));
				
				// Putting under an existing key replaces the value without adding a key, so the
				// map's key set is unchanged.
				hmLabelLayout.put(labelLayout.getID(), labelLayout);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	
	/**
	 * Fills the full price history, the price valid today and the engine records, all found by the
	 * layout id.
	 */
	@Override
	public void loadDetails(LabelLayout po) throws ServerArchipelException {
		LabelLayout labellayout	= po;
		labellayout.setAllPrices(genericLoadAll(labellayout.getID(), LabelLayoutPrice.class));
		labellayout.setActualPrice(pdLabelLayoutPrice.getActualPrice(labellayout.getID(), Date.valueOf(LocalDate.now())));
		labellayout.setAllEngines(genericLoadAll(labellayout.getID(), LabelLayoutEngine.class));
	}

	/**
	 * Binds and runs either CREATE or STORE, whose columns share one order. On create, the id is
	 * taken from getTableNextID, bound as parameter 1 and set on the object so that the follow-up
	 * hook saves children under it; on store, code starts at parameter 1 and the id is bound as
	 * parameter 10. The caller's user id and the current time are written, not the values held by
	 * the object. It returns the new id on create and 0 on store, and an update that matches no
	 * row throws SQLException 1403.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id	= 0;
		int index	= 1;
		LabelLayout labellayout	= (LabelLayout)po;
		if(createOperation)
		{
			id = getTableNextID(Transaction.getConnection(), "LABELLAYOUT");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		stmt.setString(index++, labellayout.getCode());
		stmt.setString(index++, labellayout.getDescription());
		stmt.setInt(index++, labellayout.getLabelType());
		stmt.setString(index++, labellayout.isDefaultLayout() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setString(index++, labellayout.isLayoutReceiveOnStock() ? "Y" : "N");
		stmt.setString(index++, labellayout.isUsedForPool() ? "Y" : "N");
		stmt.setString(index++, labellayout.isSterile() ? "Y" : "N");
		
		if(!createOperation)
			stmt.setLong(index++, po.getID());
		
		int rows	= stmt.executeUpdate();
		if(!createOperation && rows == 0)
			throw new java.sql.SQLException("", "", 1403);
		
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, LabelLayout po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, LabelLayout po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
	
	/**
	 * Translates the property names used in SelectionCriteria to column names; any other name,
	 * such as "code", throws IllegalArgumentException, and a null name fails on the first equals
	 * call.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if(property.equals("labelType"))
			return "LABELTYPE";
		else if(("id").equals(property))
			return "LABELLAYOUT_ID";
		else if(property.equals("id"))
			return "LABELLAYOUT_ID";
		else if(property.equals("layoutReceiveOnStock"))
			return "LAYOUTRECEIVEONSTOCK";
		else if(property.equals("usedForPool"))
			return "USEDFORPOOL";
		else if(property.equals("defaultLayout"))
			return "DEFAULTLAYOUT";
		else if(property.equals("sterile"))
			return "STERILE";
		
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * Returns the first layout flagged default for the label type, or null when there is none.
	 * Only id, code and description are read; the type and the default flag are set from the
	 * query's own conditions. With several defaults, the row the database returns first wins,
	 * since there is no order by.
	 */
	public LabelLayout getDefaultLabelLayout(int labelType) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = con.prepareStatement("SELECT LABELLAYOUT_ID,CODE,DESCRIPTION FROM LABELLAYOUT WHERE DEFAULTLAYOUT = 'Y' AND LABELTYPE = ? ");

			stmt.setInt(1, labelType);
			
			rs = stmt.executeQuery();

			ArrayList al = new ArrayList(rs.getFetchSize());//NOSONAR

			if(rs.next()) // Build LabrelLayout
			{
				LabelLayout labellayout = new LabelLayout(rs.getLong(1));

				labellayout.setCode(rs.getString(2));
				labellayout.setDescription(rs.getString(3));
				labellayout.setLabelType(labelType);
				labellayout.setDefaultLayout(true);

				return (labellayout);
			}
			return (null);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return (null);
	}

	/**
	 * Returns the label type of the given layout, or -1 when the id has no row or when a handled
	 * error occurs.
	 */
	public int getLabelLayoutType(long labelLayoutID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = con.prepareStatement("SELECT LABELTYPE FROM LABELLAYOUT WHERE LABELLAYOUT_ID = ? ");
			stmt.setLong(1, labelLayoutID);
			rs = stmt.executeQuery();

			ArrayList al = new ArrayList(rs.getFetchSize());//NOSONAR
			while (rs.next()) // Build LabrelLayout
			{
				return rs.getInt(1);
			}

			return -1;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return -1;
	}
	
	/**
	 * Returns the first layout of label type 1 flagged for pool use, with only id, code and
	 * description filled, or null when none matches.
	 */
	public LabelLayout getLabelLayoutForPoolItems() throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		LabelLayout labelLayout = null;

		try
		{			
			stmt = con.prepareStatement("select LL.LABELLAYOUT_ID, LL.CODE, LL.DESCRIPTION\n" + 
					 					"  from LABELLAYOUT LL\n" + 
					 					" where LL.LABELTYPE = ?\n" + 
					 					"   and LL.USEDFORPOOL = 'Y'");
			
			stmt.setLong(1, 1);
			
			rs = stmt.executeQuery();
			
			if (rs.next())
			{
				labelLayout = new LabelLayout(rs.getLong(1));
				labelLayout.setCode(rs.getString(2));
				labelLayout.setDescription(rs.getString(3));
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return labelLayout;
	}

	/**
	 * Returns the first layout other than the given id that is flagged receive-on-stock, filled
	 * through load, or null. An id that matches no row excludes nothing.
	 */
	public LabelLayout getLabelLayoutForReceiveOnStock(long exceptedLLID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = con.prepareStatement("SELECT LABELLAYOUT_ID FROM LABELLAYOUT WHERE LAYOUTRECEIVEONSTOCK = 'Y' AND LABELLAYOUT_ID <> ? ");
			stmt.setLong(1, exceptedLLID);
			rs = stmt.executeQuery();

			ArrayList al = new ArrayList(rs.getFetchSize());//NOSONAR
			while (rs.next()) // Build LabrelLayout
			{
				LabelLayout ll = new LabelLayout(rs.getLong(1));
				load(ll);
				return ll;
			}

			return null;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	/**
	 * Same search as getLabelLayoutForReceiveOnStock but on the pool flag: the first other layout
	 * flagged for pool use, loaded in full, or null.
	 */
	public LabelLayout getLabelLayoutForUsedForPool(long exceptedLLID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = con.prepareStatement("SELECT LABELLAYOUT_ID FROM LABELLAYOUT WHERE USEDFORPOOL = 'Y' AND LABELLAYOUT_ID <> ?");
			stmt.setLong(1, exceptedLLID);
			rs = stmt.executeQuery();

			while (rs.next()) // Build LabrelLayout
			{
				LabelLayout ll = new LabelLayout(rs.getLong(1));
				load(ll);
				return ll;
			}

			return null;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return null;
	}
	
	/**
	 * Picks the layout assigned to the plant and print engine, preferring an engine-level default
	 * and then a general default. 'Y' sorts above 'N' in descending order, so a layout with the
	 * engine default flag wins over one that is only the general default. The chosen id is loaded
	 * in full; null is returned when no assignment exists.
	 */
	@SuppressWarnings("resource")
	public LabelLayout getDefaultConfiguredLabelLayout(long plantID, long labelPrintEngineID) throws ServerArchipelException
	{
		LabelLayout labelLayout = null;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = null;

		try
		{
			sqlStatement = "select distinct e.LABELLAYOUT_ID, e.DEFAULTLABELLAYOUTENGINE, l.DEFAULTLAYOUT from LABELLAYOUT l, LABELLAYOUTENGINE e " + "where l.LABELLAYOUT_ID=e.LABELLAYOUT_ID and e.PLANT_ID=? and e.LABELPRINTENGINE_ID=? "
					+ "order by e.DEFAULTLABELLAYOUTENGINE desc, l.DEFAULTLAYOUT desc ";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, plantID);
			stmt.setLong(2, labelPrintEngineID);
			rs = stmt.executeQuery();

			if (rs.next())
			{
				labelLayout = new LabelLayout(rs.getLong(1));
				load(labelLayout);
				return labelLayout;
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return null;
	}
	
	
	
	/**
	 * Looks up the unique item id in v_uniqueorpack and returns the layout id of the first row, or
	 * -1 when there is none. Only column 1 is read, and SQLException reaches the caller directly,
	 * not through ExceptionHandlerServer.
	 */
	public long getLayoutForReprintLabels(long nextID) throws SQLException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlString = null;

		try {
			sqlString = "select v.labellayout_id, v.product_id, v.sizedefinition_id, v.businessunit_id from v_uniqueorpack v where v.uniqueitem_id = ?";

			stmt = conn.prepareStatement(sqlString);
			stmt.setLong(1, nextID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getLong(1);
			}
			
			return -1;
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * True when some layout other than the given id has label type 8; false when none does or
	 * after a handled error.
	 */
	public boolean existsLabelLayoutForCurtains(long labelLayoutID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlString = null;
		int index = 1;

		try
		{
			sqlString = 	   "select 1\r\n" + 
									"  from LABELLAYOUT LL\r\n" + 
									" where LL.LABELTYPE = ?\r\n" + 
									"   and LL.LABELLAYOUT_ID <> ?\r\n";
			
			stmt = con.prepareStatement(sqlString);
			stmt.setLong(index++, 8);
			stmt.setLong(index, labelLayoutID);
			
			rs = stmt.executeQuery();
			
			
			return rs.next();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}
	
	/**
	 * Returns the first layout of label type 8 with id, code and description only, or null when
	 * none exists.
	 */
	public LabelLayout getLabelLayoutForCurtains() throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlString = null;
		LabelLayout labelLayout = null;

		try
		{
			sqlString = 	   "select LL.LABELLAYOUT_ID, LL.CODE, LL.DESCRIPTION\r\n" + 
									"  from LABELLAYOUT LL\r\n" + 
									" where LL.LABELTYPE = ?";
			
			stmt = con.prepareStatement(sqlString);
			stmt.setLong(1, 8);
			
			rs = stmt.executeQuery();
			
			if (rs.next())
			{
				int index = 1;
				labelLayout = new LabelLayout(rs.getLong(index++));
				labelLayout.setCode(rs.getString(index++));
				labelLayout.setDescription(rs.getString(index));
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return labelLayout;
	}

	/**
	 * Lists the code and name layouts that apply to a work order line on the delivery date; the id
	 * parameter is matched against WORKORDERLINE_ID. PLPCINFO finds product list entries active on
	 * that date (DATEACTIVE <= date < DATEINACTIVE), tagging exact size matches 1 and entries for
	 * the size coded '*' 2, and PLPC keeps the lowest tag. COALESCE takes each layout id from the
	 * wearer function, then that entry, then the customer, and UNPIVOT turns the two ids into rows
	 * to join with LABELLAYOUT. With no matching entry, PLPC is empty and the list comes back
	 * empty.
	 */
	public List<LabelLayoutDTO> getCodeNameLabelLayoutForIssueGarmentWorkOrder(long workOrderID, Date deliveryDate) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlString = null;
		List<LabelLayoutDTO> labelLayoutList = new ArrayList<>();

		try
		{
			sqlString = "with PLPCINFO as\n" + 
					" ((select 1,\n" + 
					"          WOL.WORKORDERLINE_ID WOL_ID,\n" + 
					"          PLPC1.CODELABELLAYOUT_ID,\n" + 
					"          PLPC1.NAMELABELLAYOUT_ID\n" + 
					"     from PRODUCTLISTPERCUSTOMER PLPC1\n" + 
					"     join WORKORDERLINE WOL\n" + 
					"       on WOL.PRODUCT_LINK_ID = PLPC1.PRODUCT_ID\n" + 
					"      and WOL.FINISHINGMETHOD_ID = PLPC1.FINISHINGMETHOD_ID\n" + 
					"      and WOL.SIZEDEFINITION_LINK_ID = PLPC1.SIZEDEFINITION_ID\n" + 
					"      and PLPC1.DATEINACTIVE > ?\n" + 
					"      and PLPC1.DATEACTIVE <= ?\n" + 
					"      and WOL.WORKORDERLINE_ID = ?\n" + 
					"   union all\n" + 
					"   select 2,\n" + 
					"          WOL.WORKORDERLINE_ID WOL_ID,\n" + 
					"          PLPC1.CODELABELLAYOUT_ID,\n" + 
					"          PLPC1.NAMELABELLAYOUT_ID\n" + 
					"     from PRODUCTLISTPERCUSTOMER PLPC1\n" + 
					"     join WORKORDERLINE WOL\n" + 
					"       on WOL.PRODUCT_LINK_ID = PLPC1.PRODUCT_ID\n" + 
					"      and WOL.FINISHINGMETHOD_ID = PLPC1.FINISHINGMETHOD_ID\n" + 
					"      and PLPC1.SIZEDEFINITION_ID =\n" + 
					"          (select SD.SIZEDEFINITION_ID\n" + 
					"             from SIZEDEFINITION SD\n" + 
					"            where SD.CODE = '*')\n" + 
					"      and PLPC1.DATEINACTIVE > ?\n" + 
					"      and PLPC1.DATEACTIVE <= ?\n" + 
					"      and WOL.WORKORDERLINE_ID = ?) order by 1),\n" + 
					"PLPC as\n" + 
					" (select * from PLPCINFO where ROWNUM = 1),\n" + 
					"DEFINEDLABELLAYOUT as\n" + 
					" (select COALESCE(WF.CODELABELLAYOUT_ID,\n" + 
					"                  PLPC.CODELABELLAYOUT_ID,\n" + 
					"                  C.CODELABELLAYOUT_ID) as COL1,\n" + 
					"         COALESCE(WF.NAMELABELLAYOUT_ID,\n" + 
					"                  PLPC.NAMELABELLAYOUT_ID,\n" + 
					"                  C.NAMELABELLAYOUT_ID) as COL2\n" + 
					"    from WORKORDERLINE WOL\n" + 
					"    join WORKORDER WO\n" + 
					"      on WO.WORKORDER_ID = WOL.WORKORDER_ID\n" + 
					"    join WEAREREMPLOYMENT WEMP\n" + 
					"      on WO.WEAREREMPLOYMENT_LINK_ID = WEMP.WEAREREMPLOYMENT_ID\n" + 
					"    left outer join WEARERFUNCTION WF\n" + 
					"      on WF.WEARERFUNCTION_ID = WEMP.WEARERFUNCTION_ID\n" + 
					"    join WEARER W\n" + 
					"      on WEMP.WEARER_ID = W.WEARER_ID\n" + 
					"    join CUSTOMER C\n" + 
					"      on W.CUSTOMER_ID = C.CUSTOMER_ID\n" + 
					"    join PLPC\n" + 
					"      on PLPC.WOL_ID = WOL.WORKORDERLINE_ID),\n" + 
					"DEFINEDLABELLAYOUTROWS as\n" + 
					" (select * from DEFINEDLABELLAYOUT UNPIVOT(COLVALUE for COL in(COL1, COL2)))\n" + 
					"select LL.LABELLAYOUT_ID,\n" + 
					"       LL.CODE,\n" + 
					"       LL.DESCRIPTION,\n" + 
					"       LL.LABELTYPE,\n" + 
					"       LL.DEFAULTLAYOUT\n" + 
					"  from LABELLAYOUT LL\n" + 
					"  join DEFINEDLABELLAYOUTROWS\n" + 
					"    on LL.LABELLAYOUT_ID = DEFINEDLABELLAYOUTROWS.COLVALUE\n";

			stmt = con.prepareStatement(sqlString);
			int index = 1;
			// The six placeholders are the date twice and the line id for each union branch, bound
			// in that order.
			stmt.setDate(index++, deliveryDate);
			stmt.setDate(index++, deliveryDate);
			stmt.setLong(index++, workOrderID);
			stmt.setDate(index++, deliveryDate);
			stmt.setDate(index++, deliveryDate);
			stmt.setLong(index, workOrderID);			
			rs = stmt.executeQuery();
			
			while (rs.next())
			{
				index = 1;
				LabelLayoutDTO labellayout = new LabelLayoutDTO(rs.getLong(index++));
				labellayout.setCode(rs.getString(index++));
				labellayout.setDescription(rs.getString(index++));
				labellayout.setLabelType(rs.getInt(index++));
				// Column 5 is the last one selected, so the index is not advanced.
				labellayout.setDefaultLayout("Y".equals(rs.getString(index)));
				labelLayoutList.add(labellayout);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return labelLayoutList;
	}
}
