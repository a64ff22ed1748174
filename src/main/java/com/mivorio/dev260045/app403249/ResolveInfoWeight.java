/*
 * Pairs a resolved activity with a mutable float weight. Ordering, equality and hashing all go by
 * the weight alone.
 */
package com.mivorio.dev260045.app403249;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * A weighting of a resolved activity
 */
public final class ResolveInfoWeight implements Comparable {
   /** The resolve info. */
   public final ResolveInfo resolveInfo;
   /** Weight of the resolve info component */
   public float weight;
   final ActivityHistory model;

   public ResolveInfoWeight(ActivityHistory model, ResolveInfo resolveInfo) {
      this.model = model;
      this.resolveInfo = resolveInfo;
   }

   @Override
   public final int compareTo(Object object) {
      final float another = ((ResolveInfoWeight)object).weight;
      // Subtracts this weight's bit pattern from the other's, which puts higher weights first for
      // non-negative values: 2.0f (0x40000000) against 1.0f (0x3F800000) gives a negative result,
      // so 2.0f sorts first.
      return Float.floatToIntBits(another) - Float.floatToIntBits(this.weight);
   }

   @Override
   public final boolean equals(Object object) {
      // first, compare the identity
      if (this == object) {
         return true;
      } else if (object == null) {
         return false;
      } else if (this.getClass() != object.getClass()) {
         return false;
      } else {
         final ResolveInfoWeight other = (ResolveInfoWeight)object;
         // Only the weight is compared, so two entries for different activities with equal weights
         // are equal.
         if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
            return false;
         }
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Built from the weight alone, matching equals.
      return 31 + Float.floatToIntBits(this.weight);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("[");
      builder.append("resolveInfo:").append(resolveInfo.toString());
      // new BigDecimal shows the float's exact binary value, so 0.1f prints as
      // 0.100000001490116119384765625.
      builder.append("; weight:").append(new BigDecimal(weight));
      builder.append("]");
      return builder.toString();
   }
}
