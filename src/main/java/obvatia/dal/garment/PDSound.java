/*
 * Maps rows of the SOUND table to Sound objects and back, keeping the audio-format columns in
 * ordinary SQL and the sound bytes in a blob column handled separately through BlobPDHelper.
 * Creation takes two steps: create inserts the row with an empty_blob() placeholder and sets the
 * new id on the object, and actionsAfterCreatePO then writes the bytes by that id. store updates
 * the columns the same way, and actionsAfterStorePO rewrites the blob. loadInfo fills only the
 * metadata, while loadDetails fetches the bytes. getCollection and getAllFlagSoundsForDialog run
 * their own queries on the transaction's connection, and the latter also reads the blob inline.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Sound;
import obvatia.dal.BlobPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * This class implements the persistence delegate for Sound
 */
@Repository
public class PDSound extends PersistenceDelegate<Sound> {

	/**
	 * Insert statement that create actually executes; it lists SOUND_ID first and fills the sound
	 * column with empty_blob(), so the row exists before its bytes are written.
	 */
	private final String CREATE_ORACLE;

	/**
	 * Both blob statements bind the bytes or nothing first and the SOUND_ID last, and are handed
	 * to blobHelper rather than run here.
	 */
	private static final String STOREBLOB = 
	  "update sound set sound = ? where SOUND_ID = ? ";

	private static final String LOADBLOB = 
	  "select sound from sound where SOUND_ID = ? ";
	/**
	 * Loads and stores the sound data blob
	 */
	private final BlobPDHelper blobHelper;
	
	public PDSound() {
		// Placeholder only, because create closes the statement it receives and prepares
		// CREATE_ORACLE instead.
		CREATE = "dummy";
		// The twelve bound values in create fill SOUND_ID through TIMESTAMP in this order, and the
		// sound column comes last as a literal empty_blob().
		CREATE_ORACLE = "insert into SOUND (SOUND_ID, FILENAME, FRAMELENGTH, ENCODING, SAMPLERATE, SAMPLESIZEINBITS, CHANNELS, FRAMESIZE, FRAMERATE, BIGENDIAN,  SYSTEMUSER_ID, TIMESTAMP, sound ) values ( " +
		getParams(12) + ", empty_blob() )";

		// Placeholder order must match the index sequence in store: eleven data columns, then
		// SOUND_ID for the where clause as the twelfth.
		STORE = "update SOUND set FILENAME = ?, FRAMELENGTH = ?, ENCODING = ?, SAMPLERATE = ?, SAMPLESIZEINBITS = ?, CHANNELS = ?, FRAMESIZE = ?, FRAMERATE = ?, BIGENDIAN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where SOUND_ID = ? ";
		// Column positions here are the ones loadInfo reads, with SOUND_ID at 1 and TIMESTAMP at
		// 12.
		LOAD = "select SOUND_ID, FILENAME, FRAMELENGTH, ENCODING, SAMPLERATE, SAMPLESIZEINBITS, CHANNELS, FRAMESIZE, FRAMERATE, BIGENDIAN,  SYSTEMUSER_ID, TIMESTAMP from SOUND where SOUND_ID = ? ";
		REMOVE = "delete from SOUND where SOUND_ID=? ";
		
		// Built after the blob statements so the helper receives both strings; it is the only path
		// that reads or writes the sound bytes.
		blobHelper = new BlobPDHelper(LOADBLOB, STOREBLOB);
	}

