/*
 * Stores four IntListener references for callers to register and read back; each getter returns
 * the listener last set for its slot, or null if none was set.
 */
package jjx.game.event;

public abstract class CommandSlots {
   private IntListener firstSlot;
   private IntListener secondSlot;
   private IntListener thirdSlot;
   private IntListener fourthSlot;

   public final void setFirstSlot(IntListener listener) {
      this.firstSlot = listener;
   }

   public final void setSecondSlot(IntListener listener) {
      this.secondSlot = listener;
   }

   public final void setFourthSlot(IntListener listener) {
      this.fourthSlot = listener;
   }

   public final IntListener getFirstSlot() {
      return this.firstSlot;
   }

   public final IntListener getSecondSlot() {
      return this.secondSlot;
   }

   public final IntListener getThirdSlot() {
      return this.thirdSlot;
   }

   public final IntListener getFourthSlot() {
      return this.fourthSlot;
   }
}
