/*
 * Stores and queries price update history rows in the priceupdatehistory table. The constructor
 * fills the inherited CREATE, STORE, LOAD, REMOVE and lock statements, and create and store both
 * hand off to createOrStore, which binds the data values in one order shared by the insert and the
 * update. dynamicGetCollection reads its own filter conditions out of the SelectionCriteria and
 * removes them. It builds a where clause with one placeholder per active filter, then binds those
 * values in the same order, ahead of the generic criteria and row-load variables. Each result row
 * is mapped by position into a PriceUpdateHistory, whose referenced objects get only their id and
 * display columns, and a missing price is marked as -999.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PriceUpdateHistory;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.RepairType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository delegate for PriceUpdateHistory. Its SQL lives in the inherited statement
 * fields set by the constructor, and every statement uses positional placeholders only.
 */
@Repository

public class PDPriceUpdateHistory  extends PersistenceDelegate<PriceUpdateHistory>
{
    protected PDSysUserProfile pdSystemUser;
    
    public PDPriceUpdateHistory() throws ServerArchipelException
    {
        // The insert takes 23 values with the new id first. createOrStore binds them in exactly
        // this column order, so a column added here needs a matching bind at the same position
        // there.
        CREATE = "insert into priceupdatehistory (priceupdatehistory_id, ABSLOGPROCESSJOBPART_ID, chain_id, customer_link_id, product_link_id,\r\n"
                + " sizedefinition_link_id, FINISHINGMETHOD_ID, weighingcategory_id, specialcharge_id, repairtype_id, oldprice,\r\n"
                + " newprice, percentage, adjustmenttype, runtype, startdatepriceupdate, oldpriceindexcode,\r\n"
                + " newpriceindexcode, oldlockdate, newlockdate, undopriceupdatefordate,\r\n"
                + " systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        // The update sets the same 22 data columns as the insert, in the same order, and takes the
        // row id last for the where clause. createOrStore relies on this shared order and moves
        // only the id.
        STORE = "update priceupdatehistory set ABSLOGPROCESSJOBPART_ID = ?, chain_id = ?, customer_link_id = ?, \r\n" + 
                "product_link_id = ?, sizedefinition_link_id = ?, FINISHINGMETHOD_ID = ?, weighingcategory_id = ?, specialcharge_id = ?, repairtype_id = ?, \r\n" + 
                "oldprice = ?, newprice = ?, percentage = ?, adjustmenttype = ?, runtype = ?, startdatepriceupdate = ?, \r\n" + 
                "oldpriceindexcode = ?, newpriceindexcode = ?, oldlockdate = ?, newlockdate = ?, undopriceupdatefordate = ?,\r\n" + 
                "systemuser_id = ?, timestamp = ? where priceupdatehistory_id = ?"; 
        
        // Selects one row by id, listing the insert columns in the same order but without the id.
        LOAD = "select ABSLOGPROCESSJOBPART_ID, chain_id, customer_link_id, product_link_id, " +
        		"\tsizedefinition_link_id, FINISHINGMETHOD_ID, weighingcategory_id, specialcharge_id, repairtype_id, oldprice, " + 
        		"\tnewprice, percentage, adjustmenttype, runtype, startdatepriceupdate, oldpriceindexcode, " + 
        		"\tnewpriceindexcode, oldlockdate, newlockdate, undopriceupdatefordate, " + 
        		"\tsystemuser_id, timestamp from priceupdatehistory where priceupdatehistory_id = ? ";
        
        REMOVE = "delete from priceupdatehistory where priceupdatehistory_id = ?";
        
        // FOR UPDATE locks the selected row until the transaction ends while reading back the last
        // user id and timestamp, which createOrStore writes.
        LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from priceupdatehistory where priceupdatehistory_id = ? " + " for update";
        
        // An empty array, so this delegate declares no additional columns by row number.
        additionalColumnsByRowNum = new Object[][] {};
                
    }
    
