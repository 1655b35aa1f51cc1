/*
 * Shows the exchange rate between two currencies as one line of text and refreshes it every hour.
 * CurrencyWidget keeps a nullable rate in state. It asks the caller's update function for a value
 * once at start, then again after each hourly delay. The update function reports its result
 * through a callback. CurrencyComponent renders that value once it is non-null, rounded to two
 * decimals.
 */
package net.evnedex.idesk.ui.widget.currency

import android.icu.util.Currency

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.time.Duration.Companion.hours

import kotlinx.coroutines.delay

import net.evnedex.idesk.domain.model.BroadcastCurrencyServiceOptionsEntity
import net.evnedex.uikit.theme.IdeskTheme
import net.evnedex.uikit.theme.textStyle
import net.evnedex.uikit.theme.white

import timber.log.Timber

@Composable
fun CurrencyWidget(
	modifier: Modifier = Modifier,
	options: BroadcastCurrencyServiceOptionsEntity,
	update: (options: BroadcastCurrencyServiceOptionsEntity, update: (Double?) -> Unit) -> Unit
) {

	// Keyed on options, so switching the currency pair drops the old rate until the first callback
	// for the new pair arrives.
	val value = remember(options) {
		mutableStateOf<Double?>(null)
	}

	// Keyed on options, so new options start a fresh value and restart this loop. It runs for as
	// long as the widget stays in composition, and leaving composition cancels it during delay.
	LaunchedEffect(options) {
		//init at once
		update(options) {
			// The callback may run later than this call returns. Passing null here clears the rate
			// and hides the component.
			value.value = it
		}

		//and update every hour
		@Suppress("MagicNumber")
		delay(1.hours.inWholeMilliseconds)

		while (true) {
			// Logs the value from the previous refresh before requesting the next one.
			Timber.d(TAG.format("currency value: ${value.value}"))

			update(
				options
			) {
				value.value = it
			}
			@Suppress("MagicNumber")
			delay(1.hours.inWholeMilliseconds)
		}

	}

	// While the value is null, nothing is composed. The double is turned into an exact BigDecimal
	// first, then rounded half-even, so 95.4264 shows as 95.43.
	value.value?.let {
		CurrencyComponent(
			modifier = modifier,
			currencyValue = BigDecimal(it).setScale(
				2, RoundingMode.HALF_EVEN
			),
			currencyFrom = Currency.getInstance(options.from),
			currencyTo = Currency.getInstance(options.to)
		)
	}

}

@Composable
fun CurrencyComponent(
	modifier: Modifier = Modifier,
	currencyValue: BigDecimal,
	currencyFrom: Currency,
	currencyTo: Currency
) {
	Row(
		modifier = modifier
			.background(white)
			.padding(horizontal = 20.dp, vertical = 4.dp),
		Arrangement.Start,
		Alignment.Top
	) {

		// Renders as the string forms of both currencies, then the rounded value.
		Text(
			text = "$currencyFrom > $currencyTo: $currencyValue",
			modifier = Modifier
				.align(Alignment.CenterVertically)
				.padding(start = 16.dp),
			color = Color(0xFF05B5E5),
			style = textStyle(
				fontSize = 30.sp,
				lineHeight = 30.sp
			)
		)
	}
}

@Preview
@Composable
private fun CurrencyWidget_preview() {

	IdeskTheme {
		CurrencyComponent(
			modifier = Modifier.padding(16.dp),
			currencyValue = BigDecimal(95.4264).setScale(2, RoundingMode.HALF_EVEN),
			currencyFrom = Currency.getInstance("USD"),
			currencyTo = Currency.getInstance("RUb")
		)
	}
}

/**
 * The %s receives each log message.
 */
private const val TAG = "CurrencyWidget | %s"
