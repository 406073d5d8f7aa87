/*
 * Holds a named group of in-app purchase offers whose fields Gson fills through SerializedName,
 * passing id and type to IapItem.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal class IapProductGroup(
    id: String,
    @Suppress("PropertyName")
    @SerializedName("name") private val name: String,
    @SerializedName("description")
    private val description: String?,
    @SerializedName("offers")
    private val offers: List<IapOffer>,
    type: ItemType,
) : IapItem(id, type) {

    fun getName(): String = name

    fun getDescription(): String? = description

    fun getOffers(): List<IapOffer> = offers

    /**
     * Builds a JSON-like string by hand, quoting each value as it is, so a null description
     * appears as "null". The offers list is appended through its own toString.
     */
    override fun toString(): String {
        return "{" +
                "\"id\":" +
                "\"${id}\"," +
                "\"type\":" +
                "\"${type}\"," +
                "\"name\":" +
                "\"${name}\"," +
                "\"description\":" +
                "\"${description}\"," +
                "$offers" +
                "}"
    }
}
