/*
 * Wraps a Kotlin lambda as a LiveData Observer that forwards each value to it.
 */
package com.cyvitor.common

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

class SamLifecycleObserver<T>( private val function: (T) -> Unit) : Observer<T> , FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Matches any Observer that is also a FunctionAdapter holding an equal function, so two
     * wrappers around one lambda compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    /**
     * Hashes the delegate so hashCode agrees with equals.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()

    /**
     * Called when the data is changed.
     * @param value  The new data
     */
    override fun onChanged(value: T) {
        function(value)
    }


}
