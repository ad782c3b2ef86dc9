/*
 * Function object that forwards its String argument to getFlagEmoji unchanged.
 */
package de.evdavan.countrycount.ui

object FlagEmojiLeft : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence {
        return getFlagEmoji(it)
    }
}
