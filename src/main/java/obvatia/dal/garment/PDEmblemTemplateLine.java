/*
 * Writes and reads the EMBLEMTEMPLATELINE rows that belong to one emblem template, through the
 * child-delegate base PDPOChild. The constructor builds the insert and update from the shared
 * COLUMNS list and sets REMOVE_ALL to delete every line of a parent. create and store receive the
 * parent ID along with each line and share bindValues. getParentID reports which template a line
 * belongs to, and loadAll reads all the lines of one template.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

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
 * The emblems of an emblem template (table EMBLEMTEMPLATELINE, children of the template).
 */
@Repository
public class PDEmblemTemplateLine extends PDPOChild<EmblemTemplateLine> {

	/**
	 * The parent key comes first, and the 13 columns follow both the bind order of bindValues and
	 * the read order of loadAll; the line ID is added in front separately.
	 */
	private static final String COLUMNS = "EMBLEMTEMPLATE_ID, PRODUCT_ID, SIZEDEFINITION_ID, QTYPERGARMENT, PLACEMENT, ATTACHMENTBY, EMBLEMTYPE, "
			+ "EMBROIDERYLETTERING, EMBROIDERYLETTERINGLINE1, EMBROIDERYLETTERINGLINE2, EMBROIDERYLETTERINGLINE3, SYSTEMUSER_ID, TIMESTAMP";

	public PDEmblemTemplateLine() {
		// getParams(14) is sized for the line ID plus the 13 columns. For the update, replacing
		// each comma turns "EMBLEMTEMPLATE_ID, PRODUCT_ID" into "EMBLEMTEMPLATE_ID = ?, PRODUCT_ID
		// = ?", and the appended = ? covers TIMESTAMP, which leaves the line ID as parameter 14.
		super("insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, " + COLUMNS + ") values (" + getParams(14) + ")",
			  "update EMBLEMTEMPLATELINE set " + COLUMNS.replace(",", " = ?,") + " = ? where EMBLEMTEMPLATELINE_ID = ?",
			  "delete from EMBLEMTEMPLATELINE where EMBLEMTEMPLATELINE_ID = ?");
		// Deletes every line of one template, keyed by the parent ID.
		REMOVE_ALL = "delete from EMBLEMTEMPLATELINE where EMBLEMTEMPLATE_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, EmblemTemplateLine line, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "EMBLEMTEMPLATELINE");
		stmt.setLong(1, id);
		// bindValues fills parameters 2 to 14 after the new line ID.
		bindValues(stmt, 2, parentID, line, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, EmblemTemplateLine line, long sysUserID) throws Exception {
		// Starting from 1, bindValues fills parameters 1 to 13 and returns 14 for the where-clause
		// ID.
		int index = bindValues(stmt, 1, parentID, line, sysUserID);
		stmt.setLong(index, line.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int index, long parentID, EmblemTemplateLine line, long sysUserID) throws SQLException {
		stmt.setLong(index++, parentID);
		// Every line needs a product, since its ID is read unconditionally; the size definition
		// may be null and is then written as NULL.
		stmt.setLong(index++, line.getProduct().getID());
		if (line.getSizeDefinition() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, line.getSizeDefinition().getID());
		}
		stmt.setInt(index++, line.getQtyPerGarment());
		stmt.setInt(index++, line.getPlacement());
		stmt.setInt(index++, line.getAttachmentBy());
		stmt.setInt(index++, line.getEmblemType());
		// The lettering flag is stored as Y or N, and the three text lines are written as given.
		stmt.setString(index++, line.isEmbroideryLettering() ? "Y" : "N");
		stmt.setString(index++, line.getEmbroideryLetteringLine1());
		stmt.setString(index++, line.getEmbroideryLetteringLine2());
		stmt.setString(index++, line.getEmbroideryLetteringLine3());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		EmblemTemplateLine line = (EmblemTemplateLine) po;
		// -1 stands for a line that has no template set.
		return line.getEmblemTemplate() == null ? -1 : line.getEmblemTemplate().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "Emblem template line " + po.getID();
	}

	/**
	 * The lines of the emblem template, in the order they were added.
	 */
	@Override
	public List<EmblemTemplateLine> loadAll(long emblemTemplateID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<EmblemTemplateLine> result = new ArrayList<>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select EMBLEMTEMPLATELINE_ID, " + COLUMNS
					+ " from EMBLEMTEMPLATELINE where EMBLEMTEMPLATE_ID = ? order by EMBLEMTEMPLATELINE_ID");
			stmt.setLong(1, emblemTemplateID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Starts at 1 because the line ID is read in the same pass, unlike the readers in
				// the other delegates, which begin at 2.
				int index = 1;
				EmblemTemplateLine line = new EmblemTemplateLine(rs.getLong(index++));
				// The parent template and the product are created holding only their IDs.
				line.setEmblemTemplate(new EmblemTemplate(rs.getLong(index++)));
				line.setProduct(new Product(rs.getLong(index++)));
				long sizeID = rs.getLong(index++);
				// wasNull keeps a NULL SIZEDEFINITION_ID as no size, rather than a size with ID 0.
				line.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeID));
				line.setQtyPerGarment(rs.getInt(index++));
				line.setPlacement(rs.getInt(index++));
				line.setAttachmentBy(rs.getInt(index++));
				line.setEmblemType(rs.getInt(index++));
				line.setEmbroideryLettering("Y".equals(rs.getString(index++)));
				line.setEmbroideryLetteringLine1(rs.getString(index++));
				line.setEmbroideryLetteringLine2(rs.getString(index++));
				line.setEmbroideryLetteringLine3(rs.getString(index++));
				line.setSystemUserID(rs.getLong(index++));
				line.setTimestamp(rs.getTimestamp(index));
				result.add(line);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
