/*
 * Holds a tag's id, title and color as plain strings.
 */
package cc.ralmelin.lutin.app

data class TagData(
  val id: String,
  val title: String,
  val color: String,
)
