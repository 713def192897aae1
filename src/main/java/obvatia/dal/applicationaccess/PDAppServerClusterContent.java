/*
 * Maps rows of APPSERVERCLUSTERCONTENT, which links an application server to a cluster, to
 * AppServerClusterContent objects and back. Each object's ID is the application server id and its
 * parent is the cluster, so writes and deletes bind the pair (cluster id, application server id)
 * as the key. The constructor hands the insert, update and delete SQL to PDPOChild, and create and
 * store both route into createOrStore, which binds parameters in the column order of those
 * statements. The read methods take their connection from Transaction, pass failures to
 * ExceptionHandlerServer and close the statement and result set in finally.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDAppServerClusterContent  extends PDPOChild<AppServerClusterContent>  {
	
	public PDAppServerClusterContent() {
		// The SQL strings come from static methods because only static calls are allowed in the
		// arguments to super; their placeholder order must match the binding order in
		// createOrStore and remove.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}

	/**
	 * Returns every server of one cluster, joining APPLICATIONSERVER to fill in name and port. All
	 * returned objects share the single AppServerCluster built from parentID, which carries only
	 * the id, and no matching rows gives an empty list.
	 */
	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {   
		   
	    Connection con = Transaction.getConnection();	
	    PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AppServerClusterContent> al = null;
		try {
		    AppServerCluster parent = new AppServerCluster(parentID);

			String sqlStatement = " select APCC.APPLICATIONSERVER_ID, APCC.ACTUALSTATUS, APCC.SYSTEMUSER_ID, APCC.TIMESTAMP, A.SERVERNAME, A.SERVERPORT " + 
									" from APPSERVERCLUSTERCONTENT APCC, APPLICATIONSERVER A " +
								    " where APCC.APPSERVERCLUSTER_ID = ? " +
								    " and APCC.APPLICATIONSERVER_ID = A.APPLICATIONSERVER_ID ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, parent.getID());
			
			rs = stmt.executeQuery();
			al = new ArrayList<AppServerClusterContent>();

			AppServerClusterContent appServerClusterContent = null; 
			while (rs.next()) {
	            //get appserverclustercontent
				int index = 1; 
				// Column 1 is APPLICATIONSERVER_ID, which becomes the content's own ID; index
				// walks the select list in order, so reordering the columns means reordering these
				// reads.
				appServerClusterContent = new AppServerClusterContent(rs.getLong(index++));
				appServerClusterContent.setAppServerCluster(parent);
				appServerClusterContent.setActualStatus(rs.getInt(index++));
				appServerClusterContent.setSystemUserID(rs.getLong(index++));
				appServerClusterContent.setTimestamp(rs.getTimestamp(index++));
	            //get appserver name and port from the joined applicationserver row
				appServerClusterContent.setServerName(rs.getString(index++));
				appServerClusterContent.setServerPort(rs.getInt(index++));
				al.add(appServerClusterContent);
			}
		} catch (Exception e) {
		    ExceptionHandlerServer.handle(e);
		} finally {
		    try {
                DbUtils.close(rs, stmt);
		    } catch(Exception e) {
		        ExceptionHandlerServer.handle(e);
		    }
		}
		return al ;
	}
	
	/**
	 * Refreshes status, user and timestamp of an already keyed object in place, binding the
	 * cluster id first and the server id second; a missing row raises an SQLException with vendor
	 * code 1403, which goes to ExceptionHandlerServer like any other failure.
	 */
	@Override
	public void load(AppServerClusterContent po) throws ServerArchipelException {
		int index = 1; 
		AppServerClusterContent appServerClusterContent = po;
		
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
		try {
			stmt = con.prepareStatement(LOAD );
			stmt.setLong(index++, appServerClusterContent.getAppServerCluster().getID());
			stmt.setLong(index++, appServerClusterContent.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// index continues at 3: the first two columns are the key
				appServerClusterContent.setActualStatus(rs.getInt(index++));
				appServerClusterContent.setSystemUserID(rs.getLong(index++));
				appServerClusterContent.setTimestamp(rs.getTimestamp(index++));
			} else {
				throw new SQLException("", "", 1403);
			}
		} catch (Exception e) {
		    ExceptionHandlerServer.handle(e);
		} finally {
		    try {
		        DbUtils.close(rs, stmt);
		    }catch(Exception e) {
		        ExceptionHandlerServer.handle(e);
		    }
		}
	}

	/**
	 * Binds one row for either the six-parameter insert or the five-parameter update. For create,
	 * cluster id, cluster type and server id take 1-3, then status, user and timestamp take 4-6;
	 * for store those last three take 1-3 and the key takes 4-5 for the WHERE. The timestamp is
	 * always the current time, not the object's value, and the returned id is always 0 because the
	 * key is supplied by the caller.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		AppServerClusterContent appServerClusterContent = (AppServerClusterContent)po;
		int index = 1;
		
		if (createOperation) {

	        //appClusterID
			stmt.setLong(index++, appServerClusterContent.getAppServerCluster().getID());
	        
		    //clustertype
		    stmt.setInt(index++, appServerClusterContent.getAppServerCluster().getType());

	        //appServerID/serverID
			stmt.setLong(index++, appServerClusterContent.getID());
			
		}
		
		//actualstatus
		stmt.setInt(index++, appServerClusterContent.getActualStatus());
		
		//systemUserID
		stmt.setLong(index++, sysUserID);
		
		//timestamp
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		
	    //for upd we need to add next WHERE , but not for insert !
		if (!createOperation) {

		    //appClusterID
            stmt.setLong(index++, appServerClusterContent.getAppServerCluster().getID());
            
		    //appServerID/serverID
			stmt.setLong(index++, appServerClusterContent.getID());
		}

		int rows = stmt.executeUpdate();
		// An update that touches no row means no row has this cluster/server pair; inserts skip
		// the check.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		
		return id;
	}

	
	@Override
	public long create(PreparedStatement stmt, long parentID, AppServerClusterContent po, long sysUserID) throws SQLException  {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Performs no action after a create.
	 */
	@Override
	public void actionsAfterCreatePO(AppServerClusterContent po) throws ServerArchipelException {
		AppServerClusterContent appServerClusterContent = po;
	}


	@Override
	public void store(PreparedStatement stmt, long parentID, AppServerClusterContent po, long sysUserID) throws SQLException  {
		createOrStore(stmt, po, sysUserID, false);
	}
	/**
	 * Performs no action after a store.
	 */
	@Override
	public void actionsAfterStorePO(AppServerClusterContent po) throws ServerArchipelException  {
		AppServerClusterContent appServerClusterContent = po;
	}


	/**
	 * The parent key is the cluster id, read through the object's AppServerCluster, which
	 * therefore must be set.
	 */
	@Override
	public long getParentID(PersistentObject po) {
		AppServerClusterContent appServerClusterContent = (AppServerClusterContent)po;
		return appServerClusterContent.getAppServerCluster().getID(); 
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		AppServerClusterContent appServerClusterContent = (AppServerClusterContent)po;
		return appServerClusterContent.toString();
	}
	
	
	private static String getSQLSelectOneRecord(){
		  return " select APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID, ACTUALSTATUS, SYSTEMUSER_ID, TIMESTAMP " + 
		         " from APPSERVERCLUSTERCONTENT " +
		         " where APPSERVERCLUSTER_ID = ? and APPLICATIONSERVER_ID = ? ";
	}

	/**
	 * getParams(6) supplies the values list for the six columns named here, bound in this order by
	 * createOrStore.
	 */
	private static String getSQLInsert(){
		return  " insert into APPSERVERCLUSTERCONTENT " + 
				" (APPSERVERCLUSTER_ID, CLUSTERTYPE, APPLICATIONSERVER_ID, ACTUALSTATUS, SYSTEMUSER_ID, TIMESTAMP ) " +
				" values ( " + getParams(6) + " )";
	}

	/**
	 * The SET columns come first and the key last, which is why createOrStore binds the key after
	 * the timestamp on store.
	 */
	private static String getSQLUpdate(){
		return  " update APPSERVERCLUSTERCONTENT " + 
				" set ACTUALSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				" where APPSERVERCLUSTER_ID = ? and APPLICATIONSERVER_ID = ? ";
	}

	private static String getSQLDelete(){
		return  " delete from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTER_ID = ? and APPLICATIONSERVER_ID = ? ";
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, AppServerClusterContent po) throws SQLException {
		AppServerClusterContent appServerClusterContent = po;
		stmt.setLong(1, appServerClusterContent.getAppServerCluster().getID());
		stmt.setLong(2, appServerClusterContent.getID());

		int result = stmt.executeUpdate();
		// Deleting nothing raises the 1403-coded SQLException, so removing a pair that is already
		// gone fails.
		if (result < 1)
			throw new SQLException("", "", 1403);
	}
	
    /**
     * Finds a server's cluster by name and port rather than by id, joining APPLICATIONSERVER. Only
     * the first row is used; if the server sits in several clusters, which one comes back depends
     * on the database's row order, as the query has no ORDER BY. No match throws the 1403-coded
     * SQLException into ExceptionHandlerServer, and -1 is returned only if that handler returns
     * normally.
     */
    public long getClusterIDForAppServer(ApplicationServer appServer) throws ServerArchipelException {
		long appServerClusterID = -1;
		Connection con = Transaction.getConnection();	
	    PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select ac.appservercluster_id from applicationserver aps, appserverclustercontent ac " +
								  "where aps.applicationserver_id = ac.applicationserver_id " +
								  "and aps.servername = ? " +
								  "and aps.serverport = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, appServer.getServerName());
			stmt.setLong(2, appServer.getServerPort());

			rs = stmt.executeQuery();
			if (rs.next()) {
				appServerClusterID = rs.getLong(1);
			} else {
				throw new SQLException("", "", 1403);
			}
		} catch (Exception e) {
		    ExceptionHandlerServer.handle(e);
		} finally {
		    try {
		        DbUtils.close(rs, stmt);	
		    }catch(Exception e) {
		        ExceptionHandlerServer.handle(e);
		    }
		}
		return appServerClusterID;
    }

    /**
     * Lists every cluster membership of one server. Unlike loadAll, each result gets its own
     * AppServerCluster holding only the id from column 2, and server name and port stay unset
     * because APPLICATIONSERVER is not joined.
     */
    public ArrayList<AppServerClusterContent> getAllAppServerClusterContentByAppServerID(long appServerID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();   
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<AppServerClusterContent> al = null;
        try {
            
            String sqlStatement = " select APPLICATIONSERVER_ID, APPSERVERCLUSTER_ID, ACTUALSTATUS, SYSTEMUSER_ID, TIMESTAMP " + 
                                    " from APPSERVERCLUSTERCONTENT " +
                                    " where APPLICATIONSERVER_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, appServerID);
            
            rs = stmt.executeQuery();
            al = new ArrayList<AppServerClusterContent>();

            AppServerClusterContent appServerClusterContent = null; 
            while (rs.next()) {
                //get appserverclustercontent
                int index = 1; 
                appServerClusterContent = new AppServerClusterContent(rs.getLong(index++));

                appServerClusterContent.setAppServerCluster(new AppServerCluster(rs.getLong(index++)));
                appServerClusterContent.setActualStatus(rs.getInt(index++));
                appServerClusterContent.setSystemUserID(rs.getLong(index++));
                appServerClusterContent.setTimestamp(rs.getTimestamp(index++));
                
                
                al.add(appServerClusterContent);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch(Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al ;
    }

}
