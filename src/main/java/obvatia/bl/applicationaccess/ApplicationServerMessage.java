package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

/**
 * A message the application server gives its users (APPLICATIONSERVERMESSAGE): its type, the
 * factory text and the texts per language.
 */
public class ApplicationServerMessage extends PersistentObjectDesc {

	/**
	 * The message types (MESSAGETYPE); the messages of a type are kept in the database.
	 */
	public enum Type {
		/**
		 * The enum lists no constants, so no Type value exists yet; a message keeps its type in
		 * the int field type.
		 */
		;

		private final int value;

		Type(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	/**
	 * The type as a plain int, 0 until set; nothing here checks it against Type.
	 */
	private int type;
	private String factoryDescription;

	public ApplicationServerMessage() {
	}

	public ApplicationServerMessage(long id) {
		super(id);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}
}
