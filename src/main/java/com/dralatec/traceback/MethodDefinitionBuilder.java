package com.dralatec.traceback;

import com.dralatec.traceback.i.ce;

import java.util.List;

/**
 * this builder class helps you define which Methods you wish to search for
 *
 * you are able to define...
 * 1) modifiers which must be included/excluded
 * 2) number of parameters
 * 3) types of parameters
 * 4) if to skip certain number of similar methods
 * 5) if to serach for exact return type or any return type
 * 6) return types that *should* be ignored
 * 7) return type to find
 */
public interface MethodDefinitionBuilder extends ce {
    /**
     * is this a builder that allows serachin in the superclass?
     * you can either search in all superclasses, or define a certain depth till which you're
     * able to serach
     */
    MethodDefinitionBuilder searchInSuperclass(boolean value);

    /**
     * Same as the one-argument form, but the search stops after depth superclasses instead of
     * walking all of them.
     */
    MethodDefinitionBuilder searchInSuperclass(boolean value, int depth);

    /**
     * modifiers to include/exclude
     */
    MethodDefinitionBuilder addModifiersToInclude(int modifiers);

    /**
     * Modifier flags a method must not carry, the counterpart of addModifiersToInclude.
     */
    MethodDefinitionBuilder addModifiersToExclude(int modifiers);

    /**
     * this is the number of parameters in the method definition
     *
     * it is set separately from the parametersTypes list, since the type of a parameter
     * might not be known
     */
    MethodDefinitionBuilder setNumberOfParameters(int number);

    /**
     * parameters types
     *
     * see {@link MethodDefinitionBuilder#setNumberOfParameters} for further details
     */
    MethodDefinitionBuilder setParametersTypes(List<Class> parametersTypes);

    /**
     * in some cases you might wish to skip certain methods...
     * in case the method you're looking for isn't the first occurrence of a method
     * from that kind, you might wish to skip methods
     * this method takes care of that
     *
     * simply pass the number of methods you wish to skip
     * for example... skipMethods(3)
     * ...will skip 3 methods
     */
    MethodDefinitionBuilder skipMethods(int skipMethods);

    /**
     * should we search for an exact return type? in some cases you might not know the exact return
     * type...
     */
    MethodDefinitionBuilder searchForExactReturnType(boolean value);


    /**
     * unwanted return types... this is usefull in a case where you don't know the exact return type
     * but you do know the return types you'd like to avoid
     *
     * with this you can globally exclude return types
     * for example: Boolean, void, String
     */
    MethodDefinitionBuilder addReturnTypeToIgnore(Class returnType);

    /**
     * return type to find
     */
    MethodDefinitionBuilder setReturnTypeToFind(Class returnType);

    /**
     * Clears the settings made so far so the builder can describe a new method.
     */
    MethodDefinitionBuilder reset();

    /**
     * Returns a MethodDefinition carrying the settings made on this builder, for use by the
     * search.
     */
    MethodDefinition build();
}
