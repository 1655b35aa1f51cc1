/*
 * Exposes the Hilt-injected OrientationHolder as a public property and adds no state or logic of
 * its own to BaseViewModel.
 */
package net.evnedex.idesk

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import net.evnedex.idesk.domain.model.OrientationHolder
import net.evnedex.uikit.base.BaseViewModel

@HiltViewModel
class MainViewModel @Inject constructor(
    val orientationHolder: OrientationHolder,
) : BaseViewModel()
