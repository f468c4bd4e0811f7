package com.soldario.aiCharts.Base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Custom attribute definition, description.
 */
public final class ChartCustomAttribute<TValue> {
	/** global attributes counter.*/
	private static int g_index = 0;
	/** global list of existed custom attributes. */
	private static final ArrayList<ChartCustomAttribute<?>> g_properties = new ArrayList<ChartCustomAttribute<?>>();

	/** name of the attribute. */
	public final String Name;
	/** type of the owner ChartItem for this attribute. */
	public final Class<?> Owner;
	/** type of the value used to store in that attribute. */
	public final Class<TValue> Type;
	/** value used by default when attribute isn't set for ChartItem explicitly. */
	public final TValue DefaultValue;

	/** attribute index in attributes collection. */
	protected final int Index;

	/**
	 * Constructor.
	 * 
	 * @param name the name of the attribute.
	 * @param owner the definition of ChartItem thah will own this attribute.
	 * @param type type of the attribute value.
	 * @param value default value of the attribute.
	 */
	protected ChartCustomAttribute(final String name, final Class<?> owner, final Class<TValue> type, final TValue value) {
		Name = name;
		Owner = owner;
		DefaultValue = value;
		Type = type;

		// Each instance takes the next value of a global counter, so indexes are distinct and
		// follow creation order. hashCode returns this index.
		Index = g_index++;
	}

	// ====================================================================================================
	// Methods
	// ====================================================================================================

	/**
	 * Find attribute by name and type.
	 * 
	 * @param owner the definition of the attribute owner.
	 * @param name name of the attribute to find.
	 * @return found attribute or null if not found.
	 */
	protected static ChartCustomAttribute<?> findAttribute(final Class<?> owner, final String name) {
		for (final ChartCustomAttribute<?> attribute : g_properties) {
			// The owner must be the identical Class object, and the name matches ignoring case.
			// The earliest registered match wins.
			if (attribute.Owner == owner && attribute.Name.equalsIgnoreCase(name)) {
				return attribute;
			}
		}

		return null;
	}

	/**
	 * Find attribute by name.
	 * 
	 * @param name name of the attribute to find.
	 * @return found attribute or null if not found.
	 */
	protected static ChartCustomAttribute<?> findAttribute(final String name) {
		for (final ChartCustomAttribute<?> attribute : g_properties) {
			if (attribute.Name.equalsIgnoreCase(name)) {
				return attribute;
			}
		}

		return null;
	}

	/**
	 * Register new custom attribute for chart item.
	 * 
	 * @param name the name of the attribute.
	 * @param owner the definition of ChartItem thah will own this attribute.
	 * @param type type of the attribute value.
	 * @param value default value of the attribute.
	 * @return registered attribute.
	 */
	public static <TValue> ChartCustomAttribute<TValue> register(final String name, final Class<?> owner, final Class<TValue> type,
			final TValue value) {
		// Names containing a space are rejected. A null name throws NullPointerException from
		// toCharArray.
		validateName(name);

		for (final ChartCustomAttribute<?> attribute : g_properties) {
			// The duplicate check compares names case-sensitively. "Size" and "size" can therefore
			// both register for one owner, while findAttribute returns whichever was registered
			// first.
			if (attribute.Name.equals(name) && attribute.Owner == owner) {
				throw new InvalidParameterException("Attribute already presents");
			}
		}

		// Only attributes created here join the global list that findAttribute searches.
		final ChartCustomAttribute<TValue> result = new ChartCustomAttribute<TValue>(name, owner, type, value);
		g_properties.add(result);

		return result;
	}

	/**
	 * Validate name parameter.
	 * 
	 * @param name name to validate.
	 */
	private static void validateName(final String name) {
		// Only the plain space character is rejected. Tabs and other whitespace pass.
		final char[] chars = name.toCharArray();

		for (final char c : chars) {
			if (c == ' ') {
				throw new InvalidParameterException("name");
			}
		}
	}

	// ================================================
	// Java stuff

	@Override
	public int hashCode() {
		return Index;
	}

	/**
	 * Parse provided string to internal type value.
	 * 
	 * @param data value to parse.
	 * @return parsed value.
	 */
	protected TValue parse(final String data) {
		try {
			// Type needs a public static valueOf(String). For Integer, parse("42") gives 42. A
			// missing method or a throwing valueOf, such as Integer.valueOf("x"), prints the trace
			// and yields null.
			final Method method = Type.getMethod("valueOf", String.class);
			try {
				return (TValue) method.invoke(null, data);
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			} catch (final InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (final SecurityException e) {
			e.printStackTrace();
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		}

		return null;
	}
}
