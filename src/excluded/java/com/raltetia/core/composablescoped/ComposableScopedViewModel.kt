/*
 * Gives a piece of composition its own ViewModelStoreOwner, so viewModel() calls inside its
 * content resolve against a store narrower than the activity or navigation entry.
 * WithComposableScopedViewModelStoreOwner finds a parent owner, either from
 * LocalViewModelStoreOwner or by unwrapping the Context. It then gets a scoped owner from
 * rememberComposableScopedViewModelStoreOwner and provides it to content. Scoped owners come from
 * a ComposableScopedViewModelStoreOwnerHolder view model kept in the parent owner. A
 * RememberObserver holds the owner's id while the call site stays composed and releases it when
 * the site leaves or the composition is abandoned.
 */
package com.raltetia.core.composablescoped

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
private fun rememberComposableScopedViewModelStoreOwner(
    key: Any?
): ViewModelStoreOwner {
    // The id comes from the call site's position in the composition, written in base 36 (a hash of
    // 1295 gives the suffix "zz"), so sibling call sites get different ids and recomposition at
    // the same site reuses its id.
    val wrapperId =
        "rememberComposableScopedViewModelStoreOwner#${currentCompositeKeyHash.toString(36)}"

    val currentLifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = currentLifecycleOwner.lifecycle

    val currentViewModelStoreOwner = LocalViewModelStoreOwner.current
    checkNotNull(currentViewModelStoreOwner) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }

    // The holder lives in the parent owner's store, so it outlives this composable and can keep
    // scoped owners across recomposition.
    val viewModel = viewModel<ComposableScopedViewModelStoreOwnerHolder>(
        viewModelStoreOwner = currentViewModelStoreOwner,
        extras = if (currentViewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            currentViewModelStoreOwner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    )

    // The caller's key and the parent lifecycle are passed along with the position-based id.
    val scopedOwner = viewModel.get(
        id = wrapperId,
        key = key,
        parentLifecycle = lifecycle
    )

    // Holds the scoped owner while this composition remembers it and releases it once forgotten.
    remember {
        object : RememberObserver {
            override fun onAbandoned() {
                viewModel.releaseComposableScopedViewModelStoreOwner(wrapperId)
            }

            override fun onForgotten() {
                viewModel.releaseComposableScopedViewModelStoreOwner(wrapperId)
            }

            override fun onRemembered() {
                viewModel.holdComposableScopedViewModelStoreOwner(wrapperId)
            }
        }
    }

    return scopedOwner
}

@Composable
public fun WithComposableScopedViewModelStoreOwner(
    key: Any?,
    onMissingViewModelStoreOwner: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val currentViewModelStoreOwner = LocalViewModelStoreOwner.current
    val context = LocalContext.current
    // The Context lookup runs only when no owner is provided through the composition, and is
    // cached per Context.
    val fallbackViewModelStore = currentViewModelStoreOwner ?: remember(context) {
        findViewModelStoreOwner(context = context)
    }
    // Without any owner, content is never composed; the optional callback is the only signal.
    if (fallbackViewModelStore == null) {
        onMissingViewModelStoreOwner?.invoke()
        return
    }
    // A fallback owner is provided first so that the checkNotNull inside
    // rememberComposableScopedViewModelStoreOwner passes.
    if (currentViewModelStoreOwner == null) {
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides fallbackViewModelStore
        ) {
            val scopedOwner = rememberComposableScopedViewModelStoreOwner(key = key)

            CompositionLocalProvider(
                LocalViewModelStoreOwner provides scopedOwner,
                content = content
            )
        }
    } else {
        val scopedOwner = rememberComposableScopedViewModelStoreOwner(key = key)

        CompositionLocalProvider(
            LocalViewModelStoreOwner provides scopedOwner,
            content = content
        )
    }
}

private fun findViewModelStoreOwner(context: Context): ViewModelStoreOwner? {
    var currentContext = context
    // Walks baseContext through ContextWrapper layers until it reaches a ViewModelStoreOwner. It
    // returns null at the first context that is neither an owner nor a wrapper.
    while (currentContext !is ViewModelStoreOwner) {
        if (currentContext !is ContextWrapper) {
            return null
        }
        currentContext = currentContext.baseContext
    }
    return currentContext
}
