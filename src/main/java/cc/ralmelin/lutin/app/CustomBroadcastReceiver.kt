/*
 * A broadcast receiver that hands each received context and intent to the callback given at
 * construction, so callers can handle broadcasts inline.
 */
package cc.ralmelin.lutin.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CustomBroadcastReceiver(
  private val callback: (Context, Intent) -> Unit,
) : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    callback(context, intent)
  }
}