	/**
	 * This method is used to load all persistent objects of a class
	 * @param sc	an instance of SelectionCriteria class
	 * @return a list of domain objects
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			// "0=0" lets any criteria clause be appended with a plain " AND ".
			String sqlStatement = "SELECT * FROM SOUND " +
			"WHERE 0=0 ";

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			// Binding happens only when a where clause was built, because without one the
			// statement has no parameters.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			// Reads columns by position from SELECT *, so the mapping below depends on the
			// physical column order of SOUND; the blob bytes are not loaded here.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				Sound sound = new Sound(id);
				sound.setFileName(rs.getString(2));
				sound.setFrameLength(rs.getLong(4));
				sound.setEncoding(rs.getInt(5));
				sound.setSampleRate(rs.getFloat(6));
				sound.setSampleSizeInBits(rs.getInt(7));
				sound.setChannels(rs.getInt(8));
				sound.setFrameSize(rs.getInt(9));
				sound.setFrameRate(rs.getFloat(10));
				// BIGENDIAN is stored as "Y"/"N"; anything other than "Y", including NULL, becomes
				// false.
				sound.setBigEndian("Y".equals(rs.getString(11)));
				sound.setSystemUserID(rs.getLong(12));
				sound.setTimestamp(rs.getTimestamp(13));
				al.add(sound);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Sound po) throws Exception {
		Sound sound = po;
		// The statement is expected to be LOAD, whose only parameter is the id.
		stmt.setLong(1, sound.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				sound.setFileName(rs.getString(2));
				sound.setFrameLength(rs.getLong(3));
				sound.setEncoding(rs.getInt(4));
				sound.setSampleRate(rs.getFloat(5));
				sound.setSampleSizeInBits(rs.getInt(6));
				sound.setChannels(rs.getInt(7));
				sound.setFrameSize(rs.getInt(8));
				sound.setFrameRate(rs.getFloat(9));
				sound.setBigEndian("Y".equals(rs.getString(10)));
				sound.setSystemUserID(rs.getLong(11));
				sound.setTimestamp(rs.getTimestamp(12));
			} else {
					// An id with no row fails instead of leaving the object unchanged.
					throw new SQLException("", "", 1403);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(Sound obj) throws ServerArchipelException {
		Sound sound = obj;
			// Fetches the bytes through LOADBLOB by id; the metadata columns are not touched.
			byte[] buffer = blobHelper.loadInfo(sound.getID());
			sound.setSound(buffer);
	}


	/**
	 * This method is used to create and persist a domain object;
	 * the sound data itself is written in actionsAfterCreatePO
	 * @param stmt
	 * @param obj
	 * @param sysUserID
	 * @return the new id
	 * @throws Exception
	 */
	@Override
	public long create(PreparedStatement stmt, Sound obj, long sysUserID) throws Exception {
		Sound sound = obj;


			// -1 is returned if no id was obtained; PDSoundConfiguration treats -1 as a sound not
			// yet persisted.
			long id = -1;

			try {
				try {
					id = this.getTableNextID(Transaction.getConnection(), "SOUND");
				} catch (Exception ex) {
					// Wraps the failure with a localized message so it reaches the handler below
					// as an SQLException.
					throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
				}
				// The supplied statement is discarded because CREATE is only a placeholder.
				stmt.close();

				stmt = Transaction.getConnection().prepareStatement(CREATE_ORACLE);
				
				// The id is set on the object before the insert so actionsAfterCreatePO can store
				// the blob under the same SOUND_ID.
				sound.setID(id);
				stmt.setLong(1, id);
				stmt.setString(2, sound.getFileName());
				stmt.setLong(3, sound.getFrameLength());
				stmt.setInt(4, sound.getEncoding());
				stmt.setFloat(5, sound.getSampleRate());
				stmt.setInt(6, sound.getSampleSizeInBits());
				stmt.setInt(7, sound.getChannels());
				stmt.setInt(8, sound.getFrameSize());
				stmt.setFloat(9, sound.getFrameRate());
				stmt.setString(10, sound.isBigEndian() ? "Y" : "N");
				stmt.setLong(11, sysUserID);
				// The timestamp comes from the application clock at insert time, not from the
				// object.
				stmt.setTimestamp(12, new java.sql.Timestamp(System.currentTimeMillis()));

				stmt.execute();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			} finally {
				DbUtils.close(stmt);
			}


			return id;
	}

	@Override
	protected void actionsAfterCreatePO(Sound obj) throws ServerArchipelException {
		Sound sound = obj;
		// Runs after both create and store, so every save overwrites the blob with the object's
		// current sound data.
		blobHelper.storeBlob(sound.getID(), sound.getSoundData());
	}

