package obvatia.bl;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

/**
 * Helper functions of the server for the other managers and the exception handler.
 */
@Service
public class HelperMgr extends GenericManager implements IHelperMgr {
	private static final Pattern CONSTRAINT = Pattern.compile("\\(([A-Za-z0-9_$#]+\\.)?([A-Za-z0-9_$#]+)\\)");

	/**
	 * A user text for an Oracle constraint error (ORA-00001 unique, ORA-02291 parent key missing,
	 * ORA-02292 child rows exist) and, after '#', the constraint named in the message; "" for any
	 * other error.
	 */
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public String getConstraintDescriptionOracle(String message, int errorCode, Locale locale) {
		String key;
		switch (errorCode) {
		// Oracle error codes without the ORA- prefix: 1 is ORA-00001.
		case 1:
			key = "msgConstraintUnique";
			break;
		case 2291:
			key = "msgConstraintParentMissing";
			break;
		case 2292:
			key = "msgConstraintChildExists";
			break;
		default:
			return "";
		}
		// The first parenthesised name, with the schema dropped: "ORA-00001: unique constraint
		// (ABS.PK_X) violated" gives PK_X.
		String constraint = "";
		if (message != null) {
			Matcher m = CONSTRAINT.matcher(message);
			if (m.find()) {
				constraint = m.group(2);
			}
		}
		ABSResourceBundle res = ABSResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale);
		// E.g. "<text> #Constraint PK_X: "; with no name found, just "<text> #".
		return res.getString(key) + " #" + (constraint.isEmpty() ? "" : "Constraint " + constraint + ": ");
	}

	@Override
	public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException {
		// The key column is the table name plus _ID, so PLANT gives PLANT_ID. Map.of rejects null,
		// so value must not be null.
		helperService.updateColumns(tableName, tableName + "_ID", id, Map.of(columnName, value));
	}

	@Override
	public long getIDByCode(String tableName, String whereColumn, String selectColumn, Object value) throws ServerArchipelException {
		try {
			return HelperService.getIDByCode(tableName, whereColumn, selectColumn, value);
		} catch (ExhaustedResultSetException e) {
			// A missing row becomes NoDataFoundException, with the lookup message as both texts.
			throw new NoDataFoundException(e.getMessage(), e.getMessage(), e);
		}
	}
}
