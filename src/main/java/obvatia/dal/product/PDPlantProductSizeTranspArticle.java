/*
 * Persists PlantProductSizeTranspArticle rows in plantproductsizetransparticle, keyed by plant,
 * product, size definition and transport article IDs and holding a maximum cart quantity plus
 * audit columns. The constructor sets the insert, load, update and delete statements, each
 * addressing one row, and create, store and loadInfo bind them by fixed position.
 * saveTransportArticlesPerPlantProductSize runs a list of edits through one set of prepared
 * statements, deleting, updating or inserting per line. The two query methods read settings for
 * one plant, product and size, the first joined with every transport article and its description.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.product.PlantProductSizeTranspArticle;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductTransportArticle;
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
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlantProductSizeTranspArticle extends PersistenceDelegate<PlantProductSizeTranspArticle> {
	
	public PDPlantProductSizeTranspArticle()
	{
	  // Insert placeholders follow the column list: four key IDs, then maxcartqty, user and
	  // timestamp.
	  CREATE = "insert into plantproductsizetransparticle (plant_id, product_id, sizedefinition_id, transportarticle_id, maxcartqty, systemuser_id, timestamp) " +
				"values (?, ?, ?, ?, ?, ?, ?)";

	  LOAD   = "select plant_id, product_id, sizedefinition_id, transportarticle_id, maxcartqty, systemuser_id, timestamp " +
				"from plantproductsizetransparticle " +
               "where plant_id = ? and product_id = ? and sizedefinition_id = ? and " +
				"transportarticle_id = ?";

	  // STORE takes the three data values first and the four keys last, the order store binds them
	  // in.
	  STORE  = "update plantproductsizetransparticle set maxcartqty = ?, systemuser_id = ?, timestamp = ? " +
               "where plant_id = ? and product_id = ? and sizedefinition_id = ? and " +
  				"transportarticle_id = ?";

	  REMOVE = "delete from plantproductsizetransparticle where plant_id = ? and product_id = ? and sizedefinition_id = ? and " +
				"transportarticle_id = ?";
	}

	@Override
	public long create(PreparedStatement stmt, PlantProductSizeTranspArticle obj, long sysUserID) throws Exception
	{
		PlantProductSizeTranspArticle plantProductSizeTranspArticle = obj;
	
		// A missing key object is bound as SQL NULL instead of failing, unlike store and loadInfo,
		// which call getID on all four keys.
		if ( plantProductSizeTranspArticle.getPlant() == null )						stmt.setNull( 1, java.sql.Types.NUMERIC );
			else   stmt.setLong(1, plantProductSizeTranspArticle.getPlant().getID() );
		if ( plantProductSizeTranspArticle.getProduct() == null )					stmt.setNull( 2, java.sql.Types.NUMERIC );
			else   stmt.setLong(2, plantProductSizeTranspArticle.getProduct().getID() );
		if ( plantProductSizeTranspArticle.getSizeDefinition() == null )			stmt.setNull( 3, java.sql.Types.NUMERIC );
			else   stmt.setLong(3, plantProductSizeTranspArticle.getSizeDefinition().getID() );
		if ( plantProductSizeTranspArticle.getTransportArticle() == null )			stmt.setNull( 4, java.sql.Types.NUMERIC );
			else   stmt.setLong(4, plantProductSizeTranspArticle.getTransportArticle().getID() );
		
		stmt.setInt(5, plantProductSizeTranspArticle.getMaxCartQty());
	
		stmt.setLong(6, sysUserID);
		// The timestamp is always the current local time, not the object's own, and the method
		// returns 0 since no generated ID is read.
		stmt.setTimestamp( 7, java.sql.Timestamp.valueOf(LocalDateTime.now()) );
		stmt.execute();
		return 0;
	}

	@Override
	public void store(PreparedStatement stmt, PlantProductSizeTranspArticle obj, long sysUserID) throws Exception
	{
		PlantProductSizeTranspArticle plantProductSizeTranspArticle = obj;
	
		int index = 1;
		stmt.setInt(index++, plantProductSizeTranspArticle.getMaxCartQty());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp( index++, java.sql.Timestamp.valueOf(LocalDateTime.now()) );
				
		stmt.setLong(index++, plantProductSizeTranspArticle.getPlant().getID() );
		stmt.setLong(index++, plantProductSizeTranspArticle.getProduct().getID() );
		stmt.setLong(index++, plantProductSizeTranspArticle.getSizeDefinition().getID() );
		stmt.setLong(index++, plantProductSizeTranspArticle.getTransportArticle().getID() );
		
		int rows  = stmt.executeUpdate(); 
		// No matching row raises an SQLException with vendor code 1403, which
		// saveTransportArticlesPerPlantProductSize treats as the cue to insert.
		if (rows == 0) throw new SQLException("", "", 1403); 	
	}

	@Override
	public void loadInfo( PreparedStatement stmt, PlantProductSizeTranspArticle obj) throws Exception
	{
		// loads only the not primary key data
		PlantProductSizeTranspArticle plantProductSizeTranspArticle = obj;
	
		stmt.setLong(1, plantProductSizeTranspArticle.getPlant().getID() );
		stmt.setLong(2, plantProductSizeTranspArticle.getProduct().getID() );
		stmt.setLong(3, plantProductSizeTranspArticle.getSizeDefinition().getID() );
		stmt.setLong(4, plantProductSizeTranspArticle.getTransportArticle().getID() );
		
		ResultSet rs = null;
        try
        {
            rs = stmt.executeQuery();
        
            // A missing row is reported with code 1403; only columns 5 to 7 are copied, as the key
            // is already on the object.
            if ( !rs.next() )  throw new SQLException("", "", 1403);

            plantProductSizeTranspArticle.setMaxCartQty(rs.getInt(5));
            plantProductSizeTranspArticle.setSystemUserID(rs.getLong(6));
            plantProductSizeTranspArticle.setTimestamp(rs.getTimestamp(7));
        }
        finally
		{
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<PlantProductSizeTranspArticle> getCollection(SelectionCriteria sc)
			throws ServerArchipelException
	{
		// Returns null for any criteria, so callers must use the specific query methods below.
		return null;
	}

	/*
	 * returnt alle transportArticles uit; bijhorende MaxCartQty wordt opgezocht
	 */
	public ArrayList getTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeID)
	throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
        ArrayList al = null;
        
        // The description join uses the session's current language, so results depend on the
        // caller's session.
        long languageID = getSession().getCurrentLanguage().getID();
        
        try
        {
	            // Left outer joins keep every transport article in the result: one without a
	            // description in that language gets a null description, and one without a setting
	            // for this plant, product and size gets null quantity, user and timestamp.
	            String sqlStatement = 
	            	"select ta.transportarticle_id,\r\n" + 
	            	"       ppst.maxcartqty,\r\n" + 
	            	"       ta.code,\r\n" + 
	            	"       d.description,\r\n" + 
	            	"       ppst.systemuser_id,\r\n" + 
	            	"       ppst.timestamp\r\n" + 
	            	"  from transportarticle ta\r\n" + 
	            	"  left outer join transportarticle_desc d\r\n" + 
	            	"    on d.transportarticle_id = ta.transportarticle_id\r\n" + 
	            	"   and d.language_id = ?\r\n" + 
	            	"  left outer join plantproductsizetransparticle ppst\r\n" + 
	            	"    on ppst.transportarticle_id = ta.transportarticle_id\r\n" + 
	            	"   and ppst.plant_id = ?\r\n" + 
	            	"   and ppst.product_id = ?\r\n" + 
	            	"   and ppst.sizedefinition_id = ?";
	            
	            stmt = con.prepareStatement( sqlStatement );
	            int index = 1;
               
	            // Bind order follows the placeholders: language in the description join, then
	            // plant, product and size in the settings join.
	            stmt.setLong(index++, languageID);
                stmt.setLong(index++, plantID);
                stmt.setLong(index++, productID);
                stmt.setLong(index++, sizeID);
                rs = stmt.executeQuery();
    
                al = new ArrayList(rs.getFetchSize());
                while (rs.next())		//scroll through
                {
                	// object created with rs data
                	long id = -1L;	
                	index = 1;
                	
                    
                	// Each line is built with ID -1 and the requested product; only the transport
                	// article, quantity and audit values differ per row.
                	ProductTransportArticle transportArticle = new ProductTransportArticle( id );
                    transportArticle.setProduct(new Product(productID));
                    transportArticle.setTransportArticle(new TransportArticle(rs.getLong(index++)));
                   
                    int maxAcrtQty = rs.getInt(index++); 
                    // A null maxcartqty leaves the object's default quantity in place instead of
                    // writing the 0 that getInt returns for NULL.
                    if(!rs.wasNull()) transportArticle.setMaxCartQty(maxAcrtQty);
                  
                    transportArticle.getTransportArticle().setCode(rs.getString(index++));
                    // Column 4 is read twice, once into a DescriptionObject for the current
                    // language and once as the user-language text, and index only moves on after
                    // the second read.
                    transportArticle.getTransportArticle().addDescription(new DescriptionObject('U',getSession().getCurrentLanguage(), rs.getString(index)));
                    transportArticle.getTransportArticle().setDescriptionUserLang(rs.getString(index++));
                    
                    // id is reused for the system user column; user and timestamp are only set
                    // when those joined columns are not null.
                    id = rs.getLong(index++);
                   	if(!rs.wasNull()) transportArticle.setSystemUserID(id);
                    
                    Timestamp timeStamp = rs.getTimestamp(index++);
                	if(!rs.wasNull()) transportArticle.setTimestamp(timeStamp);
                 

                    al.add(transportArticle);
                }
        }
        catch (Exception e)
        {
            // If the handler returns, the method returns null or the lines read so far.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
        	DbUtils.close(rs, stmt);
        }
        
        return al;
	}


	/**
	 * Each element must be a PlantProductSizeTranspArticle with all four key objects set; a null
	 * list fails before the try block, outside the shared handler.
	 */
	public void saveTransportArticlesPerPlantProductSize(ArrayList lines)
	throws ServerArchipelException
	{
		Iterator it = lines.iterator();
		
		Connection con = Transaction.getConnection();
        PreparedStatement stmtStore  = null;
        PreparedStatement stmtCreate = null;
        PreparedStatement stmtRemove = null;
        
        try
        {
        	// The three statements are prepared once and rebound for every line, with store and
        	// create receiving them for reuse.
        	stmtStore  = con.prepareStatement( STORE );
            stmtCreate = con.prepareStatement( CREATE );
        	stmtRemove = con.prepareStatement( REMOVE );
        
            long sysUserID = getSysUserID();
        
        	while (it.hasNext() )
	        {
	        	PlantProductSizeTranspArticle ppta = (PlantProductSizeTranspArticle) it.next();
	        	
	        	// 1. Record verwijderen
	        	if ( ( ppta.getMaxCartQty() == -999) )
	        	{	
	        		try
		        	{
			        	stmtRemove.setLong(1, ppta.getPlant().getID() );
			        	stmtRemove.setLong(2, ppta.getProduct().getID() );
			        	stmtRemove.setLong(3, ppta.getSizeDefinition().getID() );
			        	stmtRemove.setLong(4, ppta.getTransportArticle().getID() );
			        
			        	// Deleting an absent row is not an error; only an SQLException with a code
			        	// other than 1403 ends the loop.
			        	stmtRemove.executeUpdate();
		        	}
	           	    catch (SQLException sqle)
		            {
			           	if ( sqle.getErrorCode() != 1403) throw sqle;	// enkel bij onset rij tot delete, het record is niet aanwezig
		            }
	        	}
	        	else
	        	{
	        		// 2. Record aanpassen
		            try
		            {
		                store(stmtStore, ppta, sysUserID);
		            }
		            // 3. Record niet gevonden --> toevoegen!
		            catch (SQLException sqle)
		            {
		                // A 1403 from store means no row matched, so the same line is inserted
		                // with the create statement; an insert failure or any other error goes to
		                // the handler and the remaining lines are skipped.
		                if ( sqle.getErrorCode() == 1403 )
		                {
		                	create(stmtCreate, ppta, sysUserID);
		                }
		                else throw sqle;
		            }	
	        	}
	        }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
        	DbUtils.close(stmtStore);
        	DbUtils.close(stmtCreate);
        	DbUtils.close(stmtRemove);
        }
        
	}

	/*
	 * Controle op bestaan van niet-0-Max transportartikels
	 */
	public boolean existsMaxCartTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeDefID)
	throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
            	
        try
        {
	            // Only rows with maxcartqty above 0 count; rows with 0 or a negative quantity are
	            // ignored.
	            String sqlStatement = 
	            	"select ppst.transportarticle_id\r\n" + 
	            	"  from plantproductsizetransparticle ppst\r\n" + 
	            	" where ppst.plant_id = ?\r\n" + 
	            	"   and ppst.product_id = ?\r\n" + 
	            	"   and ppst.sizedefinition_id = ?\r\n" + 
	            	"   and ppst.maxcartqty > 0\r\n" + 
	            	"";
	            
	            stmt = con.prepareStatement( sqlStatement );
	            int index = 1;
               
                stmt.setLong(index++, plantID);
                stmt.setLong(index++, productID);
                stmt.setLong(index++, sizeDefID);
                
                rs = stmt.executeQuery();
                
    
                // The first row alone answers the check; after a failure, if the handler returns,
                // the method returns false.
                if ( ! rs.next() )
                {
                	return false;
                }
                else return true;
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

}
