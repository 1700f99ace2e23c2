/*
 * Extends MutableLiveData with nullable values and sets an atomic pending flag on each main-thread
 * setValue, before the value is passed on to observers.
 */
package com.cyvitor.common

import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T?>() {

    companion object

    private val pending = AtomicBoolean(false)

    @MainThread
    public override fun setValue(t: T?) {
        pending.set(true)
        super.setValue(t)
    }
}
