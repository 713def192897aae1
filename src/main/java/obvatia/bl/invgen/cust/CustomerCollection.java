package obvatia.bl.invgen.cust;

/**
 * The collections of a customer that an invoice run loads once and its line generators share:
 * the contract lines, the delivery notes of the period, the histories to charge ...
 */
public enum CustomerCollection {
	/**
	 * A constant without a case in loadInitialCollection loads as an empty list.
	 */
	PLPC,
	DELIVERYNOTE,
	OLD_WEARERINV,
	MBYO_UNIQUE_GARMENTS,
	MBYO_NONUNIQUE_GARMENTS,
	REMAINING_VALUE,
	EMBLEMHISTORY,
	ISSUEHISTORY,
	PRINTLABELS,
	RESTOCKINGLINES
}
