/*
 * Keeps daily counts of logged-in single-task and full-task users per application server in the
 * PEAKUSERS table, plus one totals row whose APPLICATIONSERVER_ID is null. Each row is keyed by
 * the truncated current date. A server row holds its current counts and license limits in
 * TASKUSERS, as a dash-joined string passed through ABSCripto encryption; the string's first field
 * must match the row's PEAKUSERS_ID for its counts to be used. storeLicenses creates or resets the
 * server's row for the day, storeUsers overwrites its current counts, and checkLogin adds one
 * user, raises that server's peak and then recomputes the totals row from servers whose
 * APPLICATIONSERVER.TIMESTAMP is within the last six minutes. The remaining queries decode the
 * same string to build reports for one server, for all servers, for the history of totals and for
 * the license screen.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PeakUsers;
import obvatia.bl.session.AppServerConfig;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCripto;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Control of peak users, by application server
 */

@Repository
public class PDPeakUsers extends PersistenceDelegate<PeakUsers>
{
   /**
    * Lock shared by getCollection and checkLogin, so within this instance a login check cannot
    * interleave with another login check or with the locking select. It gives no ordering across
    * separate processes or instances.
    */
   private final Object myFlag = new Object();

   /**
    * Used only by internalStoreUsers, to create this server's row for the day when none exists
    * yet.
    */
   private ServerMgr serverMgr;

   /**
    * Supplies the application server this instance runs as, plus its host name and port.
    * checkLogin, storeUsers, storeLicenses and getHistoryPeakUsers all act on that server's row.
    */
   private AppServerConfig appServerConfig;


   /**
    * These three statements fix the parameter order that createOrStore and loadInfo bind. CREATE
    * takes id, date, server, the two peaks and TASKUSERS. STORE takes the two peaks and TASKUSERS
    * first, then date and server for its WHERE clause. LOAD takes date and server.
    */
   public PDPeakUsers()
   {
      // Create.
      CREATE = "insert into PEAKUSERS (PEAKUSERS_ID, LOGINDATE, APPLICATIONSERVER_ID, PEAKSINGLETASKUSERS, PEAKFULLTASKUSERS, TASKUSERS) "
            + "values (?, ?, ?, ?, ?, ?) ";  

      // Update.
      STORE = "update PEAKUSERS set PEAKSINGLETASKUSERS = ?, PEAKFULLTASKUSERS = ?, TASKUSERS = ? "
            + "  where LOGINDATE = ? and APPLICATIONSERVER_ID = ? ";

      // Load by login date and application server.
      LOAD = "select PEAKUSERS_ID, LOGINDATE, PEAKSINGLETASKUSERS, PEAKFULLTASKUSERS, TASKUSERS from PEAKUSERS where LOGINDATE = ? and APPLICATIONSERVER_ID = ? ";
   }

   /**
    * Returns today's rows under myFlag, with only row id, login date and TASKUSERS filled. The
    * select asks the database to lock the matched rows and to fail at once, rather than wait, if
    * another transaction holds them.
    */
   @Override
   public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
   {
      ArrayList al = null;
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;      
      synchronized(myFlag)
      {
         try
         {
            String sqlStatement = 
               "select PU.PEAKUSERS_ID, PU.LOGINDATE, PU.TASKUSERS\n" +
               "  from PEAKUSERS PU\n" +
               " where PU.LOGINDATE = ?\n" +
               " for update of PU.PEAKUSERS_ID NOWAIT";            
            
            // Extra criteria from getSQLWhere are appended to the statement text. Their values are
            // bound from parameter 2 on, because parameter 1 is the login date.
            String sqlWhere = getSQLWhere(sc);

            if( sqlWhere != null)  
            { 
               sqlStatement = sqlStatement.concat(" and " + sqlWhere); 
            }
            
            stmt = con.prepareStatement(sqlStatement);
            // Login dates are written as the truncated system date, so equality with it selects
            // exactly today's rows.
            stmt.setDate(1, ABSDateUtils.getTruncSysdate());
            
            if( sqlWhere != null )
            {
               doBindVariables(2, stmt, sc);
            }

            rs = stmt.executeQuery();
            // getFetchSize only sizes the list's starting capacity; the list still grows to hold
            // every row.
            al = new ArrayList( rs.getFetchSize() );  
            while( rs.next() )
            {
               PeakUsers peakusers = new PeakUsers();
               peakusers.setRowID( rs.getLong(1) );     
               peakusers.setLoginDate(rs.getDate(2));  
               peakusers.setTaskusers(rs.getString(3));
               al.add(peakusers);
            }
         }
         catch (Exception e)
         {
            // If the handler returns instead of throwing, the method returns null when the failure
            // came before the list was created, or a partly filled list otherwise.
            ExceptionHandlerServer.handle(e);
         }
         finally
         {
            DbUtils.close(rs, stmt);
         }
      }
      return al;
   }

