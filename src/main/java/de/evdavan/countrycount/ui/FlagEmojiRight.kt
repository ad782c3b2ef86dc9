/*
 * Function object with the same body, also forwarding to getFlagEmoji.
 */
package de.evdavan.countrycount.ui

object FlagEmojiRight : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence {
        return getFlagEmoji(it)
    }
}
