/*
 * A template that groups characteristics under a code, with a dialog, an int type, an active flag
 * and its ordered lines; plain state with getters and setters.
 */
package obvatia.bl.garment;

import java.util.List;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.Dialogs;

public class CharacteristicsTemplate extends PersistentObjectDesc {
	private String code;
	private Dialogs dialog;
	private int type;
	private boolean active;
	/**
	 * The link runs both ways by reference: the getter returns the stored list itself, and each
	 * line's template link is set separately on CharacteristicsTemplateLine, which this class does
	 * not keep in step.
	 */
	private List<CharacteristicsTemplateLine> characteristicsTemplateLines;

	public CharacteristicsTemplate() {
	}

	public CharacteristicsTemplate(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public List<CharacteristicsTemplateLine> getCharacteristicsTemplateLines() {
		return characteristicsTemplateLines;
	}

	public void setCharacteristicsTemplateLines(List<CharacteristicsTemplateLine> characteristicsTemplateLines) {
		this.characteristicsTemplateLines = characteristicsTemplateLines;
	}
}
