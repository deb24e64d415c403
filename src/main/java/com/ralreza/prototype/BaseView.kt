/*
 * Marker interface for views, typed by the presenter they work with.
 */
package com.ralreza.prototype

interface BaseView<in T>