   /**
    * Lists today's server rows whose application server has a TIMESTAMP no older than six minutes,
    * so servers that stopped updating drop out of the totals. The inner join also leaves out the
    * totals row, whose server id is null.
    */
   public ArrayList<PeakUsers> getCollectionForLogin() throws ServerArchipelException
   {
      ArrayList<PeakUsers> al = null;
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;       
      
      // Cut-off example: at 10:00:00 the bound is 10:00:00 minus 360000 ms, that is 09:54:00, so a
      // server stamped 09:53:59 is excluded.
      Timestamp timestamp = ABSDateUtils.getDateTimePlusMillis(
                                               java.sql.Timestamp.valueOf(
                                                  java.time.LocalDateTime.now()),
                                                  // Restamos 6 minutos en milisegundos
                                                   (-1) * 6 * 60 * 1000);

      try
      {
         String sqlStatement =
            "select PU.PEAKUSERS_ID, PU.LOGINDATE, PU.TASKUSERS\n" +
            "  from PEAKUSERS PU, APPLICATIONSERVER APP\n" +
            " where APP.APPLICATIONSERVER_ID = PU.APPLICATIONSERVER_ID\n" +
            "   and PU.LOGINDATE = ?\n" +
            "   and APP.TIMESTAMP >= ?";
                  
         stmt = con.prepareStatement(sqlStatement);
         stmt.setDate(1, ABSDateUtils.getTruncSysdate());
         stmt.setTimestamp(2, timestamp);

         rs = stmt.executeQuery();
         al = new ArrayList<PeakUsers>(rs.getFetchSize());

         while( rs.next() )
         {
            PeakUsers peakusers = new PeakUsers();
            peakusers.setRowID(rs.getLong(1));
            peakusers.setLoginDate(rs.getDate(2));
            peakusers.setTaskusers(rs.getString(3));
            
            al.add(peakusers);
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

      return al;
   }

   // Actualiza la fila de totales (sin application server) con los picos del dia.
   public void updateTotalPeakUsers () throws ServerArchipelException 
   {
      // Brings today's totals row up to date. It reads the stored peaks, creates the row if it is
      // missing, sums current counts over active servers from getCollectionForLogin, and writes
      // back the larger of each sum and its stored peak, so the totals peaks do not go down within
      // a day.
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;      
      
      try 
      {
         Date sysDate =  ABSDateUtils.getTruncSysdate();
         
         long peakSingle = 0;
         long peakFull = 0;
         
         String sqlStatement = "select PU.PEAKUSERS_ID, PU.PEAKSINGLETASKUSERS, PU.PEAKFULLTASKUSERS\n" +
                               "  from PEAKUSERS PU\n" +
                               " where NVL(PU.APPLICATIONSERVER_ID, 0) = 0\n" +
                               "   and PU.LOGINDATE = ?";         

         stmt = con.prepareStatement(sqlStatement);
         
         // idx doubles as the column index when reading: 1 for the id, then 2 and 3 for the two
         // peaks.
         int idx = 1;

         stmt.setDate(idx, sysDate);
         rs = stmt.executeQuery();
         
         long id = -1;
         if (rs.next()) 
         {
            id = rs.getLong(idx++);
            peakSingle = rs.getLong(idx++);
            peakFull = rs.getLong(idx);

            // wasNull refers to the last column read, PEAKFULLTASKUSERS. A null there is treated
            // like a missing row, so row creation is attempted and both peaks restart at zero.
            if (rs.wasNull()) 
            {
               id = -1;
            }
         }

         // The first statement is closed here because stmt is reassigned to the update below; the
         // finally block closes only whatever stmt and rs hold at the end.
         DbUtils.close(rs, stmt);
         
         // addPeakUsersTotalsRow ignores a unique-constraint failure, so calling it when the row
         // already exists leaves that row unchanged.
         if(id <= 0)
         {
            addPeakUsersTotalsRow();
            peakSingle = 0;
            peakFull = 0;
         }

         long totalCurrentSingle = 0;
         long totalCurrentFull = 0;
                  
         ArrayList al = getCollectionForLogin();
         PeakUsers peakUsers;
         for (int i = 0; i < al.size(); i++) 
         {
            peakUsers = (PeakUsers) al.get(i);

            TaskUsers taskUsers = null;
            
            if (   peakUsers.getTaskusers() == null 
               || (peakUsers.getTaskusers() != null && peakUsers.getTaskusers().length() == 0)) 
            {
               taskUsers = new TaskUsers();
            }
            else 
            {
               // Decryption or parsing failures fall to the catch below and go to the shared
               // handler, and nothing is written.
               taskUsers = getStringsFromTaskUsers(ABSCripto.decryptPassword(peakUsers.getTaskusers()));
            }

            // If any active server's decoded rowid is -1 or differs from its PEAKUSERS_ID, the
            // whole method returns without writing. The totals keep their old peaks until every
            // active server has a valid string.
            if (taskUsers.rowid == -1) 
            {
               // El system user aun no hizo al login.
               return;
            }
            else if (taskUsers.rowid != -1 && taskUsers.rowid != peakUsers.getRowID()) 
            {
               // La informacion de usuarios en el campo PU.TASKUSERS, no corresponde.
               return;
            }
            else 
            {
               // Example: two active servers with current single counts 3 and 2 give
               // totalCurrentSingle 5.
               totalCurrentSingle += taskUsers.cs;
               totalCurrentFull += taskUsers.cf;
            }
         }

         sqlStatement = " update PEAKUSERS\n" +
                              "   set PEAKSINGLETASKUSERS = ?, PEAKFULLTASKUSERS = ?\n" +
                              " where NVL(APPLICATIONSERVER_ID,0) = 0\n" +
                              "   and LOGINDATE = ?";

         stmt = con.prepareStatement(sqlStatement);
         
         idx = 1;
         
         // Keeps the maximum: with a stored peakSingle of 4 and a sum of 5 the row gets 5, and
         // with a stored 7 it stays 7. When the row was just created both stored peaks are 0, so
         // the sums are written.
         if (totalCurrentSingle > peakSingle) 
         {
            stmt.setLong(idx++, totalCurrentSingle);
         }
         else 
         {
            stmt.setLong(idx++, peakSingle);
         }
         
         if (totalCurrentFull > peakFull) 
         {
            stmt.setLong(idx++, totalCurrentFull);
         }
         else 
         {
            stmt.setLong(idx++, peakFull);
         }
         
         stmt.setDate(idx, sysDate);
         stmt.executeUpdate();
      }
      catch (Exception e) 
      {
         ExceptionHandlerServer.handle(e);
      }
      finally 
      {
         DbUtils.close(rs, stmt);
      }
   }

   /**
    * Binds today's date and the server id into LOAD, then copies id, date, both peaks and
    * TASKUSERS into po. The application server must be set. When no row matches, an SQLException
    * with error code 1403 is raised, which internalStoreUsers treats as not found.
    */
   @Override
   public void loadInfo(PreparedStatement stmt, PeakUsers po) throws Exception
   {
      PeakUsers peakusers = po;
      int idx = 1;
      stmt.setDate(idx++, ABSDateUtils.getTruncSysdate());
      stmt.setLong(idx++, peakusers.getApplicationServer().getID()); 
      ResultSet rs = null;
      try
      {
         rs = stmt.executeQuery();
         if(!rs.next())
         {
            throw new SQLException("", "", 1403);
         }

         idx = 1;
         peakusers.setRowID(rs.getLong(idx++));
         peakusers.setLoginDate(rs.getDate(idx++));
         peakusers.setPeakSingleTaskUsers(rs.getInt(idx++));
         peakusers.setPeakFullTaskUsers(rs.getInt(idx++));
         peakusers.setTaskusers(rs.getString(idx++));
      }
      finally
      {
         DbUtils.close(rs);
      }
   }

   /**
    * Loads the attached ApplicationServer's own data through the generic loader; the totals row
    * has none and is left as is.
    */
   @Override
   public void loadDetails(PeakUsers po) throws ServerArchipelException
   {
      PeakUsers peakusers = po;
      if(peakusers.getApplicationServer() != null)
      {
         genericLoadInfo(peakusers.getApplicationServer());
      }
   }

   /**
    * Shared body of create and store. On create it takes the next id from getTableNextID, sets it
    * as both ID and row id, and binds id, today's date and the server id, or SQL NULL for the
    * totals row. Both paths then bind the peaks and TASKUSERS, and store appends date and server
    * id for its WHERE clause. Returns the new id, or 0 on store.
    */
   public long createOrStore(PreparedStatement stmt, PersistentObject po, boolean createOperation) throws Exception
   {
      int index = 1;
      long id = 0L;

      PeakUsers peakusers = (PeakUsers)po;
      if(createOperation)
      {
         id = this.getTableNextID(Transaction.getConnection(), "PEAKUSERS");
         peakusers.setID(id);
         peakusers.setRowID(id);   
        
      
         stmt.setLong(index++, peakusers.getRowID());
         stmt.setDate(index++, ABSDateUtils.getTruncSysdate());
         if(peakusers.getApplicationServer() == null)
         {
            stmt.setNull(index++, Types.NUMERIC);
         }
         else
         {
            stmt.setLong(index++, peakusers.getApplicationServer().getID());
         }
      }   
      stmt.setLong(index++, peakusers.getPeakSingleTaskUsers());
      stmt.setLong(index++, peakusers.getPeakFullTaskUsers());
      stmt.setString(index++, peakusers.getTaskusers());
      if(!createOperation)
      {
         stmt.setDate(index++, ABSDateUtils.getTruncSysdate());
         // Store reads the application server without a null check, so it requires one; the totals
         // row is updated by updateTotalPeakUsers through its own statement.
         stmt.setLong(index, peakusers.getApplicationServer().getID());
      }
      int rows = stmt.executeUpdate();
      // An update that matched no row is reported as error code 1403, the same code the load paths
      // use for a missing row.
      if(!createOperation && rows == 0)
      {
         throw new SQLException("", "", 1403);
      }
      return id;
   }

   /**
    * After a create or store, re-reads PEAKUSERS_ID for today's row of the same server so that the
    * object's row id matches the database. This step is skipped for the totals row.
    */
   @Override
   protected void actionsAfterCreatePO(PeakUsers po) throws ServerArchipelException
   {
      PeakUsers peakusers = po;
      ApplicationServer as = peakusers.getApplicationServer();
      if(as != null)
      {
         peakusers.setRowID(getRowID(as.getID()));  
      }
   }

   @Override
   protected void actionsAfterStorePO(PeakUsers po) throws ServerArchipelException
   {
      actionsAfterCreatePO(po);
   }

   /**
    * Returns today's PEAKUSERS_ID for the given server. The value stays -1 if the lookup fails and
    * the handler returns, including the 1403 no-row case raised below.
    */
   private long getRowID(long idApplicationServer) throws ServerArchipelException
   {
      PreparedStatement stmt = null;
      Connection con = null;
      ResultSet rs = null;
      long info = -1;
      try
      {
         con = Transaction.getConnection();
         stmt = con.prepareStatement("select PEAKUSERS_ID from PEAKUSERS where LOGINDATE = ? and APPLICATIONSERVER_ID = ? ");
         stmt.setDate(1, ABSDateUtils.getTruncSysdate());
         stmt.setLong(2, idApplicationServer);
         rs = stmt.executeQuery();
         if(rs.next() == false)
         {
            throw new SQLException("", "", 1403);
         }
         info = rs.getLong(1);
      }
      catch(Exception ex)
      {
         ExceptionHandlerServer.handle(ex);
      }
      finally
      {
         DbUtils.close(rs, stmt);
      }
      return info;
   }

   @Override
   public long create(PreparedStatement stmt, PeakUsers po, long sysUserID) throws Exception
   {
      return createOrStore(stmt, po, true);
   }

   @Override
   public void store(PreparedStatement stmt, PeakUsers po, long sysUserID) throws Exception
   {
      createOrStore(stmt, po, false);
   }

   /**
    * Opens this server's row for the day with zero peaks and counts. A unique-constraint failure
    * means the row already exists, so it is loaded instead, which brings in its stored peaks.
    * Either way TASKUSERS is then reset to rowid-0-0-stl-ftl and stored, so current counts restart
    * at zero while the day's peaks are kept.
    */
   public void storeLicenses(long stl,long ftl) throws ServerArchipelException
   {
      ApplicationServer as = appServerConfig.getApplicationServer();
      PeakUsers pu = new PeakUsers();      
      pu.setPeakSingleTaskUsers(0);
      pu.setPeakFullTaskUsers(0);
      pu.setCurrentSingleTaskUsers(0);
      pu.setCurrentFullTaskUsers(0);
      // The casts narrow the long limits to int, so values above Integer.MAX_VALUE wrap around.
      pu.setSingleTaskLicenses((int)stl);
      pu.setFullTaskLicenses((int)ftl);
      pu.setApplicationServer(as);     
      try
      {      
         create(pu, false);
      }
      catch(UniqueConstrainedException uce)
      {
         loadInfo(pu);
      }
      catch(Exception ex)
      {
         ExceptionHandlerServer.handle(ex, "system", "An exception has occured while trying to create a PeakUsers", true, false);
      }
      // Reapplied after the create or load so the stored object carries the limits passed in.
      pu.setSingleTaskLicenses((int)stl);
      pu.setFullTaskLicenses((int)ftl);
      try
      {      
         // Uses the row id from the create or from the loaded row. Example: row 42 with 10 single
         // and 5 full licenses gives 42-0-0-10-5 before encryption.
         pu.setTaskusers(ABSCripto.encryptPassword(getTaskUsersString(pu.getRowID(), 0, 0, (int) stl, (int)ftl)));
      }
      catch(Exception e)
      {
         ExceptionHandlerServer.handle(e, " ");
      }
      
      store(pu);
   }

   /**
    * Creates today's totals row with null server, null TASKUSERS and zero peaks. A
    * unique-constraint failure means the row already exists and is ignored; other failures are
    * only logged rather than passed on.
    */
   public void addPeakUsersTotalsRow()
   {
      PeakUsers puTotal = new PeakUsers();

      puTotal.setApplicationServer(null);
      puTotal.setTaskusers(null);
      puTotal.setPeakSingleTaskUsers(0);
      puTotal.setPeakFullTaskUsers(0);
      puTotal.setCurrentSingleTaskUsers(0);
      puTotal.setCurrentFullTaskUsers(0);

      try
      {      
         create(puTotal, false);
      }
      catch(UniqueConstrainedException e)
      {
         // La fila de totales ya existe.
      }
      catch(Exception e)
      {         
         ExceptionHandlerServer.addToLog("Error on creating row on peak users. Error message = " +
                                         e.getMessage());         
      }
   }

   /**
    * Public entry that routes every failure of internalStoreUsers, including SQLExceptions, to the
    * shared handler.
    */
   public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException
   {
      try 
      {
         internalStoreUsers( singleUsers, fullUsers );
      }
      catch(Exception e) 
      {
         ExceptionHandlerServer.handle(e);
      }
   }

   /**
    * Overwrites this server's current single and full counts for today while keeping the license
    * limits already in TASKUSERS; peaks are not changed here. If the row is missing, it is created
    * through serverMgr and loaded before writing.
    */
   private void internalStoreUsers(long singleUsers, long fullUsers) throws Exception 
   {
      PeakUsers pu = new PeakUsers();   
      pu.setApplicationServer(appServerConfig.getApplicationServer());
      
      Connection conn = null;
      PreparedStatement stmt = null;
      
      try 
      {
         conn = Transaction.getConnection();
         stmt = conn.prepareStatement(LOAD);
         
         // The two-argument loadInfo runs on this method's own statement, so a missing row
         // surfaces as SQLException 1403 and can be caught here. Any other SQL error is rethrown.
         loadInfo(stmt, pu);
      }
      catch(SQLException sqle) 
      {       
         if (sqle.getErrorCode() != 1403) 
         {
            throw sqle;
         }
         else 
         {          
            // El server no pudo crear el peakUsers. Lo reintentamos

            serverMgr.storePeakUsersLicenses();

            loadInfo(pu);
         }
      }
      finally
      {
         DbUtils.close(stmt);
      }      

      TaskUsers tu = null;
      if (pu.getTaskusers() == null || (pu.getTaskusers() != null && pu.getTaskusers().length() == 0)) 
      {
         tu = new TaskUsers();
      }
      else 
      {
         tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(pu.getTaskusers()));          
      }

      // Limits come from the stored string, or are 0 if it was empty. Example: stored 42-3-1-10-5
      // with singleUsers 6 and fullUsers 2 is rewritten as 42-6-2-10-5, taking the row id from the
      // loaded row.
      pu.setSingleTaskLicenses(tu.sl);
      pu.setFullTaskLicenses(tu.fl);
      pu.setCurrentSingleTaskUsers(singleUsers);
      pu.setCurrentFullTaskUsers(fullUsers);
      pu.setTaskusers(ABSCripto.encryptPassword(
                              getTaskUsersString(
                                 pu.getRowID(), 
                                 singleUsers, 
                                 fullUsers, 
                                 pu.getSingleTaskLicenses(), 
                                 pu.getFullTaskLicenses())));

      store(pu);  
   }
   
   /**
    * Adds one user of the given kind to the decoded current counts, raises that kind's peak if the
    * new count exceeds it, then re-encodes TASKUSERS; it changes only the object, not the
    * database. Returns -1 without touching counts when the string is empty or its rowid does not
    * match the row, and 1 otherwise.
    */
   private int isPeakUserPerAppServerValid(PeakUsers pu, boolean isSingleTaskSysUser) throws Exception
   {
      long peakSingle = pu.getPeakSingleTaskUsers();
      long peakFull = pu.getPeakFullTaskUsers();
                   
      TaskUsers tu = null;
      if (pu.getTaskusers() == null || (pu.getTaskusers() != null && pu.getTaskusers().length() == 0)) 
      {
         tu = new TaskUsers();
      }
      else 
      {
         tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(pu.getTaskusers()));  
      }
              
      // The first test catches an empty string; a string carrying another row id fails the second,
      // so counts from a different row are not incremented.
      if (tu.rowid == -1 || (tu.rowid != -1 && tu.rowid != pu.getRowID())) 
      {
          // El app server aun no hizo el login.
         return -1;
      }
      
      long currentSingle = tu.cs;
      pu.setCurrentSingleTaskUsers(currentSingle);

      long currentFull = tu.cf;
      pu.setCurrentFullTaskUsers(currentFull);
      
      long totalSingleLic = tu.sl;
      pu.setSingleTaskLicenses(totalSingleLic);

      long totalFullLic = tu.fl;      
      pu.setFullTaskLicenses(totalFullLic);
            
      if (isSingleTaskSysUser) 
      {
         // Example: peakSingle 4 and decoded cs 4 give 5, which exceeds 4, so the peak becomes 5;
         // with peakSingle 7 the peak stays 7.
         long newCurrentSingleTaskUsers = currentSingle + 1;
         pu.setCurrentSingleTaskUsers(newCurrentSingleTaskUsers);
         
         if (newCurrentSingleTaskUsers > peakSingle) 
         {
            pu.setPeakSingleTaskUsers(newCurrentSingleTaskUsers);
         }
      } 
      else 
      {
         long newCurrentFullTaskUsers = currentFull + 1;
         pu.setCurrentFullTaskUsers(newCurrentFullTaskUsers);
         
         if (newCurrentFullTaskUsers > peakFull) 
         {
            pu.setPeakFullTaskUsers(newCurrentFullTaskUsers);
         }
      }

      pu.setTaskusers(
         ABSCripto.encryptPassword(
            getTaskUsersString(
               pu.getRowID(), 
               pu.getCurrentSingleTaskUsers(),
               pu.getCurrentFullTaskUsers(), 
               pu.getSingleTaskLicenses(), 
               pu.getFullTaskLicenses())));
      
      return 1;
   }

