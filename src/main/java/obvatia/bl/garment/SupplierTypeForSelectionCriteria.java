package obvatia.bl.garment;

/**
 * Which suppliers a supplier product search takes: external, internal (INT2: internal, second
 * variant), or all (ALL2: all, second variant).
 */
public enum SupplierTypeForSelectionCriteria {
	/**
	 * Order matters if ordinal() or compareTo is used; append new values at the end.
	 */
	EXT, INT, INT2, ALL, ALL2
}
