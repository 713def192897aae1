package obvatia.bl.billing.bm6;

import java.io.Serializable;
import obvatia.bl.billing.PLPCBM6;

/**
 * The billing method 6 factors that apply to a contract line, from the level they are set on.
 */
public class FactorsBM6 implements Serializable {

	/**
	 * Fixed, so serialized forms stay compatible as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * loadValuesFromDatabase reads this without a null check whenever the factors object itself is
	 * not null.
	 */
	private PLPCBM6 levelBM6;

	public PLPCBM6 getLevelBM6() {
		return levelBM6;
	}

	public void setLevelBM6(PLPCBM6 levelBM6) {
		this.levelBM6 = levelBM6;
	}
}
