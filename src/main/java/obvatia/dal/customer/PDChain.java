/*
 * Maps Chain objects to CHAIN rows for the PersistenceDelegate base. The constructor sets the
 * CREATE, LOAD, STORE and REMOVE SQL, and create, store and loadInfo bind or read parameters by
 * position on statements built from them. Both calculation percentages hold -999.0 in memory
 * wherever the column is NULL, and the value is converted in both directions. getCollection and
 * getChainsForDebtorsForBusinessUnit run their own queries on the transaction's connection, build
 * Chain lists and close their resources in finally.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Chain;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDChain extends PersistenceDelegate<Chain>{

	public PDChain () {
		// getParams(7) supplies the seven placeholders, and create binds positions 1 to 7 in this
		// column order.
		CREATE = "insert into CHAIN (chain_id, code, name, systemuser_id, timestamp, internalcalcpercentagelog, internalcalcpercentagecog) values (" + getParams(7) + ")";
		LOAD = "select chain_id, code, name, systemuser_id, timestamp, internalcalcpercentagelog, internalcalcpercentagecog"
		     + " from CHAIN"
		     + " where chain_id = ? ";
		STORE = "update CHAIN set code = ?, name = ?, systemuser_id = ?, timestamp = ?, internalcalcpercentagelog = ?, internalcalcpercentagecog = ? "
				+ "  where chain_id = ?";
		REMOVE = "delete from CHAIN where chain_id = ?";
	}
	
	@Override
	public void store(PreparedStatement stmt, Chain obj, long sysUserID) throws Exception {
		Chain d = obj;
		// index follows STORE order: six updated columns first, then chain_id; each percentage
		// branch still advances index, so the id always lands at 7.
		int index = 1;
		stmt.setString(index++, d.getCode());
		stmt.setString(index++, d.getName());	
		stmt.setLong(index++, sysUserID);
		// The stored user and timestamp come from sysUserID and the current server time, not from
		// the object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// -999.0 marks a percentage without value, stored as NULL
		if (d.getInternalCalcPercentageLog() == -999.0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setDouble(index++, d.getInternalCalcPercentageLog());	
		}
		if (d.getInternalCalcPercentageCog() == -999.0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setDouble(index++, d.getInternalCalcPercentageCog());	
		}

		stmt.setLong(index++, obj.getID());

		// Zero affected rows means no CHAIN row has this id; throwing makes a missing record fail
		// instead of passing as a stored update.
		int rows = stmt.executeUpdate();
		if (rows == 0)
			throw new SQLException("", "", 1403);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// 'where 0=0' lets optional criteria be appended with ' and ' without checking whether
			// a where clause already exists.
			String sqlStatement = "select CHAIN_ID, CODE, NAME, SYSTEMUSER_ID, TIMESTAMP, INTERNALCALCPERCENTAGELOG, INTERNALCALCPERCENTAGECOG" +
				"\nfrom CHAIN" +
				"\nwhere 0=0\n";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);	
			}

			stmt = con.prepareStatement(sqlStatement);
			stmt.setFetchSize(50);
			// Variables are bound only when getSQLWhere produced a clause, since the base
			// statement has no placeholders of its own.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size only sets the list's initial capacity; the list grows with every row.
			al = new ArrayList(rs.getFetchSize());

			while ( rs.next() ) {
				int i = 1;
				Chain chain = new Chain(rs.getLong(i++));
				chain.setCode(rs.getString(i++));
				chain.setName(rs.getString(i++));
				chain.setSystemUserID(rs.getLong(i++));
				chain.setTimestamp(rs.getTimestamp(i++));
				// getDouble returns 0 for SQL NULL, so wasNull separates a missing percentage,
				// mapped back to -999.0, from a real 0.0.
				double intCalc = rs.getDouble(i++);
				if (rs.wasNull()){
					chain.setInternalCalcPercentageLog(-999.0);
				}else{
					chain.setInternalCalcPercentageLog(intCalc);
				}
				intCalc = rs.getDouble(i);
				if (rs.wasNull()){
					chain.setInternalCalcPercentageCog(-999.0);
				}else{
					chain.setInternalCalcPercentageCog(intCalc);
				}

				al.add(chain);
			}
		} catch (Exception e) {
			// Any failure is passed to ExceptionHandlerServer.handle; the finally block closes the
			// result set and statement either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Chain obj) throws Exception {
		ResultSet rs = null;
		try {
			Chain chain = obj;
			stmt.setLong(1, chain.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", 1403);
			}
			// Column 1 is the id already set on chain, so reading starts at column 2.
			chain.setCode(rs.getString(2));
			chain.setName(rs.getString(3));
			chain.setSystemUserID(rs.getLong(4));
			chain.setTimestamp(rs.getTimestamp(5));
			double intCalc = rs.getDouble(6);
			if (rs.wasNull()){
				chain.setInternalCalcPercentageLog(-999.0);
			}else{
				chain.setInternalCalcPercentageLog(intCalc);
			}
			intCalc = rs.getDouble(7);
			if (rs.wasNull()){
				chain.setInternalCalcPercentageCog(-999.0);
			}else{
				chain.setInternalCalcPercentageCog(intCalc);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(Chain obj) throws ServerArchipelException{
		Chain chain = obj;
	}

	@Override
	public long create(PreparedStatement stmt, Chain obj, long sysUserID) throws Exception {
		Chain chain = obj;
		long id = 0;
		// The new key comes from getTableNextID and is set on obj before the insert, so the
		// caller's object carries the same id that is returned.
		id = getTableNextID(Transaction.getConnection(), "CHAIN");
		stmt.setLong(1, id);
		obj.setID(id);
		stmt.setString(2, chain.getCode());
		stmt.setString(3, chain.getName());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, Timestamp.valueOf(LocalDateTime.now()));
		if (chain.getInternalCalcPercentageLog() == -999.0) {
			stmt.setNull(6, Types.NUMERIC);
		} else {
			stmt.setDouble(6, chain.getInternalCalcPercentageLog());	
		}
		if (chain.getInternalCalcPercentageCog() == -999.0) {
			stmt.setNull(7, Types.NUMERIC);
		} else {
			stmt.setDouble(7, chain.getInternalCalcPercentageCog());	
		}
		stmt.execute();
		return id;
	}
	
	public List<Chain> getChainsForDebtorsForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Chain> chains = new ArrayList<>();
		try {
			// Only active customers that are their own debtor and whose default invoice business
			// unit matches contribute; distinct collapses a chain shared by several of them.
			String sqlStatement = 
					"select distinct C.CHAIN_ID, \n" +
		            "                C.CODE, \n" + 
					"                C.NAME, \n" + 
		            "                C.INTERNALCALCPERCENTAGELOG, \n" +
		            "                C.INTERNALCALCPERCENTAGECOG, \n" +
			        "                C.SYSTEMUSER_ID, \n" +
					"                C.TIMESTAMP \n" +
					"  from CHAIN C, CUSTOMER CU \n" + 
			        " where C.CHAIN_ID = CU.CHAIN_ID \n" +
					"   and CU.ACTIVE = ? \n" +
			        "   and CU.DEBTOR_ID = CU.CUSTOMER_ID \n" +
					"   and CU.DEFAULTINVOICEBUSINESSUNIT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setString(index++, "Y");
			stmt.setLong(index++, businessUnitID);

			rs = stmt.executeQuery();

			while (rs.next()) {
				index = 1;
				Chain chain = new Chain(rs.getLong(index++));
				chain.setCode(rs.getString(index++));
				chain.setName(rs.getString(index++));
				// This select puts both percentages before SYSTEMUSER_ID and TIMESTAMP, so the
				// read order differs from getCollection.
				double intCalc = rs.getDouble(index++);
				chain.setInternalCalcPercentageLog(rs.wasNull() ? -999.0 : intCalc);
				intCalc = rs.getDouble(index++);
				chain.setInternalCalcPercentageCog(rs.wasNull() ? -999.0 : intCalc);
				chain.setSystemUserID(rs.getLong(index++));
				chain.setTimestamp(rs.getTimestamp(index++));
				
				chains.add(chain);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return chains;
	}
	
}
