/*
 * Extension helpers: a one-call fragment replace, a non-null LiveData read that the
 * property-delegate operators build on, and conversions between Kotlin and Android pairs.
 */
package com.solroren.sw.module.content.photo_puzzle_content.utils

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * The FragmentManager builds the fragment from its class and args, and tag names both the fragment
 * and its back-stack entry.
 */
fun FragmentActivity.openFragment(
    @IdRes containerId: Int,
    fragmentClass: KClass<out Fragment>,
    args: Bundle? = null,
    tag: String? = null,
    addToBackStack: Boolean = false
) {
    supportFragmentManager.beginTransaction()
        .replace(containerId, fragmentClass.java, args, tag)
        .run { if (addToBackStack) addToBackStack(tag) else this }
        .commit()
}

/**
 * Throws when value is null, whether the LiveData was never set or holds null.
 */
val <T> LiveData<T>.notNullValue: T
    get() {
        this.value?.let {
            return it
        } ?: throw NullPointerException("Викликається notNullValue в LiveData, в яку не засетили значення.")
    }

/**
 * Lets a property delegate to a LiveData, so each read can throw like notNullValue.
 */
operator fun <T> LiveData<T>.getValue(thisRef: Any?, prop: KProperty<*>) = this.notNullValue

operator fun <T> MutableLiveData<T>.setValue(thisRef: Any?, prop: KProperty<*>, value: T) {
    this.value = value
}

fun <A, B> Pair<A, B>.toAndroidPair(): android.util.Pair<A, B> {
    return android.util.Pair(first, second)
}

fun <A, B> android.util.Pair<A, B>.toKotlinPair(): Pair<A, B> {
    return Pair(first, second)
}
