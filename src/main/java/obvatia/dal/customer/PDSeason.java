/*
 * Persists Season rows and their SEASONWEEK children through JDBC, using the connection from
 * Transaction and the insert, update and delete statements handed to PDPOChild in the constructor.
 * Writes go through createOrStore, which binds the SEASON columns in the order each statement
 * expects. After a write, actionsAfterCreate or actionsAfterStore replaces the season's week rows.
 * Loads fill Season objects from SEASON and attach weeks from loadAllSeasonWeeks. Further queries
 * report which weeks a season type already uses, which season is current for today's week number,
 * and which seasons apply to a customer's product list. Most query methods pass caught exceptions
 * to ExceptionHandlerServer.handle and close their result set and statement in finally.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.customer.SeasonWeek;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.SeasonDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDSeason extends PDPOChild<Season>{
	/**
	 * Rows come back ordered by week number; the first column is the season ID, which
	 * loadAllSeasonWeeks passes to the SeasonWeek constructor.
	 */
	private static final String LOAD_SEASONWEEK = "select SEASON_ID, WEEKNUMBER, SYSTEMUSER_ID, TIMESTAMP from SEASONWEEK where SEASON_ID = ? order by WEEKNUMBER";
	private static final String ADD_SEASONWEEK = "insert into SEASONWEEK (SEASON_ID, WEEKNUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?,?,?,?) ";
	/**
	 * Removes every week of one season; storeAllSeasonWeeks runs it before re-inserting, so the
	 * stored weeks end up matching the list it was given.
	 */
	private static final String DELETE_SEASONWEEK = "delete from SEASONWEEK where SEASON_ID = ? ";

	public PDSeason() {
		// Placeholder order differs between the two statements: the insert takes the new ID first,
		// while the update takes it last in its where clause; createOrStore binds parameters to
		// fit both layouts, and the insert's value list comes from getParams(5) for its five
		// columns.
		super("insert into SEASON (season_id, seasontype_id, code, systemuser_id, timestamp) values (" +
					getParams(5) + ")",
			  "update SEASON set seasontype_id = ?, code = ?, systemuser_id = ?, timestamp = ?  " +
					" where season_id = ?",
			  "delete from SEASON where season_id = ? ");
		// load reads these five columns by position, so it depends on this column order.
		LOAD = "select season_id, seasontype_id, code, systemuser_id, timestamp from SEASON where season_id = ? ";
	}

	/**
	 * After we were able to set the foreign key for
	 * the child, we can store all other objects that depend on it, e.g. lists of
	 * option objects.
	 * @throws ServerArchipelException
	 */
	protected void actionsAfterCreate(Season po) throws ServerArchipelException	{
		Season season = po;
		// Runs only once the season has an ID, because each SEASONWEEK row needs that ID as its
		// foreign key.
		storeAllSeasonWeeks(season.getID(), season.getAllWeeks());
	}

	protected void actionsAfterStore(Season po) throws ServerArchipelException	{
		// A store also rewrites the whole week list, since storeAllSeasonWeeks deletes before
		// inserting.
		actionsAfterCreate(po);
	}

	/**
	 * Returns every season of one season type, with parentID used as the SEASONTYPE_ID, and runs
	 * one extra week query per season row.
	 */
	public ArrayList<Season>  loadAll(long parentID) throws ServerArchipelException	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Season> resultArrayList = null;
		String sqlStatement= null;
		try 	{
			sqlStatement= "select SEASON_ID, SEASONTYPE_ID, CODE,SYSTEMUSER_ID,TIMESTAMP from SEASON where SEASONTYPE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			// The fetch size only sets the list's initial capacity; the list still grows as rows
			// are added.
			resultArrayList = new ArrayList<Season>(rs.getFetchSize());
			while (rs.next()) 	{
				long id = rs.getLong(1);
				Season season = new Season(id);
				season.setID(id);
				// Unlike load, there is no wasNull check here: a NULL season type reads as 0
				// through getLong and becomes SeasonType(0).
				season.setSeasonType(new SeasonType(rs.getLong(2)));
				season.setCode(rs.getString(3));
				season.setSystemUserID(rs.getLong(4));
				season.setTimestamp(rs.getTimestamp(5));
				season.setAllWeeks(this.loadAllSeasonWeeks(id));
				resultArrayList.add(season);
		 	}// end while
		}
		catch(Exception e)	{
			 ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		// Still null if the exception was handled before the list was created.
		return resultArrayList;
	}

   /**
    * Fills an existing Season in place from its ID, including its week list.
    */
   public void load(Season po) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);
			Season season = po;
			stmt.setLong(1, season.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				long seasonTypeID = rs.getLong(2);
				// wasNull is needed because getLong returns 0 for NULL; a season without a type
				// gets a null SeasonType instead of one with ID 0.
				if(rs.wasNull()){
					season.setSeasonType(null);
				} else {
					season.setSeasonType(new SeasonType(seasonTypeID));
				}
				season.setCode(rs.getString(3));
				season.setSystemUserID(rs.getLong(4));
				season.setTimestamp(rs.getTimestamp(5));
				season.setAllWeeks(this.loadAllSeasonWeeks(season.getID()));
			}
			else {
				// A missing row becomes an SQLException with vendor code 1403, which the catch
				// below passes to the handler.
				throw new SQLException("", "", 1403);
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}
	/**
		   * Generic create/store function for Season.
		   * It does NOT store own options.
		*@param stmt PreparedStatement
		*@param po PersistentObject
		*@return long
		 */
	public long createOrStore(PreparedStatement stmt,
							 PersistentObject po,
						 long sysUserID, boolean createOperation) throws SQLException
	{
		// Stays 0 for a store operation, so only a create returns a real ID.
		long id = 0;
		int index = 1;
		Season season = (Season)po;
		if (createOperation) {
			try {
				// The new ID comes from getTableNextID for the SEASON table; a failure there is
				// rethrown as an SQLException with a localized message.
				id = this.getTableNextID(Transaction.getConnection(), "SEASON");
			}
			catch (Exception ex) {
				throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			stmt.setLong(index++, id);
			// The object gets its ID before the insert runs, and actionsAfterCreate reads it
			// through getID to link the week rows.
			po.setID(id);
		}
		
		// Trace for a create: parameters 1 to 5 are ID, season type (or SQL NULL), code, user and
		// timestamp. For a store, the same values fill 1 to 4 and the ID goes to 5.
		if (season.getSeasonType() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, season.getSeasonType().getID());
		}
		stmt.setString(index++, season.getCode());
		stmt.setLong(index++, sysUserID);
		// Always the current server time, not the timestamp held on the Season.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that touches no rows means the season row is gone; inserts are not checked
		// this way.
		if (!createOperation /*is store operation*/ && rows == 0){
			throw new SQLException("", "", 1403);
		}
		return id;
	}
	public long create(PreparedStatement stmt, long parentID, Season po, long sysUserID) throws SQLException {
		return createOrStore(stmt, po, sysUserID, true);
	}

	public void store(PreparedStatement stmt, long parentID, Season po, long sysUserID) throws SQLException {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The parent of a season is its season type, so getSeasonType must be set before this is
	 * called.
	 */
	public long getParentID(PersistentObject po) {
		Season season = (Season)po;
		return season.getSeasonType().getID();
	}

	public String getErrorMessage(PersistentObject po) {
		Season season = (Season)po;
		return season.toString();
	}

	/**
	 * Returns the season's weeks ordered by week number, or an empty list when it has none.
	 */
	public ArrayList<SeasonWeek> loadAllSeasonWeeks(long seasonID) throws ServerArchipelException	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		try	{
			stmtLoadAll = con.prepareStatement(PDSeason.LOAD_SEASONWEEK);
			stmtLoadAll.setLong(1, seasonID);
			rs = stmtLoadAll.executeQuery();
			ArrayList<SeasonWeek> all = new ArrayList<SeasonWeek>();
			SeasonWeek week;
			while (rs.next())  {
				week = new SeasonWeek(rs.getLong(1));
				week.setWeekNumber(rs.getInt(2));
				week.setSystemUserID(rs.getLong(3));
				week.setTimestamp(rs.getTimestamp(4));
				all.add(week);
			}
			return all;
		}
		catch(Exception sqle)	{
			ExceptionHandlerServer.handle(sqle);
		}
		finally	{
			DbUtils.close(rs, stmtLoadAll);
		}
		// Reached only after an exception was handled, so callers may receive null instead of a
		// list.
		return null;
	}

	/**
	 * Replaces the weeks of a season wholesale: it deletes them all, then inserts each non-null
	 * entry.
	 */
	private void storeAllSeasonWeeks(long seasonID, ArrayList allWeeks) throws ServerArchipelException	{
		// Every inserted row shares this one timestamp and the session's user ID.
		java.sql.Timestamp sysDate = Timestamp.valueOf(LocalDateTime.now());
		Connection con = Transaction.getConnection();
		long sysUserID = this.getSysUserID();
		PreparedStatement stmtCreate = null;
		PreparedStatement stmtRemove = null;
		try	{
			//Delete all existing weeks of this season.
			stmtRemove = con.prepareStatement(PDSeason.DELETE_SEASONWEEK);
			stmtRemove.setLong(1, seasonID);
			stmtRemove.execute();
			// A null or empty list still leaves the season with no weeks, because the delete has
			// already run.
			if (allWeeks == null || allWeeks.size() < 1)
				return; //Thats it. We don't have to store anything.
			stmtCreate = con.prepareStatement(PDSeason.ADD_SEASONWEEK);
			Iterator it = allWeeks.iterator();
			SeasonWeek week;
			while (it.hasNext())	{
				week = (SeasonWeek)it.next();
				// Null entries are skipped; entries are not de-duplicated here.
				if (week != null)	{
					stmtCreate.setLong(1, seasonID);
					stmtCreate.setInt(2, week.getWeekNumber());
					stmtCreate.setLong(3, sysUserID);
					stmtCreate.setTimestamp(4, sysDate);
					stmtCreate.execute();
				}
			}
		}
		catch(Exception sqle)	{
			ExceptionHandlerServer.handle(sqle);
		}
		finally	{
			// The two statements are closed separately; stmtCreate is still null if the method
			// returned early.
			DbUtils.close(stmtCreate);
			DbUtils.close(stmtRemove);
		}
	}

	/**
	 * Returns ArrayList of Integers with the week numbers already assigned
	 * to the other seasons of the SeasonType
	 * @param seasontypeID long
	 * @param seasonID long
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	public ArrayList getAvailableWeeksForSeasonType(long seasontypeID, long seasonID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		try {
			// Collects week numbers held by the other seasons of the type, excluding seasonID
			// itself. Example: with season 1 holding weeks 1 and 2 and season 2 holding week 3, a
			// call for season 1 gives [3]. There is no distinct, so a week held by two seasons
			// appears twice.
			sqlStatement = "select b.weeknumber from season a, seasonweek b where " +
						   " a.season_id = b.season_id and a.seasontype_id = ? and a.season_id <> ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, seasontypeID);
			stmt.setLong(2, seasonID);
			rs = stmt.executeQuery();
			ArrayList result = new ArrayList();
			while (rs.next())
				result.add(Integer.valueOf(rs.getInt(1)));
			return result;
		}
		catch(Exception e)	{
			ExceptionHandlerServer.handle(e);
		}
		finally	{
			DbUtils.close(rs, stmt);
		}
		// Null only after a handled exception.
		return null;
	}

	public List<Season> getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException {
		// Defaults to filtering by today's date and matching the exact size.
		return getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID, true);
	}

	public List<Season> getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID,
			boolean filterDate) throws ServerArchipelException {
		return getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID, filterDate, true);
	}

	public List<Season> getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID,
			boolean filterDate, boolean checkSize) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int idx = 1;
		List<Season> result = new ArrayList<Season>();
		Season season;
		try {
			// The first query only tests whether a product list row exists for the exact key; its
			// selected ID is never read.
			final String sqlStatement = "select /*index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ \n " +
					"PRODUCTLISTPERCUSTOMER_ID \n  from PRODUCTLISTPERCUSTOMER \n where CUSTOMER_ID = ? \n" +
					"   and PRODUCT_ID = ?" + (checkSize ? " and SIZEDEFINITION_ID = ? " : "") +
					" and FINISHINGMETHOD_ID = ? " +
					(filterDate ? "  and ? between DATEACTIVE and DATEINACTIVE " : "");
			// The date placeholder is always last, after the optional size placeholder, and the
			// bind order below follows that.
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, productID);
			if (checkSize){
				stmt.setLong(idx++, sizeID);
			}
			stmt.setLong(idx++, finishingMethodID);
			if (filterDate) {
				stmt.setDate(idx, Date.valueOf(LocalDate.now()));
			}
			rs = stmt.executeQuery();
			// An exact match hands the whole search to getSeasonsForPLPC with the same arguments.
			if (rs.next()) {
				return getSeasonsForPLPC(customerID, productID, sizeID, finishingMethodID, filterDate, checkSize);
			}
			// Without checkSize there is no generic fallback, so an unmatched key returns an empty
			// list.
			if(checkSize) {
				/*
				 * Not found a list for given PL -
				 * try to find "All sizes" list(generic) for the given PL. If nothing is found - return empty set.
				 */
				final String sqlStatementPLPC = "select distinct S.SEASON_ID, \n" +
						"                S.CODE, \n" +
						"                S.SEASONTYPE_ID, \n" +
						"                S.SYSTEMUSER_ID, \n" +
						"                S.TIMESTAMP \n" +
						"  from PRODUCTLISTPERCUSTOMER P \n" +
						" right outer join SEASON S \n" +
						"    on P.SEASONTYPE_ID = S.SEASONTYPE_ID, SEASONTYPE T, SIZEDEFINITION D \n" +
						" where P.PRODUCT_ID = ? \n" +
						"   and P.SIZEDEFINITION_ID = D.SIZEDEFINITION_ID \n" +
						"   and D.CODE = '*' \n" +
						"   and P.FINISHINGMETHOD_ID = ? \n" +
						"   and P.CUSTOMER_ID = ? \n" +
						(filterDate ? "  and ? between P.DATEACTIVE and P.DATEINACTIVE " : "");
				// The first result set and statement are closed before stmt is reused for the
				// fallback query.
				DbUtils.close(rs, stmt);
				idx = 1;
				stmt = con.prepareStatement(sqlStatementPLPC);
				// The fallback binds product, finishing method, customer and optionally today's
				// date; sizeID is not bound, because the size is the one whose code is '*'.
				stmt.setLong(idx++, productID);
				stmt.setLong(idx++, finishingMethodID);
				stmt.setLong(idx++, customerID);
				if (filterDate) {
					stmt.setDate(idx, Date.valueOf(LocalDate.now()));
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					idx = 1;
					// Columns are read by a running index in query order (ID, code, season type,
					// user, timestamp); no week list is loaded for these seasons.
					season = new Season(rs.getLong(idx++));
					season.setCode(rs.getString(idx++));
					season.setSeasonType(new SeasonType(rs.getLong(idx++)));
					season.setSystemUserID(rs.getLong(idx++));
					season.setTimestamp(rs.getTimestamp(idx));
					result.add(season);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Returns an empty list, not null, when nothing matches or an exception was handled.
		return result;
	}

	/**
	 * Returns the seasons of the season types referenced by matching product list rows, each
	 * season type carrying one description in the session's current language.
	 */
	public List<Season> getSeasonsForPLPC(long customerID, long productID, long sizeID, long finishingMethodID,
			boolean filterDate, boolean checkSize) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Season> result = new ArrayList<>();
		Season season;
		try {
			// The sub-select from getCFsDescriptionSubSelect is appended after TIMESTAMP, so its
			// value is read as the sixth column below.
			String sqlStatement = " select distinct S.SEASON_ID,\r\n"
					+ "                S.CODE,\r\n"
					+ "                S.SEASONTYPE_ID,\r\n"
					+ "                S.SYSTEMUSER_ID,\r\n"
					+ "                S.TIMESTAMP,"
					+ getCFsDescriptionSubSelect("s.seasontype_id", "seasontype", getSession().getCurrentLanguage().getID() + "")
					+ "  from PRODUCTLISTPERCUSTOMER P\r\n"
					+ " right outer join SEASON S\r\n"
					+ "    on P.SEASONTYPE_ID = S.SEASONTYPE_ID\r\n"
					+ " where P.PRODUCT_ID = ?" + (checkSize ? " and P.SIZEDEFINITION_ID = ? " : " ")
					+ "   and P.FINISHINGMETHOD_ID = ?\r\n"
					+ "   and P.CUSTOMER_ID = ?";
			// Appended last, so its placeholder follows the customer ID in the bind order.
			if (filterDate) {
				sqlStatement += " and ? between P.DATEACTIVE and P.DATEINACTIVE ";
			}
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, productID);
			if (checkSize) {
				stmt.setLong(index++, sizeID);
			}
			stmt.setLong(index++, finishingMethodID);
			stmt.setLong(index++, customerID);
			if (filterDate) {
				stmt.setDate(index, Date.valueOf(LocalDate.now()));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				season = new Season(rs.getLong(index++));
				season.setCode(rs.getString(index++));
				season.setSeasonType(new SeasonType(rs.getLong(index++)));
				season.setSystemUserID(rs.getLong(index++));
				season.setTimestamp(rs.getTimestamp(index++));
				// Adds the sixth-column text to the new SeasonType as a description in the current
				// session language.
				season.getSeasonType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index)));
				result.add(season);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Runs a statement prepared by the caller, with the season ID as its first parameter, and
	 * collects the first column as Integer values. Only the result set is closed here, so the
	 * statement stays with the caller for reuse.
	 */
	public ArrayList loadAllSeasonWeeksAsInts(PreparedStatement stmtLoadAll, long seasonID) throws ServerArchipelException	{
		ResultSet rs = null;
		try	{
			stmtLoadAll.setLong(1, seasonID);
			stmtLoadAll.execute();
			rs = stmtLoadAll.getResultSet();
			ArrayList all = new ArrayList();
			while (rs.next())
				all.add(Integer.valueOf(rs.getInt(1)));
			return all;
		}
		catch(Exception sqle)	{
		  ExceptionHandlerServer.handle(sqle);
		}
		finally	{
			DbUtils.close(rs);
		}
		// Null only after a handled exception.
		return null;
	}

	/**
	 * True when any season of the type already holds the given week number.
	 */
	public boolean isWeekDefinedForSeasonType(long seasonTypeID, int weekNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement= null;
		try	{
			// The query selects the constant 2, so any matching row gives a positive value; the
			// result depends only on whether a row exists.
			sqlStatement = "select 2 from seasonweek sw, season s \n" +
						   "where sw.season_id = s.season_id and s.seasontype_id = ? and sw.weeknumber = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, seasonTypeID);
			stmt.setInt(2, weekNumber);
			rs = stmt.executeQuery();
			if (!rs.next())
				return false;
			int value = rs.getInt(1);
			return !rs.wasNull() && value > 0;
		}
		catch(Exception ex)	{
			ExceptionHandlerServer.handle(ex);
		}
		finally	{
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Fills code, season type, season type code and one description in the current language; the
	 * season is left unchanged if its ID has no row.
	 */
	public void loadSeasonMinInfo(PersistentObject obj) throws ServerArchipelException	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement= null;
		Season season = (Season)obj;
		try	{
			sqlStatement = " select s.season_id,\n"
					     + "        s.code, s.seasontype_id, "
					     + "(select st.code from seasontype st where st.seasontype_id = s.seasontype_id),\n"
					     + "        (select sd.description\n"
					     + "           from seasontype_desc sd\n"
					     + "          where sd.seasontype_id = s.seasontype_id\n"
					     + "            and sd.language_id = ?)\n"
					     + "   from season s\n"
					     + "  where s.season_id = ?\n"
					     +" \n"
					     ;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, season.getID());
			rs = stmt.executeQuery();
			int idx = 1;
			if (rs.next()) {
				// Column 1 repeats the season ID, so reading starts at column 2.
				idx = 2;
				season.setCode(rs.getString(idx++));
				season.setSeasonType(new SeasonType(rs.getLong(idx++)));
				season.getSeasonType().setCode(rs.getString(idx++));
				ArrayList descrSeason = new ArrayList(1);
				DescriptionObject dobSeason = new DescriptionObject();
				dobSeason.setLanguage(new Language(getSession().getCurrentLanguage().getID()));
				dobSeason.setDescription(rs.getString(idx++));
				descrSeason.add(dobSeason);
				// Replaces any descriptions the season type had with this single one; if no
				// description row exists, the scalar sub-select yields null.
				season.getSeasonType().setAllDescriptions(descrSeason);
			}
		}
		catch(SQLException sqle)	{
		  ExceptionHandlerServer.handle(sqle);
		}
		finally	{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Picks the season of a type whose weeks include the current week number or the nearest later
	 * one. Failing that, it picks the season with the lowest earlier week. Returns -1 when no
	 * season of the type has any week.
	 */
	public long getCurrentSeasonFromSeasonType(long seasonTypeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		Date currentDate = Date.valueOf(LocalDate.now());
		long currentSeasonID = -1;
		//we have to check if a season between start and end season has a current week
		sqlStatement = "select S.SEASON_ID,\n" +
					   "       (select min(SW.WEEKNUMBER)\n" +
					   "          from SEASONWEEK SW\n" +
					   "         where SW.SEASON_ID = S.SEASON_ID\n" +
					   "           and SW.WEEKNUMBER >= ?),\n" +
					   "       (select min(SW.WEEKNUMBER)\n" +
					   "          from SEASONWEEK SW\n" +
					   "         where SW.SEASON_ID = S.SEASON_ID\n" +
					   "           and SW.WEEKNUMBER < ?)\n" +
					   "  from SEASON S\n" +
					   " where S.SEASONTYPE_ID = ?\n" +
					   " order by 2 nulls last, 3 nulls last";
		try {
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			// The same week number fills both comparisons, so column 2 covers weeks at or after it
			// and column 3 covers weeks before it.
			stmt.setInt(index++, ABSDateUtils.getWeekNumber(currentDate));
			stmt.setInt(index++, ABSDateUtils.getWeekNumber(currentDate));
			stmt.setLong(index++, seasonTypeID);
			rs = stmt.executeQuery();
			int minimumWeekNumber = Integer.MAX_VALUE;
			int currentPosition = 0;
			while (rs.next()) {
				currentPosition++;
				// Only the first row is tested for column 2, because "nulls last" ordering puts
				// any season with a value there first.
				if (currentPosition == 1 && rs.getString(2) != null) {
					currentSeasonID = rs.getLong(1/*SEASON_ID*/);
					break;
				} else {
					// minimumWeekNumber starts at Integer.MAX_VALUE and the loop breaks on the
					// first hit, so this picks the first row with a non-null column 3, which the
					// ordering makes the lowest such week.
					if (rs.getString(3) != null &&
							Integer.parseInt(rs.getString(3)) < minimumWeekNumber) {
						minimumWeekNumber = Integer.parseInt(rs.getString(3));
						currentSeasonID = rs.getLong(1/*SEASON_ID*/);
						break;
					}
				}
			}
		} catch(SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return currentSeasonID;
	}

	/**
	 * Get season for seasontype and weeknumber
	 * @param seasonTypeID long
	 * @param weekNumber int
	 * @return Season
	 * @throws ServerArchipelException
	 */
	public Season getSeasonForSeasonTypeAndWeek(long seasonTypeID,
												int weekNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Season season = null;
		String sqlStatement;
		sqlStatement = "select SW.SEASON_ID\r\n" +
					   "  from SEASONWEEK SW\r\n" +
					   "  join SEASON S\r\n" +
					   "    on S.SEASON_ID = SW.SEASON_ID\r\n" +
					   " where S.SEASONTYPE_ID = ?\r\n" +
					   "   and SW.WEEKNUMBER = ?";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, seasonTypeID);
			stmt.setInt(2, weekNumber);
			rs = stmt.executeQuery();
			// Only the first matching row is used, and the returned Season carries just its ID;
			// the result is null when no season of the type holds the week.
			if (rs.next()) {
				season = new Season(rs.getLong(1/*SEASON_ID*/));
			}
		}
		catch(SQLException ex)	{
			ExceptionHandlerServer.handle(ex);
		}
		finally	{
			DbUtils.close(rs, stmt);
		}
		return season;
	}

	/**
	 * List of seasons with their week numbers that are contained in the given list
	 * @param weekNumberList List<Integer>
	 * @return List<SeasonDTO>
	 * @throws ServerArchipelException
	 */
	public List<SeasonDTO> getActiveSeasonsforRA(List<Integer> weekNumberList) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<SeasonDTO> seasonDTOList = new ArrayList<>();
		String sqlStatement = null;

		try {
			// The week filter sits in the left join's on clause, so every season is returned: one
			// row per matching week, or a single row with a null week when none match.
			sqlStatement =  "select S.SEASON_ID, S.CODE, SW.WEEKNUMBER, S.SEASONTYPE_ID\r\n" +
							"  from SEASON S\r\n" +
							"  left join SEASONWEEK SW\r\n" +
							"    on SW.SEASON_ID = S.SEASON_ID\r\n" +
							"   and " + PersistenceDelegate.prepareConditionsForSqlInSplitted("SW.WEEKNUMBER", weekNumberList, weekNumberList.size());

			// No parameters are bound before executing; the conditions built by
			// prepareConditionsForSqlInSplitted are part of the SQL text.
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				SeasonDTO seasonDTO = new SeasonDTO();
				seasonDTO.setSeasonID(rs.getLong(idx++));
				seasonDTO.setCode(rs.getString(idx++));
				int weekNumber = rs.getInt(idx++);
				// wasNull tells a missing week, stored as null in the DTO, apart from a real week
				// number, since getInt would otherwise give 0.
				if(rs.wasNull()){
					seasonDTO.setWeekNumber(null);
				} else {
					seasonDTO.setWeekNumber(weekNumber);
				}
				seasonDTO.setSeasonTypeID(rs.getLong(idx));
				seasonDTOList.add(seasonDTO);
			}
		}
		catch(Exception e)	{
			ExceptionHandlerServer.handle(e);
		}
		finally	{
			DbUtils.close(rs, stmt);
		}
		return seasonDTOList;
	}

}
