/*
 * Presenters bind to a view through attach and detach, and also receive YHandler messages.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<in T> : YHandler.Callback {

    fun attach(view: T)
    fun detach()
}