    /**
     * Returns null for any criteria.
     */
    @Override
    public ArrayList<PriceUpdateHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        return null;
    }
    
    /**
     * Builds and runs a filtered query over the history joined to its process job part and job. It
     * returns either a single Long count or a list of PriceUpdateHistory objects. The filter
     * fields it recognises are read first and removed from sc, and what remains in sc then drives
     * the generic where clause, the column choice and the row-load binding.
     */
    @Override
    public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        ResultSet rs = null;
        ArrayList al = null;
        SelectionCriteria.ConditionObject co;
        
        // Unset markers are null for dates and the index code, -1 for ids and the adjustment type,
        // and 0 for percentages. A filter is added below only when its value passes the matching
        // check.
        Date fromProcessingDate = null;
        Date toProcessingDate = null;
        long plantId = -1;
        long chainId = -1;
        long customerID = -1;
        
        Date fromStartDatePU = null;
        Date toStartDatePU = null;
        String princeIndexCode = null;
        double fromUpdatePerc = 0;
        double toUpdatePerc = 0;
        int adjustmentType = -1;
        
        
        String sqlStatement = null;
        
        // Each recognised field goes through the same steps: read the condition, convert a
        // non-null value, then remove the condition so it is gone from sc before sc reaches
        // getSQLWhere, doBindVariables and prepareDynamicSql. A condition that is present but
        // holds null is still removed and leaves the filter unset.
        co = sc.getConditionForField("fromProcessingDate");
        if (co != null)
        {
            if (co.getValue() != null)
            {
                // The value must unbox to long, and ABSDateUtils.fromLongToDate turns it into the
                // java.sql.Date later passed to setDate.
                fromProcessingDate = ABSDateUtils.fromLongToDate((long)co.getValue());
            }
            sc.removeCondition(co);
        }
        else
            fromProcessingDate = null;
        
        co = sc.getConditionForField("toProcessingDate");
        if (co != null)
        {
            if (co.getValue() != null)
            {
                toProcessingDate = ABSDateUtils.fromLongToDate((long)co.getValue());
            }
            sc.removeCondition(co);
        }
        else
            toProcessingDate = null;
        
        
        co = sc.getConditionForField("plant");
        if (co != null)
        {
            if (co.getValue() != null)
            {
                // The value must be a boxed Long. A value of 0 or below passes the cast but adds
                // no filter, because the where clause only applies ids above 0.
                plantId = (long)co.getValue();                
            }
            sc.removeCondition(co);
        }
        else
            plantId = -1;
        
        co = sc.getConditionForField("chain");
        if (co != null)
        {
            if (co.getValue() != null)
            {
                chainId = (long)co.getValue();            
            }
            sc.removeCondition(co);
        }        
        else
            chainId = -1;        
            
        co = sc.getConditionForField("customer");
        if (co != null)
        {
            if (co.getValue() != null)
            {
                customerID = (long)co.getValue();            
            }
            sc.removeCondition(co);
        }
        else
            customerID = -1;
        
        // The start-date bounds filter STARTDATEPRICEUPDATE, separately from the processing-date
        // bounds, which filter the row's TIMESTAMP.
        co = sc.getConditionForField("fromStartDatePU");
        if (co != null)
        {
            if (co.getValue() != null)
            {
                fromStartDatePU = ABSDateUtils.fromLongToDate((long)co.getValue());               
            }
            sc.removeCondition(co);
        }
        else
            fromStartDatePU = null;
        
        co = sc.getConditionForField("toStartDatePU");
        if (co != null)
        {
            if (co.getValue() != null)
            {
                toStartDatePU = ABSDateUtils.fromLongToDate((long)co.getValue());
            }
            sc.removeCondition(co);
        }
        else
            toStartDatePU = null;
                              
            
        co = sc.getConditionForField("princeIndexCode");
        if (co != null)
        {
            if (co.getValue() != null)
            {
                // An empty string is kept here, but like null it adds no condition below.
                princeIndexCode = (String)co.getValue();
            }
            
            sc.removeCondition(co);
        }
        else
            princeIndexCode = null;
        
        co = sc.getConditionForField("fromUpdatePerc");
        if (co != null)
        {
            if (co.getValue() != null)
            {
                // Percentage bounds arrive as text, so a non-numeric string makes parseDouble
                // throw NumberFormatException before the try block is reached, and
                // ExceptionHandlerServer never sees it. For example, "2.5" gives 2.5, while "0" or
                // "-1" leaves the bound inactive, since only values above 0 are applied.
                String valueField = (String)co.getValue();
                double value = Double.parseDouble(valueField);
                fromUpdatePerc = value;
            }            
            sc.removeCondition(co);
        }        
        else
            fromUpdatePerc = 0;
        
        co = sc.getConditionForField("toUpdatePerc");
        if (co != null)
        {
            if (co.getValue() != null)
            {
                String valueField = (String)co.getValue();
                double value = Double.parseDouble(valueField);
                toUpdatePerc = value;                   
            }
            
            sc.removeCondition(co);
        }
        else
            toUpdatePerc = 0;
                
        co = sc.getConditionForField("adjustmentType");
        if (co != null)
        {
            if (co.getValue() != null)
            {
                // Cast to int, so the value must be a boxed Integer. Only 1, 2 or 3 add a filter
                // later on.
                adjustmentType = (int)co.getValue();            
            }
            sc.removeCondition(co);
        }        
        else
            adjustmentType = -1;                            
       
        // Chain and customer are outer-joined, so rows without them still appear with null code
        // and name columns. The job part and job are joined through the where clause, so a history
        // row comes back only when both of them exist.
        String sqlTables = " FROM PRICEUPDATEHISTORY PUH " + 
                  "                 left outer join CHAIN CH on CH.CHAIN_ID = PUH.CHAIN_ID " + 
                  "                 left outer join CUSTOMER_LINK CU on CU.CUSTOMER_LINK_ID= PUH.CUSTOMER_LINK_ID, abslogprocessjobpart alpjp, abslogprocessjob alpj ";
        
        String sqlWhere = " WHERE puh.abslogprocessjobpart_id = alpjp.abslogprocessjobpart_id and alpj.ABSLOGPROCESSJOB_ID = alpjp.ABSLOGPROCESSJOB_ID";
        
        if (fromProcessingDate != null)
        {
            // The lower bound compares the full timestamp with the date. The upper bound uses
            // trunc to drop the time of day, so a row stamped late on the to-day still matches
            // because its truncated value equals that day.
            sqlWhere = sqlWhere.concat(" AND PUH.TIMESTAMP >= ? ");  
        } 
        
        if (toProcessingDate != null)
        {
            sqlWhere = sqlWhere.concat(" AND trunc(PUH.TIMESTAMP) <= ? ");  
        } 
        
        // The plant filter applies to the job's plant, not to a column of the history row.
        if (plantId > 0)
        {
            sqlWhere = sqlWhere.concat(" AND alpj.plant_id = ? ");
        }      
        
        if (chainId > 0)
        {
            sqlWhere = sqlWhere.concat(" AND PUH.chain_id = ? ");  
        }      
        
        if (customerID > 0)
        {
            sqlWhere = sqlWhere.concat(" AND PUH.CUSTOMER_LINK_ID = ? ");  
        }                       
        
        if(fromStartDatePU != null)
        {
            sqlWhere = sqlWhere.concat(" AND PUH.STARTDATEPRICEUPDATE >= ? ");  
        } 
        
        if(toStartDatePU != null)
        {
            // As with the processing dates, trunc makes the upper bound include the whole of the
            // to-day.
            sqlWhere = sqlWhere.concat(" AND trunc(PUH.STARTDATEPRICEUPDATE) <= ? "); 
        }  
        
        if (princeIndexCode != null && !princeIndexCode.isEmpty())
        {
            // One code is matched against either the new or the old index code. That needs two
            // placeholders, so the code is bound twice below.
            sqlWhere = sqlWhere.concat(" AND (PUH.NEWPRICEINDEXCODE = ? OR PUH.OLDPRICEINDEXCODE = ?)");  
        }              
        
        if (fromUpdatePerc > 0)
        {
            sqlWhere = sqlWhere.concat(" AND PUH.PERCENTAGE >= ? "); 
        } 
        
        if (toUpdatePerc > 0)
        {
            sqlWhere = sqlWhere.concat(" AND PUH.PERCENTAGE <= ? "); 
        } 
        
        // Adjustment types outside 1 to 3, including the default of -1, leave this filter off; for
        // example, 4 adds nothing.
        if (adjustmentType > 0 && adjustmentType < 4)
        {
            sqlWhere = sqlWhere.concat(" AND PUH.ADJUSTMENTTYPE = ? "); 
        }                             

        // Only the FROM and WHERE text is assembled here; prepareDynamicSql adds the select list
        // later.
        sqlStatement = sqlTables + sqlWhere;
        
        super.getVisibleColumns(sc, 36);
        super.getVisibleAdditionalColumns(sc);
        
        // The column order here is the contract for the row reader below. Each optional reference
        // is its id followed by a fixed group of display columns taken from correlated subselects,
        // and the descriptions use the session's current language. Reordering, inserting or
        // removing a column means changing the idx steps in the loop to match.
        String fixedColumns = " PUH.PRICEUPDATEHISTORY_ID, " +             
                " PUH.ABSLOGPROCESSJOBPART_ID, PUH.CHAIN_ID, CH.CODE, CH.NAME, PUH.CUSTOMER_LINK_ID, CU.CUSTOMERNUMBER, CU.NAME CNAME, PUH.PRODUCT_LINK_ID, (select PROD.CODE from PRODUCT_LINK PROD where PROD.PRODUCT_LINK_ID = PUH.PRODUCT_LINK_ID) PRCODE, " + 
                getCFsDescriptionSubSelect("PUH.PRODUCT_LINK_ID", "PRODUCT_LINK", String.valueOf(getSession().getCurrentLanguage().getID() )) + ", PUH.SIZEDEFINITION_LINK_ID, (select SZ.CODE from SIZEDEFINITION_LINK SZ where SZ.SIZEDEFINITION_LINK_ID = PUH.SIZEDEFINITION_LINK_ID) SCODE," + 
                getCFsDescriptionSubSelect("PUH.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION_LINK", String.valueOf(getSession().getCurrentLanguage().getID() )) + ", PUH.FINISHINGMETHOD_ID, (select FM.CODE from FINISHINGMETHOD FM where FM.FINISHINGMETHOD_ID = PUH.FINISHINGMETHOD_ID) FMCODE," +  
                getCFsDescriptionSubSelect("PUH.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(getSession().getCurrentLanguage().getID() )) + ", PUH.weighingcategory_id, (select CATEG.CODE from WEIGHINGCATEGORY CATEG where CATEG.WEIGHINGCATEGORY_ID = PUH.WEIGHINGCATEGORY_ID) WCODE, "+  
                getCFsDescriptionSubSelect("PUH.WEIGHINGCATEGORY_ID", "WEIGHINGCATEGORY", String.valueOf(getSession().getCurrentLanguage().getID() )) + ", PUH.specialcharge_id, (select SC.CODE from SPECIALCHARGE SC where SC.SPECIALCHARGE_ID = PUH.SPECIALCHARGE_ID) SCCODE, "+ 
                getCFsDescriptionSubSelect("PUH.SPECIALCHARGE_ID", "SPECIALCHARGE", String.valueOf(getSession().getCurrentLanguage().getID() )) + ", PUH.repairtype_id, (select RT.CODE from REPAIRTYPE RT where RT.REPAIRTYPE_ID = PUH.REPAIRTYPE_ID) RTCODE, " +  
                getCFsDescriptionSubSelect("PUH.REPAIRTYPE_ID", "REPAIRTYPE", String.valueOf(getSession().getCurrentLanguage().getID() )) +  ", PUH.oldprice, PUH.newprice, " + 
                " PUH.percentage, " + 
                " PUH.adjustmenttype, " + 
                " PUH.runtype, " +
                " PUH.startdatepriceupdate, " +
                " PUH.oldpriceindexcode, " +
                "\t PUH.newpriceindexcode, " +
                " PUH.oldlockdate, " + 
                " PUH.newlockdate, " + 
                " PUH.undopriceupdatefordate, " + 
                "\t PUH.systemuser_id, (select S.FULLNAME from SYSTEMUSER S where S.SYSTEMUSER_ID = PUH.SYSTEMUSER_ID), PUH.timestamp, alpj.WORKSTATION_ID, (select WS.CODE from WORKSTATION WS where WS.WORKSTATION_ID = alpj.WORKSTATION_ID) WSCODE, (select WS.DESCRIPTION from WORKSTATION WS where WS.WORKSTATION_ID = alpj.WORKSTATION_ID) WSDESC, alpj.starttimestamp, alpj.endtimestamp, alpj.PLANT_ID, (select PLANT.CODE from PLANT where PLANT.PLANT_ID = alpj.PLANT_ID) PCODE, alpjp.processname ";
        
        // Generic conditions left in sc are appended with "and", so their placeholders come after
        // the hand-built ones.
        String whereClause = getSQLWhere(sc);
        
        if (whereClause != null)
        {
            sqlStatement = sqlStatement + " and " + whereClause;            
        }
        
        // Merges sc, the statement body and the fixed select list into the final SQL text that
        // gets prepared.
        String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql( sc, sqlStatement, fixedColumns, " PUH.PRICEUPDATEHISTORY_ID", this );

        try
        {
            stmt = con.prepareStatement( sqlToExecute );            
            
            int index = 1;
            // The hand-built filter values are bound first. The generic criteria and the row-load
            // variables follow from index.
            if (fromProcessingDate != null)
            {
                // Each if below must mirror the if that appended its placeholder, in the same
                // order, or values land on the wrong placeholders. For example, with only plant 5
                // and customer 9 set, plant binds at 1 and customer at 2.
                stmt.setDate( index++, fromProcessingDate );
            }
            
            if (toProcessingDate != null)
            {
                stmt.setDate( index++, toProcessingDate );
            }            
            
            if (plantId > 0)
            {
                stmt.setLong( index++, plantId );
            }
            
            if (chainId > 0)
            {
                stmt.setLong( index++, chainId );
            }
            if (customerID > 0)
            {
                stmt.setLong( index++, customerID );
            }
            
            if (fromStartDatePU != null)
            {
                stmt.setDate( index++, fromStartDatePU );
            }
            if (toStartDatePU != null)
            {
                stmt.setDate( index++, toStartDatePU );
            }            
            
            if (princeIndexCode != null && !princeIndexCode.isEmpty())
            {               
                stmt.setString(index++, princeIndexCode);
                stmt.setString(index++, princeIndexCode);
            }
            if (fromUpdatePerc > 0)
            {
                stmt.setDouble(index++, fromUpdatePerc);
            }
            if (toUpdatePerc > 0)
            {
                stmt.setDouble(index++, toUpdatePerc);
            }
            if (adjustmentType > 0 && adjustmentType < 4)
            {
                stmt.setInt(index++, adjustmentType);
            }
            
            if (whereClause != null)
            {
                // By now index has moved past the hand-built values, so the generic criteria start
                // at the next free position.
                doBindVariables(index, stmt, sc);
            }
            
            // This runs even when there is no generic where clause, and it takes only stmt and sc,
            // not index.
            doBindRowLoadVariables( stmt, sc );
            
            rs = stmt.executeQuery();            
            
            // The fetch size serves only as the list's initial capacity.
            al = new ArrayList(rs.getFetchSize());
            
            // A count select reads only the first column of the first row. The list then holds a
            // single Long, or nothing when no row comes back.
            if (isCountSelect(sc))
            {
                if (rs.next())
                {
                    al.add(Long.valueOf(rs.getLong(1)));
                }
            }
            else
            {
                
                while (rs.next())
                {               
                    // idx walks the select list from left to right and must stay aligned with
                    // fixedColumns even when a reference is null.
                    int idx = 1;
                    long id;
                    double price;
                    
                    id = rs.getLong(idx++);
                    // Every row built here passes false as the second constructor argument.
                    PriceUpdateHistory priceUpdateHistory = new PriceUpdateHistory(id, false);
                    
                    id =  rs.getLong(idx++);
                    
                    // wasNull is needed because getLong returns 0 for a SQL NULL.
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setAbsLogProcessJobPart(null);
                    }
                    else
                    {
                        priceUpdateHistory.setAbsLogProcessJobPart(new AbsLogProcessJobPart(id));
                    }
                    
                    id = rs.getLong(idx++);
                    // When the chain id is null, idx is advanced twice to skip its code and name
                    // columns and keep later reads aligned. The other reference groups below
                    // follow the same pattern.
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setChain(null);
                        idx++;
                        idx++;
                    }
                    else
                    {
                        priceUpdateHistory.setChain(new Chain(id));
                        priceUpdateHistory.getChain().setCode(rs.getString(idx++));
                        priceUpdateHistory.getChain().setName(rs.getString(idx++));
                    }
                    
                    id = rs.getLong(idx++);
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setCustomer(null);
                        idx++;
                        idx++;
                    }
                    else
                    {
                        priceUpdateHistory.setCustomer(new Customer(id));
                        // The customer number is read with getLong rather than as text, unlike the
                        // codes of the other references.
                        priceUpdateHistory.getCustomer().setNumber(rs.getLong(idx++));
                        priceUpdateHistory.getCustomer().setName(rs.getString(idx++));
                    }
                    
                    id = rs.getLong(idx++);
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setProduct(null);
                        idx++;
                        idx++;
                    }
                    else
                    {
                        priceUpdateHistory.setProduct(new Product(id));
                        priceUpdateHistory.getProduct().setCode(rs.getString(idx++));
                        priceUpdateHistory.getProduct().setDescription(rs.getString(idx++));
                    }
                    
                    id = rs.getLong(idx++);
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setSizeDefinition(null);
                        idx++;
                        idx++;
                    }
                    else
                    {
                        priceUpdateHistory.setSizeDefinition(new SizeDefinition(id));
                        priceUpdateHistory.getSizeDefinition().setCode(rs.getString(idx++));
                        priceUpdateHistory.getSizeDefinition().setDescription(rs.getString(idx++));
                    }
                    
                    id = rs.getLong(idx++);
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setFinishingMethod(null);
                        idx++;
                        idx++;
                    }
                    else
                    {
                        priceUpdateHistory.setFinishingMethod(new FinishingMethod(id));
                        priceUpdateHistory.getFinishingMethod().setCode(rs.getString(idx++));
                        priceUpdateHistory.getFinishingMethod().setDescription(rs.getString(idx++));
                    }
                    
                    id = rs.getLong(idx++);
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setWeighingCategory(null);
                        idx++;
                        idx++;
                    }
                    else
                    {
                        priceUpdateHistory.setWeighingCategory(new WeighingCategory(id));
                        priceUpdateHistory.getWeighingCategory().setCode(rs.getString(idx++));
                        priceUpdateHistory.getWeighingCategory().setDescription(rs.getString(idx++));
                    }
                    
                    id = rs.getLong(idx++);
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setSpecialCharge(null);
                        idx++;
                        idx++;
                    }
                    else
                    {
                        priceUpdateHistory.setSpecialCharge(new SpecialCharge(id));
                        priceUpdateHistory.getSpecialCharge().setCode(rs.getString(idx++));
                        priceUpdateHistory.getSpecialCharge().setDescription(rs.getString(idx++));
                    }
                    
                    id = rs.getLong(idx++);
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setRepairType(null);
                        idx++;
                        idx++;
                    }
                    else
                    {
                        priceUpdateHistory.setRepairType(new RepairType(id));
                        priceUpdateHistory.getRepairType().setCode(rs.getString(idx++));
                        priceUpdateHistory.getRepairType().setDescription(rs.getString(idx++));
                    }
                    
                    // A NULL old price, new price or percentage becomes -999, the same marker
                    // createOrStore turns back into SQL NULL. For example, a NULL OLDPRICE loads
                    // as -999 and is written back as NULL.
                    price = rs.getDouble(idx++);
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setOldPrice(-999);
                    }
                    else
                    {
                        priceUpdateHistory.setOldPrice(price);
                    }
                    
                    price = rs.getDouble(idx++);
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setNewPrice(-999);
                    }
                    else
                    {
                        priceUpdateHistory.setNewPrice(price);
                    }
                    
                    price = rs.getDouble(idx++);
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setPercentage(-999);
                    }
                    else
                    {
                        priceUpdateHistory.setPercentage(price);
                    }
                    
                    // The adjustment and run types are read without wasNull, so a NULL arrives as
                    // 0.
                    priceUpdateHistory.setAdjustmentType(rs.getInt(idx++));
                    priceUpdateHistory.setRunType(rs.getInt(idx++));
                    priceUpdateHistory.setStartDatePriceUpdate(rs.getDate(idx++));
                    priceUpdateHistory.setOldPriceIndexCode(rs.getString(idx++));
                    priceUpdateHistory.setNewPriceIndexCode(rs.getString(idx++));
                    priceUpdateHistory.setOldLockDate(rs.getDate(idx++));
                    priceUpdateHistory.setNewLockDate(rs.getDate(idx++));
                    priceUpdateHistory.setUndoPriceUpdateForDate(rs.getDate(idx++));	
                    // The system user object is always created, so a NULL user id gives a user
                    // with id 0.
                    priceUpdateHistory.setSystemuser(new SysUserProfile(rs.getLong(idx++)));
                    priceUpdateHistory.getSystemuser().setFullName(rs.getString(idx++));
                    priceUpdateHistory.setTimestamp(rs.getTimestamp(idx++));
                    
                    // The workstation, job times and plant come from the joined job, not from the
                    // history row.
                    id = rs.getLong(idx++);
                    if (rs.wasNull())
                    {
                        priceUpdateHistory.setWorkstation(null);
                        idx++;
                        idx++;
                    }
                    else
                    {
                        priceUpdateHistory.setWorkstation(new Workstation(id));
                        priceUpdateHistory.getWorkstation().setCode(rs.getString(idx++));
                        priceUpdateHistory.getWorkstation().setDescription(rs.getString(idx++));
                    }
                    
                    priceUpdateHistory.setStartTime(rs.getTimestamp(idx++));
                    priceUpdateHistory.setEndTime(rs.getTimestamp(idx++));
                    // The duration is computed here from the job's start and end timestamps rather
                    // than read from a column.
                    String duration = ABSDateUtils.getDuration(priceUpdateHistory.getStartTime(), priceUpdateHistory.getEndTime());
                    priceUpdateHistory.setDuration(duration);
                    
                    id = rs.getLong(idx++);
                    if (rs.wasNull())
                    {
                        // Plant has only a code column after its id, so a null plant skips one
                        // column instead of two.
                        priceUpdateHistory.setPlant(null);
                        idx++;                        
                    }
                    else
                    {
                        priceUpdateHistory.setPlant(new Plant(id));
                        priceUpdateHistory.getPlant().setCode(rs.getString(idx++));                        
                    }
                    
                    priceUpdateHistory.setProcessName(rs.getString(idx++));                    
                    
                    al.add(priceUpdateHistory);                              
                }
            }
        }    
        catch (Exception e)
        {
            // Any failure in the try block, including SQL errors and bad casts while mapping, is
            // passed to ExceptionHandlerServer.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                // Only the result set and statement are closed; the connection comes from
                // Transaction and is left open.
                DbUtils.close(rs, stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
        
    }    
    
    @Override
    public String getDBColumnNameByIndex( int index )
    {
        return "";
    }
    
    /**
     * Returns the id generated inside createOrStore.
     */
    @Override
    public long create(PreparedStatement stmt, PriceUpdateHistory obj,
            long sysUserID) throws Exception
    {
        return createOrStore(stmt, obj, sysUserID, true);
    }
    
    @Override
    public void loadInfo(PreparedStatement stmt, PriceUpdateHistory obj) throws Exception
    {
        
    }
    
    /**
     * createOrStore returns 0 for an update, and store discards that value.
     */
    @Override
    public void store(PreparedStatement stmt, PriceUpdateHistory obj,
            long sysUserID) throws Exception
    {
        createOrStore(stmt, obj, sysUserID, false);
        
    }
    
    /**
     * Binds the same data values for both insert and update, and differs only in where the row id
     * goes. For create, a fresh id from getTableNextID is bound first; for store, the object's id
     * is bound last as the where key.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
    {
        long id = 0;
        PriceUpdateHistory priceUpdateHistory = (PriceUpdateHistory) po;

        int idx = 1;
        
        if ( createOperation )
        {
            // The new id is taken on the current transaction's connection and set on po before
            // executeUpdate runs, so po keeps that id even if the insert then fails.
            id = super.getTableNextID( Transaction.getConnection(), "PRICEUPDATEHISTORY");
            stmt.setLong(idx++, id);
            po.setID(id);               
        }
        
        // The job part is required, so a null getAbsLogProcessJobPart() throws
        // NullPointerException here. The optional references below bind SQL NULL instead.
        stmt.setLong(idx++, priceUpdateHistory.getAbsLogProcessJobPart().getID());
        
        // Each optional reference binds either its id or a NUMERIC null, which keeps exactly one
        // value per placeholder.
        if (priceUpdateHistory.getChain() != null)
        {
            stmt.setLong(idx++, priceUpdateHistory.getChain().getID());
        }
        else
        {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        
        if (priceUpdateHistory.getCustomer() != null)
        {
            stmt.setLong(idx++, priceUpdateHistory.getCustomer().getID());
        }
        else
        {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        
        if (priceUpdateHistory.getProduct() != null)
        {
            stmt.setLong(idx++, priceUpdateHistory.getProduct().getID());
        }
        else
        {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        
        if (priceUpdateHistory.getSizeDefinition() != null)
        {
            stmt.setLong(idx++, priceUpdateHistory.getSizeDefinition().getID());
        }
        else
        {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        
        if (priceUpdateHistory.getFinishingMethod() != null)
        {
            stmt.setLong(idx++, priceUpdateHistory.getFinishingMethod().getID());
        }
        else
        {
            stmt.setNull(idx++, Types.NUMERIC);
        }  
        
        if (priceUpdateHistory.getWeighingCategory() != null)
        {
            stmt.setLong(idx++, priceUpdateHistory.getWeighingCategory().getID());
        }
        else
        {
            stmt.setNull(idx++, Types.NUMERIC);
        }          
        
        if (priceUpdateHistory.getSpecialCharge() != null)
        {
            stmt.setLong(idx++, priceUpdateHistory.getSpecialCharge().getID());
        }
        else
        {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        
        if (priceUpdateHistory.getRepairType() != null)
        {
            stmt.setLong(idx++, priceUpdateHistory.getRepairType().getID());
        }
        else
        {
            stmt.setNull(idx++, Types.NUMERIC);
        }        
        
        // -999 marks a price value that is not set
        if (priceUpdateHistory.getOldPrice() == -999)
        {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        else
        {
            stmt.setDouble(idx++, priceUpdateHistory.getOldPrice());
        } 
        
        if (priceUpdateHistory.getNewPrice() == -999)
        {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        else
        {
            stmt.setDouble(idx++, priceUpdateHistory.getNewPrice());
        }  
        
        if (priceUpdateHistory.getPercentage() == -999)
        {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        else
        {
            stmt.setDouble(idx++, priceUpdateHistory.getPercentage());
        }  
        
        // The adjustment and run types are bound as plain ints and never as null.
        stmt.setInt(idx++, priceUpdateHistory.getAdjustmentType());
        stmt.setInt(idx++, priceUpdateHistory.getRunType());
        
        if (priceUpdateHistory.getStartDatePriceUpdate() != null)
        {
            stmt.setDate(idx++, priceUpdateHistory.getStartDatePriceUpdate());
        }
        else
        {
            stmt.setNull(idx++, Types.DATE);
        }  
        
        if (priceUpdateHistory.getOldPriceIndexCode() != null)
        {
            stmt.setString(idx++, priceUpdateHistory.getOldPriceIndexCode());
        }
        else
        {
            stmt.setNull(idx++, Types.DATE);
        } 
        
        if (priceUpdateHistory.getNewPriceIndexCode() != null)
        {
            stmt.setString(idx++, priceUpdateHistory.getNewPriceIndexCode());
        }
        else
        {
            stmt.setNull(idx++, Types.DATE);
        }
        
        if (priceUpdateHistory.getOldLockDate() != null)
        {
            stmt.setDate(idx++, priceUpdateHistory.getOldLockDate());
        }
        else
        {
            stmt.setNull(idx++, Types.DATE);
        }
        
        if (priceUpdateHistory.getNewLockDate() != null)
        {
            stmt.setDate(idx++, priceUpdateHistory.getNewLockDate());
        }
        else
        {
            stmt.setNull(idx++, Types.DATE);
        }
        
        if (priceUpdateHistory.getUndoPriceUpdateForDate() != null)
        {
            stmt.setDate(idx++, priceUpdateHistory.getUndoPriceUpdateForDate());
        }
        else
        {
            stmt.setNull(idx++, Types.DATE);
        }
        
        
        // The user id comes from the caller rather than the object, and the timestamp is the
        // server's current local time at bind time, so every create or store overwrites both.
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, Timestamp.valueOf( LocalDateTime.now()));        

        
        // Only the update has the extra where placeholder for the row id.
        if (! createOperation)
            stmt.setLong(idx++, po.getID());  

        int rows = stmt.executeUpdate();
        // An update that touches no row, for example because the id no longer exists, becomes an
        // SQLException with vendor code 1403. The row count of an insert is not checked.
        if ( ! createOperation && rows == 0 )
            throw new SQLException( "", "", 1403 );
        
        return id;
    }
    
    /**
     * Only PRODUCTCODE is mapped, to the product code subselect. Any other property throws
     * IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty( String property )
    {
        // A null property throws NullPointerException, because equals is called on it.
        if( property.equals("PRODUCTCODE"))
        {
            return "(select PROD.CODE from PRODUCT_LINK PROD where PROD.PRODUCT_LINK_ID = PUH.PRODUCT_LINK_ID)";
        }
        else
        {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }    
}