	@Override
	protected void actionsAfterStorePO(Sound obj) throws ServerArchipelException {
		actionsAfterCreatePO(obj);
	}

	/**
	 * This method is used to update a persistent object
	 * @param stmt
	 * @param obj
	 * @param sysUserID
	 * @throws Exception
	 */
	@Override
	public void store(PreparedStatement stmt, Sound obj, long sysUserID) throws Exception {
		Sound sound = obj;

		int rows;


		try {
			// index walks 1 to 12 in the STORE placeholder order; moving a line shifts every
			// following parameter.
			int index = 1;
			stmt.setString(index++, sound.getFileName());
			stmt.setLong(index++, sound.getFrameLength());
			stmt.setInt(index++, sound.getEncoding());
			stmt.setFloat(index++, sound.getSampleRate());
			stmt.setInt(index++, sound.getSampleSizeInBits());
			stmt.setInt(index++, sound.getChannels());
			stmt.setInt(index++, sound.getFrameSize());
			stmt.setFloat(index++, sound.getFrameRate());
			stmt.setString(index++, sound.isBigEndian() ? "Y" : "N");
			stmt.setLong(index++, sysUserID);
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, sound.getID());
			rows = stmt.executeUpdate();
			// Zero rows means no SOUND row has this id.
			if (rows == 0) {
				throw new SQLException("", "", 1403);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * This method is used to get all the flag sounds for a particular system dialog
	 * @param dialogName
	 * @return the flag sounds, including their sound data
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllFlagSoundsForDialog(String dialogName) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		byte [] buff = null; 
		InputStream instream = null;

		try {
			// Only flags whose option is shown (SHOW = 'Y') in the dialog with the given code and
			// that have a sound are returned. With no DISTINCT, a sound linked from several
			// matching flags appears once per matching row.
			String sqlStatement = "select F.SOUND_ID,  S.FILENAME, S.FRAMELENGTH, S.ENCODING, S.SAMPLERATE, S.SAMPLESIZEINBITS, S.CHANNELS, S.FRAMESIZE, S.FRAMERATE, S.BIGENDIAN,  S.SOUND " +
			 					  "from FLAGOPTIONS FO, FLAG F join SOUND S on S.SOUND_ID = F.Sound_Id, DIALOGS " + 
			 					  "  where FO.DIALOG_ID = DIALOGS.DIALOG_ID and DIALOGS.CODE = ? " +
			 					  "and FO.SHOW = 'Y' and FO.FLAG_ID = F.FLAG_ID and F.SOUND_ID is not null ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, dialogName);

			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				Sound sound = new Sound(rs.getLong(1));
				sound.setFileName(rs.getString(2));
				sound.setFrameLength(rs.getLong(3));
				sound.setEncoding(rs.getInt(4));
				sound.setSampleRate(rs.getFloat(5));
				sound.setSampleSizeInBits(rs.getInt(6));
				sound.setChannels(rs.getInt(7));
				sound.setFrameSize(rs.getInt(8));
				sound.setFrameRate(rs.getFloat(9));
				sound.setBigEndian("Y".equals(rs.getString(10)));
				// Unlike getCollection, the sound bytes are read inline, while SYSTEMUSER_ID and
				// TIMESTAMP are not selected.
				Blob blob = rs.getBlob(11);
				instream = blob.getBinaryStream();
				// The buffer is sized to the full blob length, so an empty blob yields a
				// zero-length array rather than null.
				buff = new byte[(int) blob.length()];
				if (blob.length() != 0) {
					int off = 0, n;
					// read may return fewer bytes than asked. For a 10000-byte blob, reads of
					// 4096, 4096 and 1808 advance off to 10000 and stop, and a read that returns 0
					// or less also ends the loop.
					while (off < buff.length && (n = instream.read(buff, off, buff.length - off)) > 0)
						off += n;
				}
				instream.close();
				sound.setSound(buff);
				al.add(sound);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}
}
