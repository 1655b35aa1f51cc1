/*
 * Checks the committed R classes of the kit and of the app against the resources Robolectric
 * loads. It also checks that one format string, two fonts and two vector drawables the code uses
 * load as used.
 */
package net.evnedex.uikit

import android.content.Context
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun everyIdOfTheCommittedRClassesNamesItsResource() {
        for (r in listOf(R::class.java, net.evnedex.idesk.R::class.java)) {
            // Every nested class of R, such as string or drawable, and every static field in it.
            for (type in r.declaredClasses) for (field in type.declaredFields) {
                val id = field.getInt(null)
                assertEquals("${type.simpleName}/${field.name}", type.simpleName, context.resources.getResourceTypeName(id))
                // Resource names may contain dots, which become underscores in R field names, so
                // the entry name is converted before it is compared.
                assertEquals(field.name, context.resources.getResourceEntryName(id).replace('.', '_'))
            }
        }
    }

    @Test
    fun stringsFontsAndVectorsLoadAsTheCodeUsesThem() {
        val countdown = context.getString(R.string.ota_countdown, "2.2.0", 15)
        // Only checks that both arguments appear in the formatted text, not where they appear.
        assertTrue(countdown, "2.2.0" in countdown && "15" in countdown)
        assertNotNull(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold))
        assertNotNull(ResourcesCompat.getFont(context, net.evnedex.idesk.R.font.noto_sans_sc_bold))
        // vectorResource throws if the drawable cannot be parsed, so no assert is needed.
        ImageVector.vectorResource(res = context.resources, resId = R.drawable.ic_arrow_left)
        ImageVector.vectorResource(res = context.resources, resId = net.evnedex.idesk.R.drawable.ic_ticker_rain)
    }
}
