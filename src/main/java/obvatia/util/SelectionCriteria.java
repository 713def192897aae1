package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Search conditions for a persistence delegate, plus the grid settings of a dynamic select: the
 * visible and ordered grid columns (indexes; a negative ordered index sorts descending), a count
 * select, and a row window (rows rowFrom..rowTo, 1-based, both inclusive; 0 = no window).
 * <p>
 * A condition is a property name (the delegate maps it to a column), a relational operator, a
 * value and the boolean operator that joins it to the next condition (9 AND, 10 OR). Relational
 * operators: 1 =, 2 &lt;&gt;, 3 &lt;, 4 &lt;=, 5 &gt;, 6 &gt;=, 7 contains, 8 starts with,
 * 9 ends with, 10 does not contain, 11 starts with and 12 contains ignoring case, 13 is null,
 * 14 is not null, 15 not in, 16 like (the value is the pattern), 17 in (the value is a collection).
 */
public class SelectionCriteria implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These reuse 9 and 10, which are also relational operators (ends with, does not contain), so
	 * the two fields must not be mixed up.
	 */
	public static final int AND = 9;
	public static final int OR = 10;

	private final List<ConditionObject> conditions = new ArrayList<>();
	private List<Integer> visibleColumns;
	/**
	 * E.g. [2, -3] sorts by column 2 ascending, then by column 3 descending.
	 */
	private List<Integer> orderedColumns;
	private boolean countSelect;
	/**
	 * E.g. rowFrom 11 and rowTo 20 give the second page of ten rows.
	 */
	private int rowFrom;
	private int rowTo;

	public static class ConditionObject implements Serializable {
		private static final long serialVersionUID = 1L;

		private String field;
		private int relOperator;
		private Object value;
		/**
		 * A condition built empty joins the next condition with AND.
		 */
		private int boolOperator = AND;

		public ConditionObject() {
		}

		public ConditionObject(String field, int relOperator, Object value, int boolOperator) {
			this.field = field;
			this.relOperator = relOperator;
			this.value = value;
			this.boolOperator = boolOperator;
		}

		public String getField() {
			return field;
		}

		public void setField(String field) {
			this.field = field;
		}

		public int getRelOperator() {
			return relOperator;
		}

		public void setRelOperator(int relOperator) {
			this.relOperator = relOperator;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public int getBoolOperator() {
			return boolOperator;
		}

		public void setBoolOperator(int boolOperator) {
			this.boolOperator = boolOperator;
		}

		/**
		 * How many "?" this condition puts into a generic where clause.
		 */
		public int getNoOfBindVariables() {
			switch (relOperator) {
			case 13:
			case 14:
				return 0;
			case 15:
				// an empty not-in list is written as "1 = 1" without "?" (PersistenceDelegateHelper.getClause)
				return (value instanceof java.util.Collection) ? ((java.util.Collection<?>) value).size() : 1;
			case 17:
				// For in, an empty collection still counts as one "?", unlike not in; both counts
				// must match what the where clause writes.
				return (value instanceof java.util.Collection) ? Math.max(((java.util.Collection<?>) value).size(), 1) : 1;
			default:
				// Every other operator binds its value exactly once, including like and the
				// case-insensitive operators.
				return 1;
			}
		}

		@Override
		public String toString() {
			return field + " " + relOperator + " " + value;
		}
	}

	public void addCondition(String field, int relOperator, Object value, int boolOperator) {
		conditions.add(new ConditionObject(field, relOperator, value, boolOperator));
	}

	public void addCondition(ConditionObject co) {
		conditions.add(co);
	}

	public void removeCondition(ConditionObject co) {
		// ConditionObject does not override equals, so only the very same object is removed.
		conditions.remove(co);
	}

	/**
	 * The first condition on the given property, or null.
	 */
	public ConditionObject getConditionForField(String field) {
		for (ConditionObject co : conditions) {
			// A condition without a field never matches, even when the given field is null.
			if (co.getField() != null && co.getField().equals(field)) {
				return co;
			}
		}
		return null;
	}

	public ConditionObject getAndRemoveCondition(String field) {
		ConditionObject co = getConditionForField(field);
		if (co != null) {
			// Only the first match is removed; later conditions on the same field stay.
			conditions.remove(co);
		}
		return co;
	}

	public List<ConditionObject> getConditions() {
		// This is the live list, so changes made through it change the criteria.
		return conditions;
	}

	public int getNoConditions() {
		return conditions.size();
	}

	/**
	 * i is the position in the condition list; a position out of range throws
	 * IndexOutOfBoundsException.
	 */
	public String getField(int i) {
		return conditions.get(i).getField();
	}

	public Object getValue(int i) {
		return conditions.get(i).getValue();
	}

	public int getRelOperator(int i) {
		return conditions.get(i).getRelOperator();
	}

	/**
	 * How many "?" the generic where clause of the remaining conditions holds.
	 */
	public int getNoOfConditionsUsedToBindVariables() {
		int n = 0;
		for (ConditionObject co : conditions) {
			// E.g. "= 5", "is null" and "in (a, b, c)" give 1 + 0 + 3 = 4.
			n += co.getNoOfBindVariables();
		}
		return n;
	}

	public List<Integer> getVisibleColumns() {
		return visibleColumns;
	}

	public void setVisibleColumns(List<Integer> visibleColumns) {
		this.visibleColumns = visibleColumns;
	}

	public List<Integer> getOrderedColumns() {
		return orderedColumns;
	}

	public void setOrderedColumns(List<Integer> orderedColumns) {
		this.orderedColumns = orderedColumns;
	}

	public boolean isCountSelect() {
		return countSelect;
	}

	public void setCountSelect(boolean countSelect) {
		this.countSelect = countSelect;
	}

	public int getRowFrom() {
		return rowFrom;
	}

	public void setRowFrom(int rowFrom) {
		this.rowFrom = rowFrom;
	}

	public int getRowTo() {
		return rowTo;
	}

	public void setRowTo(int rowTo) {
		this.rowTo = rowTo;
	}

	@Override
	public String toString() {
		return "SelectionCriteria" + conditions;
	}
}
