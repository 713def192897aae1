/*
 * Persistent holder that links one dialog and one characteristic to an entity by its bare numeric
 * ID, together with the flex value. It has only getters, setters and the two constructors.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Characteristic;

/**
 * The value of a flex field (characteristic) of a dialog for one entity.
 */
public class DialogFlexFields extends PersistentObject {

	private Dialogs dialog;
	private Characteristic characteristic;
	/**
	 * A plain number rather than an object reference, so the entity's type is not fixed by this
	 * class; it is 0 until set.
	 */
	private long entityID;
	/**
	 * Carries the value and its data type together as one object.
	 */
	private FlexObject flexObject;

	public DialogFlexFields() {
	}

	public DialogFlexFields(long id) {
		super(id);
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public Characteristic getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(Characteristic characteristic) {
		this.characteristic = characteristic;
	}

	public long getEntityID() {
		return entityID;
	}

	public void setEntityID(long entityID) {
		this.entityID = entityID;
	}

	public FlexObject getFlexObject() {
		return flexObject;
	}

	public void setFlexObject(FlexObject flexObject) {
		this.flexObject = flexObject;
	}
}
