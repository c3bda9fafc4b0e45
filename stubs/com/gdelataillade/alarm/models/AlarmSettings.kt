// Stand-in for the alarm plugin's models (the plugin is not served): the settings NotificationService
// passes, serialised with kotlinx-serialization as the plugin does; dateTime as epoch milliseconds.
package com.gdelataillade.alarm.models

import java.util.Date
import kotlin.time.Duration
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable
data class AlarmSettings(
    val id: Int,
    @Serializable(with = DateSerializer::class)
    val dateTime: Date,
    val assetAudioPath: String,
    val volumeSettings: VolumeSettings,
    val notificationSettings: NotificationSettings,
    val loopAudio: Boolean,
    val vibrate: Boolean,
    val warningNotificationOnKill: Boolean,
    val androidFullScreenIntent: Boolean,
    val allowAlarmOverlap: Boolean,
    val iOSBackgroundAudio: Boolean,
)

@Serializable
data class VolumeSettings(
    val volume: Double?,
    val fadeDuration: Duration?,
    val fadeSteps: List<VolumeFadeStep>,
    val volumeEnforced: Boolean,
)

@Serializable
data class VolumeFadeStep(val time: Duration, val volume: Double)

@Serializable
data class NotificationSettings(
    val title: String,
    val body: String,
    val stopButton: String? = null,
    val icon: String? = null,
    val iconColor: Int? = null,
)

object DateSerializer : KSerializer<Date> {
    override val descriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.LONG)
    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeLong(value.time)
    override fun deserialize(decoder: Decoder) = Date(decoder.decodeLong())
}
