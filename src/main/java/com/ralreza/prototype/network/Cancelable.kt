/*
 * Handle for a started request; NetModel's cancel suppresses its callback.
 */
package com.ralreza.prototype.network

interface Cancelable {
    fun cancel()
}