   /**
    * Records one login on this server. Under myFlag it loads today's row, counts the user, stores
    * the row and refreshes the totals row. Returns -1 and stores nothing when the server's
    * TASKUSERS is not yet valid for today, and 1 otherwise.
    */
   public int checkLogin(boolean isSingleTaskSysUser) throws Exception 
   {
      synchronized (myFlag) 
      {
          PeakUsers pu = new PeakUsers();
         pu.setApplicationServer(appServerConfig.getApplicationServer());

         loadInfo(pu, false);

         if (this.isPeakUserPerAppServerValid(pu, isSingleTaskSysUser) != 1) 
         {
            return -1;
         }
         
         storeInfo(pu);
         // Runs after storeInfo so that the new count is part of the sum it reads. It may still
         // leave the totals unchanged if another active server's string is invalid.
         updateTotalPeakUsers();
         
         return 1;
      }
   }

   /**
    * Report rows for one server from dateFrom onward, matched by upper-cased server name and port.
    * Counts and limits are zeroed for rows whose decoded string is empty or carries another row
    * id.
    */
   public ArrayList getPeakUsers(String serverName, int serverPort, Date dateFrom) throws ServerArchipelException 
   {
      ArrayList dataArray = new ArrayList();
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      
      String sqlStatement = "SELECT peakusers.logindate, "
            + "peakusers.peaksingletaskusers,"
            + "peakusers.peakfulltaskusers, peakusers.taskusers, "
            + "peakusers.PEAKUSERS_ID, a.applicationserver_id, a.serverkey "
            + "FROM peakusers , applicationserver a WHERE "
            + "peakusers.applicationserver_id=a.applicationserver_id "
            + "AND peakusers.logindate >= ? AND a.servername=? AND a.serverport=? ";
      
      try 
      {
         stmt = con.prepareStatement(sqlStatement);
         stmt.setDate(1, dateFrom);
         stmt.setString(2, serverName.toUpperCase());
         stmt.setInt(3, serverPort);
         rs = stmt.executeQuery();
         long rowid;

         while (rs.next()) 
         {
            PeakUsers pu = new PeakUsers();
            pu.setLoginDate(rs.getDate(1));
            pu.setPeakSingleTaskUsers(rs.getInt(2));
            pu.setPeakFullTaskUsers(rs.getInt(3));
            
            String sTaskUsers = rs.getString(4);
            if (rs.wasNull())
            {
               sTaskUsers = null;
            }
            
            TaskUsers tu = null;
            if (sTaskUsers == null || (sTaskUsers != null && sTaskUsers.length() == 0)) 
            {
               tu = new TaskUsers();
            }
            else 
            {
               tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
            }

            rowid = rs.getLong(5);
            
            if (tu.rowid == -1 || (tu.rowid != -1 && tu.rowid != rowid)) 
            {
               tu.cs = 0;
               tu.cf = 0;
               tu.sl = 0;
               tu.fl = 0;
            }

            pu.setCurrentSingleTaskUsers(tu.cs);
            pu.setCurrentFullTaskUsers(tu.cf);
            pu.setSingleTaskLicenses(tu.sl);
            pu.setFullTaskLicenses(tu.fl);
            pu.setApplicationServer(new ApplicationServer(rs.getLong(6)));
            pu.getApplicationServer().setServerKey(rs.getString(7));
            // Name and port are filled from the arguments, not from the query, so the name keeps
            // the caller's case.
            pu.getApplicationServer().setServerName(serverName);
            pu.getApplicationServer().setServerPort(serverPort);

            dataArray.add(pu);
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
      
      return dataArray;
   }

   /**
    * Today's rows for all servers, with server name and port read from the join. Unlike
    * getPeakUsers and getCurrentPeakUsers, the decoded values are used without comparing their
    * rowid to PEAKUSERS_ID.
    */
   public ArrayList getActualPeakUsers() throws ServerArchipelException 
   {
      ArrayList dataArray = new ArrayList();
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;

      String sqlStatement = "SELECT peakusers.logindate,\n" +
                            "       peakusers.peaksingletaskusers,\n" +
                            "       peakusers.peakfulltaskusers,\n" +
                            "       peakusers.taskusers,\n" +
                            "       peakusers.PEAKUSERS_ID,\n" +
                            "       a.applicationserver_id,\n" +
                            "       a.serverkey,a.servername," +
                            "       a.serverport \n" +
                            "  FROM peakusers, applicationserver a\n" +
                            " WHERE peakusers.applicationserver_id = a.applicationserver_id\n" +
                            "   AND peakusers.logindate = ?\n" +
                            "   and nvl(peakusers.applicationserver_id,0) !=0";
            try 
            {
               stmt = con.prepareStatement(sqlStatement);
               stmt.setDate(1, ABSDateUtils.getTruncSysdate());
               rs = stmt.executeQuery();

               while (rs.next()) 
               {
                  PeakUsers pu = new PeakUsers();
                   pu.setLoginDate(rs.getDate(1));
                  pu.setPeakSingleTaskUsers(rs.getInt(2));
                  pu.setPeakFullTaskUsers(rs.getInt(3));

                  String sTaskUsers = rs.getString(4);
                  if (rs.wasNull()) 
                  {
                     sTaskUsers = null;
                  }

                  TaskUsers tu = null;
                  if (sTaskUsers == null || (sTaskUsers != null && sTaskUsers.length() == 0)) 
                  {
                     tu = new TaskUsers();
                  }
                  else 
                  {
                     tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
                  }

                  pu.setCurrentSingleTaskUsers(tu.cs);
                  pu.setCurrentFullTaskUsers(tu.cf);
                  pu.setSingleTaskLicenses(tu.sl);
                  pu.setFullTaskLicenses(tu.fl);
                  pu.setApplicationServer(new ApplicationServer(rs.getLong(6)));
                  pu.getApplicationServer().setServerKey(rs.getString(7));
                  pu.getApplicationServer().setServerName(rs.getString(8));
                  pu.getApplicationServer().setServerPort(rs.getInt(9));

                  dataArray.add(pu);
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
      
      return dataArray;
   }

   /**
    * History of the totals row from datefrom onward. Every row's limits are copied from this
    * server's row for today through getCurrentPeakUsers rather than stored per day. Current counts
    * come from the totals row's TASKUSERS, which addPeakUsersTotalsRow leaves null and
    * updateTotalPeakUsers does not set, so they read as zero for such rows.
    */
   public ArrayList getHistoryPeakUsers(Date datefrom) throws ServerArchipelException 
   {
      ArrayList dataArray = new ArrayList();
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      
      String sqlStatement = "SELECT peakusers.logindate,\n" +
                            "       peakusers.peaksingletaskusers,\n" +
                            "       peakusers.peakfulltaskusers,\n" +
                            "       peakusers.taskusers,\n" +
                            "       peakusers.PEAKUSERS_ID\n" +
                            "  FROM peakusers\n" +
                            " WHERE peakusers.logindate >= ?\n" +
                            "   and nvl(peakusers.applicationserver_id,0)=0";
      
      try 
      {
         PeakUsers currentpu = getCurrentPeakUsers(appServerConfig.getHostName(), appServerConfig.getPortNumber());
         stmt = con.prepareStatement(sqlStatement);
         stmt.setDate(1, datefrom);
         rs = stmt.executeQuery();

         while(rs.next()) 
         {
            PeakUsers pu = new PeakUsers();
            pu.setLoginDate(rs.getDate(1));
            pu.setPeakSingleTaskUsers(rs.getInt(2));
            pu.setPeakFullTaskUsers(rs.getInt(3));
            pu.setSingleTaskLicenses(currentpu.getSingleTaskLicenses());
            pu.setFullTaskLicenses(currentpu.getFullTaskLicenses());

            String sTaskUsers = rs.getString(4);
            if(rs.wasNull()) 
            {
               sTaskUsers = null;
            }

            TaskUsers tu = null;
            if (sTaskUsers == null || (sTaskUsers != null && sTaskUsers.length() == 0)) 
            {
               tu = new TaskUsers();
            }
            else 
            {
               tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
            }

            pu.setCurrentSingleTaskUsers(tu.cs);
            pu.setCurrentFullTaskUsers(tu.cf);

            dataArray.add(pu);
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
      
      return dataArray;
   }

   /**
    * Builds six numbers for today, in this order: single and full licenses, single and full
    * current users summed over all servers, then single and full peaks from the totals row.
    * Returns null if a failure is handled and the handler returns.
    */
   public ArrayList<Integer> getDataForLicenseScreen() throws ServerArchipelException 
  {
      ArrayList<Integer> dataArray = new ArrayList<Integer>();
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      
      int currentsingle = 0, currentfull = 0, licensesingle = 0, licensefull = 0, peaksingle = 0, peakfull = 0;

      try 
      {
         String sqlStatement = "SELECT peakusers.taskusers\n" +
                               "  FROM peakusers, applicationserver a\n" +
                               " WHERE peakusers.applicationserver_id = a.applicationserver_id\n" +
                               "   and peakusers.logindate = ?\n" +
                               "   and nvl(peakusers.applicationserver_id,0)!=0";
         stmt = con.prepareStatement(sqlStatement);
         stmt.setDate(1, ABSDateUtils.getTruncSysdate());
         rs = stmt.executeQuery();

         while(rs.next()) 
         {
            String sTaskUsers = rs.getString(1);
            if(rs.wasNull()) 
            {
               sTaskUsers = null;
            }

            TaskUsers tu = null;
            if(    sTaskUsers == null 
                || (sTaskUsers != null && sTaskUsers.length() == 0)) 
            {
               tu = new TaskUsers();
            }
            else 
            {
               tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
            }

            currentsingle += tu.cs;
            currentfull += tu.cf;
            // Limits are overwritten per row, so the last server read supplies them, while current
            // counts are summed. Example: servers holding 42-3-1-10-5 and 43-2-0-10-5 give current
            // counts 5 and 1 and licenses 10 and 5.
            licensesingle = tu.sl;
            licensefull = tu.fl;
         }

         // Closed explicitly because stmt and rs are reused for the second query; the finally
         // block then closes the second pair.
         rs.close();
         stmt.close();

         sqlStatement = "SELECT peakusers.peaksingletaskusers,\n" +
                        "       peakusers.peakfulltaskusers\n" +
                        "  FROM peakusers\n" +
                        " WHERE  peakusers.logindate = ?\n" +
                        "   and nvl(peakusers.applicationserver_id,0)=0";
         stmt = con.prepareStatement(sqlStatement);
         stmt.setDate(1, ABSDateUtils.getTruncSysdate());
         rs = stmt.executeQuery();

         // Without a totals row for today, both peaks stay 0.
         if(rs.next()) 
         {
            peaksingle = rs.getInt(1);
            peakfull = rs.getInt(2);
         }

         dataArray.add(licensesingle);
         dataArray.add(licensefull);
         dataArray.add(currentsingle);
         dataArray.add(currentfull);
         dataArray.add(peaksingle);
         dataArray.add(peakfull);
      }
      catch(Exception e) 
      {
         ExceptionHandlerServer.handle(e);
         return null;
      }
      finally 
      {
         DbUtils.close(rs, stmt);
      }
      
      return dataArray;
   }

   /**
    * Today's row for one server, found by upper-cased name and port. With no matching row it
    * returns a fresh PeakUsers with nothing set, and getHistoryPeakUsers then reads its limits
    * from that object.
    */
   public PeakUsers getCurrentPeakUsers(String serverName, int serverPort) throws ServerArchipelException 
   {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      PeakUsers pu = new PeakUsers();
      
      String sqlStatement = "SELECT peakusers.logindate, peakusers.peaksingletaskusers,"
            + "peakusers.peakfulltaskusers,  peakusers.taskusers, peakusers.PEAKUSERS_ID, "
               + "a.applicationserver_id, a.serverkey "
            + "FROM peakusers , applicationserver a WHERE "
            + "peakusers.applicationserver_id = a.applicationserver_id "
            + "AND peakusers.logindate = ? "
            + "AND a.servername=? AND a.serverport=? ";
      
      try 
      {           
         stmt = con.prepareStatement(sqlStatement);
         stmt.setDate(1, ABSDateUtils.getTruncSysdate());
         stmt.setString(2, serverName.toUpperCase());
         stmt.setInt(3, serverPort);
         rs = stmt.executeQuery();

         long rowid;

         if(rs.next()) 
         {
            pu.setLoginDate(rs.getDate(1));
            pu.setPeakSingleTaskUsers(rs.getInt(2));
            pu.setPeakFullTaskUsers(rs.getInt(3));

            String sTaskUsers = rs.getString(4);
            if (rs.wasNull()) 
            {
               sTaskUsers = null;
            }

            TaskUsers tu = null;
            if (sTaskUsers == null || (sTaskUsers != null && sTaskUsers.length() == 0)) 
            {
               tu = new TaskUsers();
            }
            else 
            {
               tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
            }

            rowid = rs.getLong(5);
            if (tu.rowid == -1 || (tu.rowid != -1 && tu.rowid != rowid)) 
            {
               tu.cs = 0;
               tu.cf = 0;
               tu.sl = 0;
               tu.fl = 0;
            }

            pu.setCurrentSingleTaskUsers(tu.cs);
            pu.setCurrentFullTaskUsers(tu.cf);
            pu.setSingleTaskLicenses(tu.sl);
            pu.setFullTaskLicenses(tu.fl);
            pu.setApplicationServer(new ApplicationServer(rs.getLong(6)));
            pu.getApplicationServer().setServerKey(rs.getString(7));
            pu.getApplicationServer().setServerName(serverName);
            pu.getApplicationServer().setServerPort(serverPort);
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
        
      return pu;
   }

   // Formato: rowid-currentSingle-currentFull-licenseSingle-licenseFull
   private static String getTaskUsersString(long rowid, long cs, long cf, long sl, long fl) 
   {
      // Example: row 42, 3 single and 1 full current users, 10 single and 5 full licenses give
      // 42-3-1-10-5; callers encrypt the result before storing it.
      return  rowid + "-" + cs + "-" + cf + "-" + sl + "-" + fl;
   }

   /**
    * Reverses getTaskUsersString by splitting on '-': each dash closes one field, and the text
    * after the last dash becomes the fifth. The input must hold exactly four dashes; fewer leave
    * nulls that make parsing throw, and more overrun the five-slot array. Example: 42-3-1-10-5
    * gives rowid 42, cs 3, cf 1, sl 10 and fl 5.
    */
   private static TaskUsers getStringsFromTaskUsers(String tu) 
   {
      String[] arr = new String[5];
      int arrIndex = 0;
      int lastPos = 0;
      
      for (int i = 0; i < tu.length(); i++) 
      {
         if (tu.charAt(i) == '-') 
         {
            arr[arrIndex++] = tu.substring(lastPos, i);
            lastPos = i + 1;
         }
      }
      arr[4] = tu.substring(lastPos, tu.length());
      TaskUsers taskUsers = new TaskUsers();
      taskUsers.rowid = Long.parseLong(arr[0]);        
      taskUsers.cs = Integer.parseInt(arr[1]);        
      taskUsers.cf = Integer.parseInt(arr[2]);        
      taskUsers.sl = Integer.parseInt(arr[3]);        
      taskUsers.fl = Integer.parseInt(arr[4]);        
      
      return taskUsers;
   }

   /**
    * Holds a decoded TASKUSERS value. The defaults of rowid -1 and zero counts stand for an empty
    * or null string, and that rowid fails the checks in updateTotalPeakUsers and
    * isPeakUserPerAppServerValid.
    */
   private static class TaskUsers 
   {
      private long rowid = -1;
      /**
       * Current single and full users, then single and full license limits, in the order of the
       * encoded string.
       */
      private int cs = 0;
      private int cf = 0;
      private int sl = 0;
      private int fl = 0;
      
      public TaskUsers() 
      {
      }
      
      @Override
      public String toString() 
      {
         return "currentSingle: " + this.cs + " currentFull: " + this.cf + " licenseSingle: " + this.sl
               + " licenseFull: " + this.fl;
      }
   }
}
