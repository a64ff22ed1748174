/*
 * Holds a component name, a time and a float weight, with value equality and hashing over all
 * three fields.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {

	public final ComponentName component;
	public final long time;
	public final float weight;

	public ComponentTimeWeight(ComponentName component, long time, float weight) {
		this.component = component;
		this.time = time;
		this.weight = weight;
	}

	public ComponentTimeWeight(String component, long time, float weight) {
		// unflattenFromString returns null for a string it cannot parse, so component may be null;
		// equals and hashCode allow for that.
		this(ComponentName.unflattenFromString(component), time, weight);
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;

		final ComponentTimeWeight other = (ComponentTimeWeight) o;
		if (component == null) {
			if (other.component != null) return false;
		} else if (!component.equals(other.component)) return false;

		if (time != other.time) return false;
		// Weights compare by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ, which
		// keeps equals in line with hashCode.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) return false;

		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((component == null) ? 0 : component.hashCode());
		// Folds the 64-bit time into 32 bits by XOR of its high and low halves.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();

		builder.append("[");
		builder.append("; activity:").append(component);
		builder.append("; time:").append(time);
		// BigDecimal prints the float's exact binary value, for example 0.1f appears as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");

		return builder.toString();
	}

}
