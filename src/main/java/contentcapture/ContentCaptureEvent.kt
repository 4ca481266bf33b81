/*
 * Immutable record of a content capture event whose equality compares id, timestamp, type and
 * structureCompat in turn. hashCode folds the same four fields with the multiplier 31 and counts a
 * null structureCompat as 0, so equal events always hash alike.
 */
package contentcapture

import y2.f_2

internal class ContentCaptureEvent(
  val id: Int,
  val timestamp: Long,
  val type: ContentCaptureEventType,
  val structureCompat: f_2?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ContentCaptureEvent) return false

    if (id != other.id) return false
    if (timestamp != other.timestamp) return false
    if (type != other.type) return false
    if (structureCompat != other.structureCompat) return false

    return true
  }

  override fun hashCode(): Int {
    var result = id
    // For id 1 and timestamp 0, result here is 31 * 1 + 0 = 31.
    result = 31 * result + timestamp.hashCode()
    result = 31 * result + type.hashCode()
    result = 31 * result + (structureCompat?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "ContentCaptureEvent(" +
      "id=$id, " +
      "timestamp=$timestamp, " +
      "type=$type, " +
      "structureCompat=$structureCompat" +
      ")"
  }
}
