/*
 * Room type converters that turn lists of Dependente and Fatura into JSON text and back using
 * kotlinx.serialization's default Json instance; decoding throws if the text is not a matching
 * JSON list.
 */
package com.example.data.local

import androidx.room.TypeConverter
import com.example.data.model.Dependente
import com.example.data.model.Fatura
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class Converters {
    @TypeConverter
    fun dependentesToJson(list: List<Dependente>): String = Json.encodeToString(list)

    @TypeConverter
    fun jsonToDependentes(json: String): List<Dependente> = Json.decodeFromString(json)

    @TypeConverter
    fun faturasToJson(list: List<Fatura>): String = Json.encodeToString(list)

    @TypeConverter
    fun jsonToFaturas(json: String): List<Fatura> = Json.decodeFromString(json)
}
