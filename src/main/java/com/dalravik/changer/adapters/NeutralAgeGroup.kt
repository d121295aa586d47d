/*
 * Gives each age group a one-letter code whose alphabetical order follows age, so adult or
 * under-age status comes from one character comparison against the "18-25" code.
 */
package com.dalravik.changer.adapters

object NeutralAgeGroup {
    const val A1_8 = "a"
    const val A9_12 = "b"
    const val A13_17 = "c"
    const val A18_25 = "d"
    const val A26_40 = "e"
    const val A41_64 = "f"
    const val A65 = "g"

    fun isAdult(neutralAgeGroupMark: String): Boolean{
        // Reads only the first character, so the mark must not be empty; "d" through "g" count as
        // adult.
        return neutralAgeGroupMark[0] >= A18_25[0]
    }
    fun isUnderAgeOfConsent(neutralAgeGroupMark: String): Boolean{
        return neutralAgeGroupMark[0]<A18_25[0]
    }
}
