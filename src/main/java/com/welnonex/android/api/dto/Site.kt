/*
 * A site as the server sends it and as SiteDbProvider stores it, with text forms for lists and
 * addresses.
 */
package com.welnonex.android.api.dto

import paperparcel.PaperParcel
import paperparcel.PaperParcelable

@PaperParcel
data class Site(val id: Long,
                val name: String?,
                val description: String?,
                val address: String?,
                val city: String?,
                val state: String?,
                val zip: String?,
                val phone: String?,
                val sqfootage: Double?,
                val latitude: Double?,
                val longitude: Double?,
                val commissionDate: String?,
                val controlDate: String?,
                val updateDate: String?) : PaperParcelable {
    companion object {
        @JvmField val CREATOR = PaperParcelSite.CREATOR
    }

    /**
     * Joins the non-null parts: name A with description B gives "A - B"; only a name gives "A";
     * neither gives an empty string.
     */
    val formatedName: String
        get() = listOfNotNull(name, description).joinToString(" - ")

    /**
     * A null part shows as "null" in the text, since string templates print it that way.
     */
    val formatedAddress: String
        get() = "$address, $city, $state $zip"

    val formatedAddressTwoLine: String
        get() = "$address\n$city, $state $zip"
}
