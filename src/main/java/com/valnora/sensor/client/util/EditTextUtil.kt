/*
 * Builds the input filters for a name field. Android runs them in array order on every typing,
 * paste or deletion, and each filter works on the output of the one before. A filter returns null
 * to accept the change or an empty string to drop the inserted text. Apart from the length cap,
 * each filter tests the whole source, not just the start..end slice, so one matching character
 * drops the entire insertion.
 */
package com.valnora.sensor.client.util

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Matcher
import java.util.regex.Pattern

class EditTextUtil {
    companion object {
        // Filters for name input: reject emoji, spaces, special characters and Chinese text, max 8 characters
        fun nameFilterList(): Array<InputFilter?>{
            // All eight slots are filled, though not in index order. Array order decides what runs
            // first, so the 8-character cap at index 4 runs after the emoji, space,
            // special-character and index 3 checks.
            return arrayOfNulls<InputFilter>(8).also {
                it[0] = InputFilter {
                        source: CharSequence,
                        start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->
                    val emoji = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]"
                    val emojiPattern = Pattern.compile(
                        emoji,
                        Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
                    )
                    val emojiMatcher = emojiPattern.matcher(source)
                    if (emojiMatcher.find()) {
                        ""
                    } else null
                }
                // Compares the whole insertion to a single space, so only a lone typed space is
                // dropped; a space inside longer pasted text passes this filter.
                it[1] = InputFilter { src, start, end, dest, dstart, dend ->
                    if (src == " ") {
                        ""
                    } else null
                }
                it[2] = InputFilter { source, start, end, dest, dstart, dend ->
                    var regex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’\"。，、？\\\\]"
                    var specialCharPattern: Pattern = Pattern.compile(regex)
                    var specialCharMatcher: Matcher = specialCharPattern.matcher(source.toString())
                    if (specialCharMatcher.find())
                        ""
                    else
                        null
                }
                // The ^ and $ anchors around one character class mean this matches only when the
                // insertion is exactly one character from the set; longer pastes pass here.
                it[5] = InputFilter { source, start, end, dest, dstart, dend ->
                    var regex = "^[`~!@#\$%^&*()_\\-+=<>?:\"{},.\\\\/;'\\[\\]]\$"
                    var specialCharPattern: Pattern = Pattern.compile(regex)
                    var specialCharMatcher: Matcher = specialCharPattern.matcher(source.toString())
                    if (specialCharMatcher.find())
                        ""
                    else
                        null
                }
                it[6] = InputFilter { source, start, end, dest, dstart, dend ->
                    var regex = "^[·！#￥（——）：；“”‘、，|《。》？、【】\\[\\]]\$"
                    var specialCharPattern: Pattern = Pattern.compile(regex)
                    var specialCharMatcher: Matcher = specialCharPattern.matcher(source.toString())
                    if (specialCharMatcher.find())
                        ""
                    else
                        null
                }
                // Matches only when every inserted character is in the range. Because * also
                // matches nothing, an empty source (a deletion) returns an empty string, which
                // still leaves the deletion in effect.
                it[3] = InputFilter { source, start, end, dest, dstart, dend ->
                    var regex = "^[\\u4e00-\\u9fa5]*\$"
                    var specialCharPattern: Pattern = Pattern.compile(regex)
                    var specialCharMatcher: Matcher = specialCharPattern.matcher(source.toString())
                    if (specialCharMatcher.find())
                        ""
                    else
                        null
                }
                // Cuts an insertion down to what still fits in 8 characters: with 6 already
                // present, pasting 5 keeps only the first 2.
                it[4] = InputFilter.LengthFilter(8)
                // Rejects characters outside the single-byte range
                it[7] = InputFilter {
                        source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->
                    var rg = "[^\\x00-\\xff]"
                    // Runs after the length cap at index 4, so it sees the insertion after any
                    // truncation.
                    var specialCharPattern: Pattern = Pattern.compile(rg)
                    var specialCharMatcher: Matcher = specialCharPattern.matcher(source.toString())
                    if (specialCharMatcher.find())
                        ""
                    else
                        null
                }
            }
        }
    }
}
