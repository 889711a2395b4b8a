/*
 * Adds two boxed numbers of the same concrete class, returning the sum boxed in that class by
 * dispatching on the first argument's runtime class. Mixed classes, or classes outside the seven
 * handled here, raise a ProgramError instead of being widened.
 */
package im.common.math;

import im.common.Ensure;
import im.common.ProgramError;

import java.math.BigDecimal;

public class NumberEx {
	public static Number add(Number a, Number b) {
		Class<?> aClass = a.getClass();
		Class<?> bClass = b.getClass();
		
		if (aClass != bClass) {
			throw ProgramError.withMessage(
					"a and b are of incompatible types");
		}
		
		if (aClass == Integer.class) {
			return a.intValue() + b.intValue();
		} else if (aClass == Long.class) {
			return a.longValue() + b.longValue();
		} else if (aClass == Short.class) {
			// Short arithmetic promotes to int, so the cast narrows back: 30000 + 30000 gives
			// 60000, which becomes -5536.
			return (short) (a.shortValue() + b.shortValue());
		} else if (aClass == Byte.class) {
			return (byte) (a.byteValue() + b.byteValue());
		} else if (aClass == Double.class) {
			return a.doubleValue() + b.doubleValue();
		} else if (aClass == Float.class) {
			return a.floatValue() + b.floatValue();
		} else if (aClass == BigDecimal.class) {
			return Ensure.notNull(((BigDecimal) a).add((BigDecimal) b));
		}
		throw ProgramError.withMessage(
				"Unsupported Number type " + aClass);
	}

	private NumberEx() {}
}
