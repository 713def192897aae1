package obvatia.spring;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * A field of a bean whose injection DependencyInjector defers because of a dependency cycle.
 */
public class InjectionPointABS {
	public final Field field;
	public final Object bean;

	public InjectionPointABS(Field field, Object bean) {
		this.field = field;
		this.bean = bean;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof InjectionPointABS)) {
			return false;
		}
		InjectionPointABS other = (InjectionPointABS) obj;
		// Beans compare by identity, not by equals, so two equal-looking beans stay separate
		// injection points.
		return field.equals(other.field) && bean == other.bean;
	}

	@Override
	public int hashCode() {
		// The identity hash keeps hashCode consistent with the == test in equals.
		return Objects.hash(field, System.identityHashCode(bean));
	}
}
