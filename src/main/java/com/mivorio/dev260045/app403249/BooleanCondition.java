/*
 * Declares a single yes/no test that callers poll through isSatisfied.
 */
package com.mivorio.dev260045.app403249;

public interface BooleanCondition {

    public boolean isSatisfied();
}
