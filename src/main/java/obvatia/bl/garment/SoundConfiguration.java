/*
 * Holds one sound setting as two free-text descriptions, a category and an event, plus the Sound
 * to play, behind plain getters and setters that check nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class SoundConfiguration extends PersistentObject {
	private String categoryDescription;
	private String eventDescription;
	/**
	 * Null until setSound is called; nothing here supplies a default Sound.
	 */
	private Sound sound;

	public SoundConfiguration() {
	}

	public SoundConfiguration(long id) {
		super(id);
	}

	public String getCategoryDescription() {
		return categoryDescription;
	}

	public void setCategoryDescription(String categoryDescription) {
		this.categoryDescription = categoryDescription;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	public Sound getSound() {
		return sound;
	}

	public void setSound(Sound sound) {
		this.sound = sound;
	}
}
