package obvatia.dal.garment;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The garments of contract lines with standard quantity billing in circulation per week
 * (SQITEMINCIRCULATION, per contract line, distribution point and year * 100 + week).
 */
@Repository
public class PDSQItemInCirculation implements IPersistenceDelegateBasic {

	/**
	 * The garments of the contract line at the distribution point (-1 all) in circulation in the
	 * weeks of the period: element 0 is their total, element 1 the list per week; null when none.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList getAllRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date startDate, Date endDate, long distributionPointID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SQItemInCirculation> items = new ArrayList<>();
		long total = 0;
		try {
			// The distribution point is bound twice: -1 turns the filter off and sums every point
			// per week, any other value keeps only that point.
			stmt = Transaction.getConnection().prepareStatement("select YEARWEEK, sum(BEYONDLIFETIMECIRC), sum(QTYRENTEDPERPIECE) from SQITEMINCIRCULATION "
					+ "where PRODUCTLISTPERCUSTOMER_ID = ? and YEARWEEK between ? and ? and (? = -1 or DISTRIBUTIONPOINT_ID = ?) "
					+ "group by YEARWEEK order by YEARWEEK");
			stmt.setLong(1, plpc.getID());
			// Weeks are compared as year of week * 100 + week, e.g. year 12 and week 7 give 1207;
			// as week numbers stay below 100, numeric order follows calendar order across years.
			stmt.setInt(2, yearWeek(startDate));
			stmt.setInt(3, yearWeek(endDate));
			stmt.setLong(4, distributionPointID);
			stmt.setLong(5, distributionPointID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SQItemInCirculation item = new SQItemInCirculation();
				item.setYearWeek(rs.getInt(1));
				item.setBeyondLifeTimeCirc(rs.getInt(2));
				item.setQtyRentedPerPiece(rs.getInt(3));
				// The total counts both sums of every week; a NULL sum reads as 0.
				total += item.getBeyondLifeTimeCirc() + item.getQtyRentedPerPiece();
				items.add(item);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Null when no week had rows, which includes a failed query after handle returns.
		if (items.isEmpty()) {
			return null;
		}
		ArrayList result = new ArrayList();
		result.add(Long.valueOf(total));
		result.add(items);
		return result;
	}

	/**
	 * The garments of the contract line at the distribution point in circulation in the period;
	 * -999 when none were.
	 */
	public int getRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date startDate, Date endDate, long distributionPointID)
			throws ServerArchipelException {
		ArrayList<?> all = getAllRealQtyInCirculationPerPLPC(plpc, startDate, endDate, distributionPointID);
		// -999 marks that no week had rows, apart from a real total of 0; the long total is cut to
		// int.
		return all == null ? -999 : ((Long) all.get(0)).intValue();
	}

	/**
	 * The year of the week is used, so dates around the new year fall into the year their week
	 * belongs to.
	 */
	private static int yearWeek(Date date) {
		return ABSDateUtils.getYearNumberOfWeek(date) * 100 + ABSDateUtils.getWeekNumber(date);
	}
}
