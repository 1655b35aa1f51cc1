package net.evnedex.idesk

import javax.inject.Inject
import net.evnedex.idesk.domain.model.OrientationHolder
import net.evnedex.uikit.base.BaseViewModel

/**
 * Holds only the injected OrientationHolder, exposed publicly to the view.
 */
class MainViewModel @Inject constructor(
    val orientationHolder: OrientationHolder,
) : BaseViewModel()
