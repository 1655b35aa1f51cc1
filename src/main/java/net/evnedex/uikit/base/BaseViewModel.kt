/*
 * Gives view models a helper that collects a flow of BaseEntity responses in viewModelScope and
 * routes it to callbacks for start, completion, messages and unwrapped data.
 */
package net.evnedex.uikit.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import net.evnedex.core.domain.model.BaseEntity
import timber.log.Timber

open class BaseViewModel: ViewModel() {

    /**
     * Returns the launched Job so callers can cancel the collection; it also ends when
     * viewModelScope is cleared.
     */
    fun <InnerType> Flow<BaseEntity<InnerType>>.makeRequest(
        onStart: () -> Unit = {},
        onCompletion: () -> Unit = {},
        onMessage: (String) -> Unit,
        onSuccess: (InnerType) -> Unit
    ): Job =
        viewModelScope.launch {
            // Upstream errors are logged and their text passed to onMessage; onCompletion sits
            // before catch, so it runs on failure too.
            this@makeRequest.onStart { onStart() }
                .onCompletion { onCompletion() }
                .catch { exception ->
                    Timber.e(exception)
                    // Falls back to toString when the exception has no message, so onMessage
                    // always gets text.
                    onMessage(exception.message ?: exception.toString())
                }
                .collect { response ->
                    response.data?.let {
                        // Data reaches onSuccess only when it is non-null and success is true.
                        if (response.success) onSuccess(it)
                    }
                    // Checked apart from success, so one response can trigger both onSuccess and
                    // onMessage.
                    response.message?.let { onMessage(it) }
                }
        }

}
