/*
 * Reads web service process records from WEBSERVICEPROCESS. loadInfo fills one object from a
 * statement built on the LOAD SQL set in the constructor, and getWebServiceProcessForComboBox
 * lists active processes with only their ID and description.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.webservice.WebServiceProcess;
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
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDWebServiceProcess extends PersistenceDelegate<WebServiceProcess> {

	/**
	 * LOAD takes one parameter, the process ID, and its column order fixes the positions loadInfo
	 * reads.
	 */
	public PDWebServiceProcess(){

		LOAD = 	"select WSP.WEBSERVICEPROCESS_ID,\r\n" +
				"       WSP.DESCRIPTION,\r\n" +
			    "       WSP.ACTIVE,\r\n" +
				"       WSP.SYSTEMUSER_ID,\r\n" +
			    "       WSP.TIMESTAMP\r\n" +
			    "  from WEBSERVICEPROCESS WSP\r\n" +
			    " where WSP.WEBSERVICEPROCESS_ID = ?\r\n";
			
	}

	@Override
    public ArrayList<WebServiceProcess> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}

	@Override
	public long create(PreparedStatement stmt, WebServiceProcess obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void store(PreparedStatement stmt, WebServiceProcess obj, long sysUserID) throws Exception {
	}

	/**
	 * Binds the ID and reads the single row from column 2 on, because column 1 is the ID. If no
	 * row matches, it throws SQLException with code 1403. ACTIVE is true only for "Y", and the
	 * caller owns the statement.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, WebServiceProcess obj) throws Exception {
		
      	int index = 1;
      	WebServiceProcess webServiceProcess = obj;
      	stmt.setLong(index, webServiceProcess.getID());
      	ResultSet rs = null;
        
        try {
        	
        	rs = stmt.executeQuery();
      	  	
        	if (!rs.next()){
          		throw new SQLException("", "", 1403);
        	}
        	
        	index = 2;
      	  
			//Attention: System or common attributes are always last!

        	webServiceProcess.setDescription(rs.getString(index++));
        	webServiceProcess.setActive("Y".equals(rs.getString(index++)));
        	webServiceProcess.setSystemUserID(rs.getLong(index++));
        	webServiceProcess.setTimestamp(rs.getTimestamp(index++));
			
        } finally {
      	  DbUtils.close(rs);
    	}

	}
	
	
	/**
	 * Returns only processes with ACTIVE = 'Y', each with its ID and description set and the other
	 * fields left unset. If none match, it returns an empty list, because the list is created
	 * before the query. The order is whatever the database returns, since there is no ORDER BY.
	 */
	public List<WebServiceProcess> getWebServiceProcessForComboBox() throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<WebServiceProcess> result = new ArrayList<WebServiceProcess>();

		try {
			
		    String sqlStatement = "select WSP.WEBSERVICEPROCESS_ID, WSP.DESCRIPTION   from WEBSERVICEPROCESS WSP  where WSP.ACTIVE = 'Y'";
			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();

			while (rs.next()) {
				WebServiceProcess wsp = new WebServiceProcess();
				wsp.setID(rs.getLong(1));
				wsp.setDescription(rs.getString(2));
				result.add(wsp);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}
	

}
