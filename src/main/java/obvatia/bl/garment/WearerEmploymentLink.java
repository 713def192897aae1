package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * A wearer employment as another object refers to it.
 */
public class WearerEmploymentLink extends PersistentObject {

	public WearerEmploymentLink() {
	}

	/**
	 * Only the id is given; the class holds nothing else.
	 */
	public WearerEmploymentLink(long id) {
		super(id);
	}
}
