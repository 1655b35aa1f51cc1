/*
 * Lists transport kinds, each tied to an icon drawable and a display-name string from
 * net.evnedex.uikit resources.
 */
package net.evnedex.idesk.domain.model.yandex_schedule

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import net.evnedex.uikit.R

/** A transport kind with its icon and name resources. */
enum class TransportType(
    @field:DrawableRes val iconRes: Int,
    @field:StringRes val transportNameRes: Int,
) {
    Plane(R.drawable.ic_plane, R.string.plane),
    Train(R.drawable.ic_train, R.string.train),
    Suburban(R.drawable.ic_electric_train, R.string.suburban),
    Bus(R.drawable.ic_bus, R.string.bus),
    /**
     * Water and Helicopter reuse the train icon but keep their own names.
     */
    Water(R.drawable.ic_train, R.string.water),
    Helicopter(R.drawable.ic_train, R.string.helicopter),
}
