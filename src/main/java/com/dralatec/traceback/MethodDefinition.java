package com.dralatec.traceback;

import com.dralatec.traceback.i.g;

import java.util.List;

/**
 * this class represents the definition of methods that you're
 * looking for
 *
 * please see {@link MethodDefinitionBuilder} for further details
 */
public interface MethodDefinition extends g {
    /**
     * Count of parameters a matching method must have, kept apart from getParametersTypes since a
     * parameter's type may be unknown.
     */
    int getNumberOfParameters();

    /**
     * Number of otherwise matching methods to pass over before the one wanted.
     */
    int getSkipMethods();

    boolean shouldSearchForExactReturnType();

    Class getReturnTypeToFind();

    List<Class> getReturnTypesToIgnore();

    List<Class> getParametersTypes();
}
