package com.example.bgulotta.rdareferenceapp.ui.deposit

import com.google.gson.Gson
import telvatra.eps.mobile.rdc.models.Batch
import java.math.BigDecimal
import java.util.UUID

/**
 * A deposit (batch) as the screens hand it to each other in JSON. A new deposit has no batch
 * reference yet, and a generated batch number.
 */
data class Deposit(
    val batch: Batch = Batch("", "", UUID.randomUUID().toString(), "", "", "", BigDecimal.ZERO, BigDecimal.ZERO, emptyList())
) {
    val isNew: Boolean
        get() = batch.batchReference.isEmpty()

    fun toJson(): String = gson.toJson(this)

    companion object {
        private val gson = Gson()

        fun fromJson(json: String): Deposit = gson.fromJson(json, Deposit::class.java)
    }
}
