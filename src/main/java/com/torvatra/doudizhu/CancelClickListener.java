/*
 * Cancel handler for the coin purchase dialog; its click does nothing, leaving the dialog to close
 * itself.
 */
package com.torvatra.doudizhu;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
   final MainScene scene;

   CancelClickListener(MainScene scene) {
      this.scene = scene;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
